/*
 * Adapts Retrofit callbacks for ApiResponse-wrapped calls to a two-method Listener. onSuccess
 * receives the unwrapped result only when the HTTP call succeeded and the body's own status is
 * 200; every other outcome ends in onFailure with a message or null. Statuses 499 and 429 also
 * show a snackbar. A null listener is logged instead of called on most paths.
 */
package app.network;

import com.dratalor.syrotix.data.source.remote.responsepojo.ApiResponse;

import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<ApiResponse<T>> {

    private static final String TAG = "d";
    private Listener<T> listener;

    public ResponseCallback(Listener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> res) {

        // A 2xx reply without a body also falls to the else branch, where errorBody is null, so
        // the listener gets onFailure("unknown error").
        if (res.isSuccessful() && res.body() != null) {
            // The body's status is separate from the HTTP code: HTTP 200 with body status 500
            // reaches onFailure(null).
            if (res.body().status == 200) {
                if (listener != null) {
                    listener.onSuccess(res.body().result);
                } else {
                    AppLog.error(TAG, "success : Network callback null");
                }

            } else if (res.body().status == 499) {
                // 499 status error
                AppUtils.showSnackbar(res.body().message);
                if (listener != null) {
                    listener.onFailure(res.body().message);
                } else {
                    AppLog.error(TAG, "499 failure : Network callback null");
                }
            } else {
                // our status failure
                if (listener != null) {
                    listener.onFailure(null);
                } else {
                    AppLog.error(TAG, "our status failure : Network callback null");
                }
            }
        } else {
            // On 429 the error body is shown and passed to the listener's onFailure.
            if (res.code() == 429) {
                // Starts as null so that, if reading the body throws, no snackbar is shown and the
                // listener gets onFailure(null).
                String message = null;
                try {
                    // Reading an OkHttp body as a string consumes it, so it is read once and the
                    // same text is shown and passed on.
                    message = res.errorBody() != null ? res.errorBody().string() : "unknown error";
                    AppUtils.showSnackbar(message);
                } catch (IOException e) {
                    AppLog.error(TAG, "Error parsing call errorBody", e);
                }
                if (listener != null) {
                    listener.onFailure(message);
                } else {
                    AppLog.error(TAG, "429 failure : Network callback null");
                }
            } else {
                AppLog.debug(TAG, res.toString());

                try {
                    // If reading the body throws, the error is logged and the listener gets
                    // onFailure(null).
                    String errorBody = res.errorBody() != null ? res.errorBody().string() : "unknown error";
                    AppLog.error(TAG, "Network call unsuccessful : " + errorBody);
                    if (listener != null) {
                        listener.onFailure(errorBody);
                    } else {
                        AppLog.error(TAG, "unsuccessful : Network callback null");
                    }
                } catch (IOException e) {
                    AppLog.error(TAG, "Error parsing call errorBody", e);
                    if (listener != null) {
                        listener.onFailure(null);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        // Covers transport errors such as timeouts or no connection; the Throwable's message may
        // itself be null.
        AppLog.error(TAG, "Network call failed", t);
        if (listener != null) {
            listener.onFailure(t.getMessage());
        }
    }

    public interface Listener<T> {
        void onSuccess(T result);

        void onFailure(String errorMessage);
    }
}
