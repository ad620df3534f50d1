package app.json.adapters;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import v5.e_2;
import v5.q_2;
import v5.r_2;

/**
 * Adapter for java.sql.Time. Although this class appears stateless, it is
 * not. DateFormat captures its time zone and locale when it is created, which
 * gives this class state. DateFormat isn't thread safe either, so this class
 * has to synchronize its read and write methods.
 */
public final class SqlTimeAdapter extends q_2<Time> {
    /**
     * Matches the exact java.sql.Time class only. Every other type gets null.
     */
    public static final r_2 FACTORY = new r_2() {
        @Override public <T> q_2<T> b(e_2 gson, b6.a_2<T> typeToken) {
            return typeToken.c() == Time.class
                    ? (q_2<T>) new SqlTimeAdapter()
                    : null;
        }
    };

    /**
     * hh is the 12-hour clock with an AM/PM marker, so 13:05:09 is written as "01:05:09 PM".
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override public synchronized Time b(c6.a_2 reader) throws IOException {
        // A NULL token yields null without reaching the parser.
        if (reader.K() == c6.b_2.NULL) {
            reader.E();
            return null;
        }

        try {
            java.util.Date parsedDate = format.parse(reader.G());
            // The text holds only a time of day. The day fields default to 1 January 1970 in the
            // format's time zone.
            return new Time(parsedDate.getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override public synchronized void d(c6.c_2 writer, Time value) throws IOException {
        writer.L(value == null ? null : format.format(value));
    }
}
