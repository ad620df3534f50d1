package app.network;

import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import k8.b0_2;
import k8.t_2;
import k8.w_2;
import k8.z_2;

import za.q_2;

class ApiClient {

	private static q_2 retrofit;

	static {
		// for debugging
		u8.a_2 logging = new u8.a_2();
		logging.c(u8.a_2.a_3.BODY);

		w_2.b_2 client = new w_2.b_2();
		client.a(new AuthInterceptor());
		// The body logger is added only when isSupported() is false. The same check picks the base
		// URL below, so bodies are logged only against the dev host.
		if (!AppUtils.isSupported()) client.a(logging); // log only outside production

		w_2 finalClient = client.b();

		retrofit = new q_2.b_2()
				.b(AppUtils.isSupported() ? "https://api.example" : "https://api-dev.example")
				.a(ab.a_2.d())
				.f(finalClient)
				.d();
	}

	static q_2 getRetrofit() {
		return retrofit;
	}

	private static final class AuthInterceptor implements t_2 {

		private static final String TAG = "a$b";

		@Override
		public b0_2 intercept(t_2.a_2 chain) {

			// set auth token if present
			String accessToken = AppUtils.getPrefString("key_accessToken", null);
			z_2 request = chain.a();
			if (accessToken != null) {
				request = request.g()
						.c("x-access-token", accessToken)
						.b();
			}

			b0_2 response = chain.f(request);

			// 498: access token expired
			if (response.d() == 498) {
				AppLog.debug(TAG, response.m());
				AppUtils.logout(true);
				AppExecutors.getInstance().getMainThread().execute(ApiClient.AuthInterceptor::showSessionExpired);
			} else {
				// save access token if present
				String token = response.j().a("x-access-token");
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
