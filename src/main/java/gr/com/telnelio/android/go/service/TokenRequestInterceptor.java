package gr.com.telnelio.android.go.service;

import retrofit.RequestInterceptor;

/**
 * Sends the cloud token with each request in cloud mode.
 */
public class TokenRequestInterceptor implements RequestInterceptor {
    private final String token;

    public TokenRequestInterceptor(String token) {
        this.token = token;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", "Token " + token);
    }
}
