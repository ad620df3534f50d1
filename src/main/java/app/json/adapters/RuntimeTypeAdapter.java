package app.json.adapters;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import v5.e_2;
import v5.q_2;
import app.json.adapters.i_2;

/**
 * Writes with an adapter picked from the value's runtime class. Reads always use the declared-type
 * delegate, because no value exists yet.
 */
final class RuntimeTypeAdapter<T> extends q_2<T> {
    private final e_2 gson;
    private final q_2<T> delegate;
    private final java.lang.reflect.Type declaredType;

    RuntimeTypeAdapter(e_2 gson, q_2<T> delegate, Type declaredType) {
        this.gson = gson;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    @Override
    public void d(c6.c_2 writer, T t) throws IOException {
        q_2<T> chosen = delegate;
        Type runtimeType = getRuntimeType(declaredType, t);
        // This is an identity comparison. Any runtime class other than the declared one causes a
        // gson.f lookup on every write.
        if (runtimeType != declaredType) {
            q_2<T> runtimeTypeAdapter = (q_2<T>) gson.f(b6.a_2.b(runtimeType));
            if (!(runtimeTypeAdapter instanceof i_2.b_2)) {
                // The runtime type has a non-reflective adapter, so use that
                chosen = runtimeTypeAdapter;
            } else if (!(delegate instanceof i_2.b_2)) {
                // The declared type has a non-reflective adapter, so prefer it over the
                // reflective type adapter for the runtime type
                chosen = delegate;
            } else {
                // Use the type adapter for runtime type
                chosen = runtimeTypeAdapter;
            }
        }
        chosen.d(writer, t);
    }

    @Override
    public T b(c6.a_2 reader) throws IOException {
        return delegate.b(reader);
    }

    /**
     * Finds a compatible runtime type if it is more specific
     */
    private Type getRuntimeType(Type declaredType, Object value) {
        // Null values and non-Class declared types other than type variables keep the declared
        // type. For example, a field declared Object that holds a String becomes String.class.
        if (value != null && (declaredType == Object.class || declaredType instanceof TypeVariable
                || declaredType instanceof Class)) {
            return value.getClass();
        }
        return declaredType;
    }
}
