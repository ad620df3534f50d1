package app.json.adapters;

import java.io.IOException;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.json.JsonElementIo;

/**
 * Converts T through a tree value when a serializer or deserializer is given. A side left null
 * uses the adapter from gson.getDelegateAdapter(skipFactory, typeToken) instead.
 */
public final class TreeTypeAdapter<T> extends TypeAdapter<T> {
    private final JsonSerializer<T> serializer;
    private final JsonDeserializer<T> deserializer;
    final Gson gson;
    private final TypeToken<T> typeToken;
    private final TypeAdapterFactory skipFactory;
    private final TreeContext context = new TreeContext();

    /** The delegate is created lazily on first use. */
    private TypeAdapter<T> cachedDelegate;

    public TreeTypeAdapter(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer,
                           Gson gson,
                           TypeToken<T> typeToken, TypeAdapterFactory skipFactory) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.skipFactory = skipFactory;
    }

    @Override public T read(JsonReader reader) throws IOException {
        if (deserializer == null) {
            return delegate().read(reader);
        }
        // The whole value is read into a tree first. A tree for which isJsonNull() is true yields null
        // without calling the deserializer.
        JsonElement value = JsonElementIo.read(reader);
        if (value.isJsonNull()) {
            return null;
        }
        return deserializer.deserialize(value, typeToken.getType(), context);
    }

    @Override public void write(JsonWriter writer, T value) throws IOException {
        if (serializer == null) {
            delegate().write(writer, value);
            return;
        }
        // Null is written directly and never reaches the serializer.
        if (value == null) {
            writer.nullValue();
            return;
        }
        JsonElement tree = serializer.serialize(value, typeToken.getType(), context);
        JsonElementIo.write(tree, writer);
    }

    private TypeAdapter<T> delegate() {
        // Cached after the first non-null lookup. Until then, each call repeats gson.getDelegateAdapter.
        TypeAdapter<T> d = cachedDelegate;
        return d != null
                ? d
                : (cachedDelegate = gson.getDelegateAdapter(skipFactory, typeToken));
    }

    private final class TreeContext implements JsonSerializationContext, JsonDeserializationContext {
        @Override public JsonElement serialize(Object src) {
            return gson.toJsonTree(src);
        }

        @Override public JsonElement serialize(Object src, Type typeOfSrc) {
            return gson.toJsonTree(src, typeOfSrc);
        }

        @Override public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            return gson.fromJson(json, typeOfT);
        }
    }
}
