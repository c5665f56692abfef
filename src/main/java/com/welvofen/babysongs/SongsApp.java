/*
 * Application subclass whose onCreate only calls the superclass and adds nothing.
 */
package com.welvofen.babysongs;

import android.app.Application;

public class SongsApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
