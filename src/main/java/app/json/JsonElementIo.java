package app.json;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;

import app.json.adapters.n_2;

/**
 * JSON element reader/writer helpers.
 */
public final class JsonElementIo {

    /**
     * The flag is cleared only after K() returns, so an EOFException from K() counts as empty
     * input, while one thrown later by n_2.X.b is a syntax error.
     */
    public static v5.j_2 read(c6.a_2 reader) {
        boolean isEmpty = true;
        try {
            reader.K();
            isEmpty = false;
            return n_2.X.b(reader);
        } catch (EOFException e) {
            // input ended before the first token
            if (isEmpty) {
                // Empty input yields v5.k_2.c instead of an exception.
                return v5.k_2.c;
            }
            throw new JsonSyntaxException(e);
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public static void write(v5.j_2 element, c6.c_2 writer) throws IOException {
        n_2.X.d(writer, element);
    }
}
