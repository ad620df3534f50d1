package api;

import java.util.List;

/**
 * Marker of a repository that serves items of type T and reports writes as R, with the callbacks
 * through which repositories hand results back. Every callback reports a missing or failed result
 * through onFailure, which does nothing unless the caller needs it.
 */
public interface ApiResult<T, R> {

    /**
     * Result of a remote call or a local write.
     */
    interface ApiCallback<T> {
        void onSuccess(T result);

        default void onFailure() {
        }
    }

    /**
     * One item read from a store; onFailure when there is none.
     */
    interface ItemCallback<T> {
        void onSuccess(T result);

        default void onFailure() {
        }
    }

    /**
     * A list read from a store; onFailure when it is empty.
     */
    interface ListCallback<T> {
        void onSuccess(List<T> result);

        default void onFailure() {
        }
    }

    interface LoadCallback<T> extends ItemCallback<T> {
    }

    interface ApiItemCallback<T> extends ItemCallback<T> {
    }

    interface DataCallback<T> extends ItemCallback<T> {
    }

    interface ApiListCallback<T> extends ListCallback<T> {
    }
}
