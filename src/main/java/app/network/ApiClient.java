package app.network;

import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class ApiClient {

	/**
	 * System property with the backend's base URL; runs point it at a stand-in server. Unset, the
	 * app uses its own host.
	 */
	static final String BASE_URL_PROPERTY = "syrotix.api.baseUrl";

	private static Retrofit retrofit;

	static {
		// for debugging
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);

		OkHttpClient.Builder client = new OkHttpClient.Builder();
		client.addInterceptor(new AuthInterceptor());
		// The body logger is added only when isSupported() is false. The same check picks the base
		// URL below, so bodies are logged only against the dev host.
		if (!AppUtils.isSupported()) client.addInterceptor(logging); // log only outside production

		OkHttpClient finalClient = client.build();

		retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty(BASE_URL_PROPERTY, AppUtils.isSupported() ? "https://api.example" : "https://api-dev.example"))
				.addConverterFactory(GsonConverterFactory.create())
				// Replies reach the callbacks on the main thread, as Retrofit does on the device.
				.callbackExecutor(AppExecutors.getInstance().getMainThread())
				.client(finalClient)
				.build();
	}

	static Retrofit getRetrofit() {
		return retrofit;
	}

	private static final class AuthInterceptor implements Interceptor {

		private static final String TAG = "a$b";

		@Override
		public Response intercept(Interceptor.Chain chain) throws IOException {

			// set auth token if present
			String accessToken = AppUtils.getPrefString("key_accessToken", null);
			Request request = chain.request();
			if (accessToken != null) {
				request = request.newBuilder()
						.header("x-access-token", accessToken)
						.build();
			}

			Response response = chain.proceed(request);

			// 498: access token expired
			if (response.code() == 498) {
				AppLog.debug(TAG, response.message());
				AppUtils.logout(true);
				AppExecutors.getInstance().getMainThread().execute(ApiClient.AuthInterceptor::showSessionExpired);
			} else {
				// save access token if present
				String token = response.headers().get("x-access-token");
				if (token != null) {
					AppUtils.putPrefString("key_accessToken", token);
				}
			}
			return response;
		}

		private static void showSessionExpired() {
			AppUtils.showSnackbar("Session Expired. Please Login Again");
		}
	}
}
