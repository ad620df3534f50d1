/*
 * Creates the shared ApiService once, at class load, from ApiClient's Retrofit.
 */
package app.network;

public class ApiServiceProvider {

	private static ApiService service;

	static{
		service = ApiClient.getRetrofit().create(ApiService.class);
	}

	public static ApiService getService() {
		return service;
	}

}
