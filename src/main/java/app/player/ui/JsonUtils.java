/*
 * Sends a POST with a body the caller built, over one shared OkHttp client, and returns the reply
 * as text.
 */
package app.player.ui;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JsonUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the response text, or "" when the request fails.
     */
    public static String okhttpPost(String url, RequestBody requestBody) {
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // execute blocks the calling thread until the reply arrives. Any exception, including a
        // refused connection, ends as the empty string.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
