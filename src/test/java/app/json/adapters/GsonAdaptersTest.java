/*
 * Checks the project's Gson adapters against Gson's default text forms. The SqlDateAdapter and
 * SqlTimeAdapter factories write and read java.sql dates and times as formatted strings.
 * JsonElementIo reads a whole JSON tree from a reader. TreeTypeAdapter writes through a given
 * JsonSerializer and, with no deserializer, reads through Gson's reflective adapter.
 */
package app.json.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.sql.Date;
import java.sql.Time;
import java.util.Locale;

import app.json.JsonElementIo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GsonAdaptersTest {

    /**
     * A plain class with two int fields, so Gson's reflective adapter can build it back from a
     * tree.
     */
    static final class Point {
        int x;
        int y;
        Point(int x, int y) { this.x = x; this.y = y; }
    }

    @Test
    public void adaptersConvertLikeGsonsOwn() throws Exception {
        // The expected strings are US-formatted, so the default locale is fixed first; another
        // locale would change the month name and the AM/PM marker.
        Locale.setDefault(Locale.US);
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(SqlDateAdapter.FACTORY)
                .registerTypeAdapterFactory(SqlTimeAdapter.FACTORY)
                .create();
        Date date = Date.valueOf("2020-01-05");
        assertEquals("\"Jan 5, 2020\"", gson.toJson(date));
        assertEquals(date, gson.fromJson("\"Jan 5, 2020\"", Date.class));
        // A JSON null reads as a Java null rather than failing.
        assertNull(gson.fromJson("null", Date.class));
        assertEquals("\"01:05:09 PM\"", gson.toJson(Time.valueOf("13:05:09")));
        assertEquals(Time.valueOf("13:05:09"), gson.fromJson("\"01:05:09 PM\"", Time.class));

        // empty input is a JSON null, a tree is read whole
        assertTrue(JsonElementIo.read(new JsonReader(new StringReader(""))).isJsonNull());
        assertEquals(2, JsonElementIo.read(new JsonReader(new StringReader("{\"a\":[1,2]}")))
                .getAsJsonObject().getAsJsonArray("a").size());

        // a serializer writes through the tree; the reflective delegate reads
        JsonSerializer<Point> asText = (p, type, context) -> new JsonPrimitive(p.x + "," + p.y);
        // Only a serializer is given; with the deserializer null, reading falls to the delegate
        // Gson supplies for Point, as the last assertions show.
        TreeTypeAdapter<Point> adapter = new TreeTypeAdapter<>(asText, null, gson, TypeToken.get(Point.class), null);
        assertEquals("\"3,4\"", adapter.toJson(new Point(3, 4)));
        // A null value is written as the literal null; the lambda would throw on a null Point, so
        // it is not called here.
        assertEquals("null", adapter.toJson(null));
        // The tree comes from a plain Gson, so it holds x and y fields that the reflective
        // delegate maps back to 5 and 6.
        JsonElement tree = new Gson().toJsonTree(new Point(5, 6));
        Point read = adapter.fromJsonTree(tree);
        assertEquals(5, read.x);
        assertEquals(6, read.y);
    }
}
