/*
 * Configures the Parse SDK once per process, before any activity's onCreate runs, so every later
 * ParseUser or ParseQuery call in the app finds it set up.
 */
package com.example.andrew.myapplication;

import android.app.Application;

import com.parse.Parse;

/**
 * Initializes Parse once for the app from the settings in strings.xml.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
