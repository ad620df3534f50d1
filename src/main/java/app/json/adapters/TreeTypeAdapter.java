package app.json.adapters;

import java.io.IOException;

import v5.e_2;
import v5.h_2;
import v5.i_2;
import v5.j_2;
import v5.n_2;
import v5.o_2;
import v5.q_2;
import v5.r_2;

/**
 * Converts T through a tree value when a serializer or deserializer is given. A side left null
 * uses the adapter from gson.h(skipFactory, typeToken) instead.
 */
public final class TreeTypeAdapter<T> extends q_2<T> {
    private final o_2<T> serializer;
    private final i_2<T> deserializer;
    final e_2 gson;
    private final b6.a_2<T> typeToken;
    private final r_2 skipFactory;
    private final TreeContext context = new TreeContext();

    /** The delegate is created lazily on first use. */
    private q_2<T> cachedDelegate;

    public TreeTypeAdapter(o_2<T> serializer, i_2<T> deserializer,
                           e_2 gson,
                           b6.a_2<T> typeToken, r_2 skipFactory) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.skipFactory = skipFactory;
    }

    @Override public T b(c6.a_2 reader) throws IOException {
        if (deserializer == null) {
            return delegate().b(reader);
        }
        // The whole value is read into a tree first. A tree for which m() is true yields null
        // without calling the deserializer.
        j_2 value = x5.l_2.a(reader);
        if (value.m()) {
            return null;
        }
        return deserializer.a(value, typeToken.e(), context);
    }

    @Override public void d(c6.c_2 writer, T value) throws IOException {
        if (serializer == null) {
            delegate().d(writer, value);
            return;
        }
        // Null is written directly and never reaches the serializer.
        if (value == null) {
            writer.q();
            return;
        }
        j_2 tree = serializer.a(value, typeToken.e(), context);
        x5.l_2.b(tree, writer);
    }

    private q_2<T> delegate() {
        // Cached after the first non-null lookup. Until then, each call repeats gson.h.
        q_2<T> d = cachedDelegate;
        return d != null
                ? d
                : (cachedDelegate = gson.h(skipFactory, typeToken));
    }

    private final class TreeContext implements n_2, h_2 {

    }
}
