package in.melvatec.skynetcableprepaidapp.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON body to one of the API's endpoints and hands back the reply as a JSONObject.
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * Returns null when the server can't be reached or its reply isn't a JSON object; every
     * caller turns that into its "You're offline" message.
     */
    public static JSONObject SendHttpPost(String url, JSONObject jsonObjSend) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(jsonObjSend.toString().getBytes(StandardCharsets.UTF_8));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (java.io.IOException | JSONException e) {
            Log.e(TAG, "POST " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
