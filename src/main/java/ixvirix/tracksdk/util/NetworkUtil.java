package ixvirix.tracksdk.util;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class NetworkUtil {

    /**
     * GETs the url and returns the body, or null for a non-2xx answer. A failed connection throws.
     */
    public static String getJSON(String url, int timeoutMs) throws IOException {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            return null;
        }
        return response.body().string();
    }
}
