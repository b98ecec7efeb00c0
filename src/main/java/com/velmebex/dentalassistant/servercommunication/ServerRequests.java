/*
 * Sends a map of form fields as a URL-encoded POST to the configured server address followed by a
 * page name, and returns the reply body through a ServerResponse callback. sendPostRequest creates
 * one PostRequestTask per call. The task encodes the fields and sends them on an AsyncTask
 * background thread, then delivers the string in onPostExecute. Any exception along the way,
 * whether from encoding, connecting, writing or reading, becomes the reply "-1", so callers get
 * one string type for both outcomes.
 */
package com.velmebex.dentalassistant.servercommunication;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts form fields to a page of the vendor's server off the main thread. The reply body goes to
 * the callback on the main thread, or "-1" when no connection could be made.
 */
public class ServerRequests {
    /**
     * Fifteen seconds, in milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int CONNECTION_TIMEOUT = 15000;

    private ServerConfig serverConfig = new ServerConfig();

    public ServerRequests(Context context) {
    }

    public void sendPostRequest(HashMap<String, String> data, String page, ServerResponse serverResponse) {
        // execute() runs the task on AsyncTask's default serial executor, so requests are
        // processed one after another.
        new PostRequestTask(data, serverConfig.SERVER_ADDRESS + page, serverResponse).execute();
    }

    private static class PostRequestTask extends AsyncTask<Void, Void, String> {
        private HashMap<String, String> data;
        private String address;
        private ServerResponse serverResponse;

        PostRequestTask(HashMap<String, String> data, String address, ServerResponse serverResponse) {
            this.data = data;
            this.address = address;
            this.serverResponse = serverResponse;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> field : data.entrySet()) {
                    // The separator goes only between fields, so two fields give a=1&b=2 with no
                    // trailing ampersand.
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(CONNECTION_TIMEOUT);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Copies the body in chunks of up to 1024 bytes until read returns -1 at the
                    // end of the stream.
                    for (int n; (n = in.read(buffer)) != -1; ) reply.write(buffer, 0, n);
                    return reply.toString("UTF-8");
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.i("alert", "No connection to " + address, e);
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the callback may touch views.
            serverResponse.GetServerRespond(result);
        }
    }
}
