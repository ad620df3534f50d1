package app.json.adapters;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import v5.e_2;
import v5.q_2;
import v5.r_2;

/**
 * Adapter for java.sql.Date. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
public final class SqlDateAdapter extends q_2<Date> {
    /**
     * Matches the exact java.sql.Date class only. Every other type, including subclasses, gets
     * null.
     */
    public static final r_2 FACTORY = new r_2() {
        @Override public <T> q_2<T> b(e_2 gson, b6.a_2<T> typeToken) {
            return typeToken.c() == java.sql.Date.class
                    ? (q_2<T>) new SqlDateAdapter()
                    : null;
        }
    };

    /**
     * The pattern writes text such as "Jan 5, 2020". The month name follows the default locale
     * captured when this field is created.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    @Override public synchronized Date b(c6.a_2 reader) throws IOException {
        // A NULL token yields null without reaching the parser.
        if (reader.K() == c6.b_2.NULL) {
            reader.E();
            return null;
        }

        try {
            java.util.Date parsed = format.parse(reader.G());
            return new Date(parsed.getTime());
        } catch (ParseException e) {
            // A ParseException is rethrown as JsonSyntaxException, so callers see one failure
            // type.
            throw new JsonSyntaxException(e);
        }
    }

    @Override public synchronized void d(c6.c_2 writer, Date value) throws IOException {
        writer.L(value == null ? null : format.format(value));
    }
}
