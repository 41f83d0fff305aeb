package com.cynevex.data.network;

import com.cynevex.data.models.AuthResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Observable;
import java.util.Observer;

public class NetworkCall {
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Returns at once; the GET runs on a new thread, as Android allows no network on the main
     * thread. Observers are told once the response is there, on that thread.
     */
    public static ObservableGetResponse getCall(final String url) {
        final ObservableGetResponse observable = new ObservableGetResponse();
        new Thread(new Runnable() {
            @Override
            public void run() {
                observable.setResponse(get(url));
            }
        }).start();
        return observable;
    }

    /**
     * The body is read by a plain Gson: an expose-only one would never read has_data. A failed
     * request or parse gives a response with every flag 0 and the error as its message.
     */
    private static AuthResponse get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                AuthResponse response = new Gson().fromJson(reader, AuthResponse.class);
                if (response == null) {
                    throw new JsonParseException("Empty response");
                }
                return response;
            }
        } catch (IOException | JsonParseException e) {
            return new AuthResponse(0, 0, 0, null, e.toString(), null, 0, 0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class ObservableGetResponse extends Observable {
        private AuthResponse response;

        public AuthResponse getResponse() {
            return response;
        }

        private void setResponse(AuthResponse response) {
            synchronized (this) {
                this.response = response;
                setChanged();
            }
            notifyObservers();
        }

        /**
         * An observer added after the response was handed out is told at once, as getCall's
         * caller can only add it once the request is already under way.
         */
        @Override
        public synchronized void addObserver(Observer observer) {
            super.addObserver(observer);
            if (response != null && !hasChanged()) {
                observer.update(this, null);
            }
        }
    }
}
