package app.json.adapters;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.sql.Time;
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
 * Adapter for java.sql.Time. Although this class appears stateless, it is
 * not. DateFormat captures its time zone and locale when it is created, which
 * gives this class state. DateFormat isn't thread safe either, so this class
 * has to synchronize its read and write methods.
 */
public final class SqlTimeAdapter extends TypeAdapter<Time> {
    /**
     * Matches the exact java.sql.Time class only. Every other type gets null.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class
                    ? (TypeAdapter<T>) new SqlTimeAdapter()
                    : null;
        }
    };

    /**
     * hh is the 12-hour clock with an AM/PM marker, so 13:05:09 is written as "01:05:09 PM".
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override public synchronized Time read(JsonReader reader) throws IOException {
        // A NULL token yields null without reaching the parser.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        try {
            java.util.Date parsedDate = format.parse(reader.nextString());
            // The text holds only a time of day. The day fields default to 1 January 1970 in the
            // format's time zone.
            return new Time(parsedDate.getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override public synchronized void write(JsonWriter writer, Time value) throws IOException {
        writer.value(value == null ? null : format.format(value));
    }
}
