/*
 * Opens an HttpURLConnection to the URL in run, which start executes on a new thread, reads the
 * whole body into memory and hands it to the listener. The listener must be set before start, and
 * like any Thread an instance can be started only once.
 */
package com.valreria.setting.api;

import android.content.Context;

import com.valreria.setting.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of one URL on its own thread. The listener is called on that thread: with the body for a
 * 200 answer, else onError.
 */
public class ApiRequest extends Thread {

    public interface Listener {
        void onResponse(String body);

        void onError();
    }

    public Listener listener;
    String url;

    public ApiRequest(Context context, String url) {
        this.url = url;
    }

    @Override
    public void run() {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 becomes an IOException and so reaches onError, after
                // the connection is closed.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException(url + " answered " + connection.getResponseCode());
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                // Bytes are decoded as UTF-8 whatever the response declares.
                body = out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            AppLog.print(e.toString());
            listener.onError();
            return;
        }
        listener.onResponse(body);
    }
}
