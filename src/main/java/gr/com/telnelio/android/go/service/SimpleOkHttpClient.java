/*
 * Lets Retrofit's URL-connection client open every request through OkHttp. openConnection wraps
 * the client in an OkUrlFactory, and the no-argument constructor supplies a default OkHttpClient.
 */
package gr.com.telnelio.android.go.service;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

/** A Retrofit client which uses OkHttp to perform requests. */
public class SimpleOkHttpClient extends UrlConnectionClient {
    private final OkHttpClient client;

    public SimpleOkHttpClient() {
        this(generateDefaultOkHttp());
    }

    public SimpleOkHttpClient(OkHttpClient client) {
        this.client = client;
    }

    @Override protected HttpURLConnection openConnection(Request request) throws IOException {
        // A new factory is made for each request, but all of them use the one client given to the
        // constructor.
        return new OkUrlFactory(client).open(new URL(request.getUrl()));
    }

    private static OkHttpClient generateDefaultOkHttp() {
        return new OkHttpClient();
    }




}
