// Stand-in for the Firebase Messaging class com.google.firebase.messaging.FirebaseMessaging (not served by any registry
// here): the token is made once from a random UUID and kept in the app's "firebase_stand_in" preferences file.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Unlike Firebase, which gets its token from the messaging service, this stub makes a local
     * random UUID. It is kept in preferences, so later calls return the same token.
     */
    public Task<String> getToken() {
        try {
            // getInstance takes no Context, so the running process's Application is looked up.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            SharedPreferences prefs = app.getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).apply();
            }
            return new TokenTask(token, null);
        } catch (Exception e) {
            return new TokenTask(null, e);
        }
    }

    private static class TokenTask extends Task<String> {
        private final String token;
        private final Exception exception;

        TokenTask(String token, Exception exception) {
            this.token = token;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public String getResult() {
            return token;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<String> addOnCompleteListener(final OnCompleteListener<String> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(TokenTask.this);
                }
            });
            return this;
        }
    }
}
