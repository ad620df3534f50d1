package app.json.adapters;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Adapter for java.sql.Date. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
public final class SqlDateAdapter extends TypeAdapter<Date> {
    /**
     * Matches the exact java.sql.Date class only. Every other type, including subclasses, gets
     * null.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == java.sql.Date.class
                    ? (TypeAdapter<T>) new SqlDateAdapter()
                    : null;
        }
    };

    /**
     * The pattern writes text such as "Jan 5, 2020". The month name follows the default locale
     * captured when this field is created.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    @Override public synchronized Date read(JsonReader reader) throws IOException {
        // A NULL token yields null without reaching the parser.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        try {
            java.util.Date parsed = format.parse(reader.nextString());
            return new Date(parsed.getTime());
        } catch (ParseException e) {
            // A ParseException is rethrown as JsonSyntaxException, so callers see one failure
            // type.
            throw new JsonSyntaxException(e);
        }
    }

    @Override public synchronized void write(JsonWriter writer, Date value) throws IOException {
        writer.value(value == null ? null : format.format(value));
    }
}
