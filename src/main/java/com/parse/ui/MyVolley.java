/*
 * Builds one Volley queue lazily on first request, starts it, and returns that same queue to every
 * later caller; synchronized stops two first callers from each building one.
 */
package com.parse.ui;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the one Volley RequestQueue that the app's screens share.
 */
public class MyVolley {
    /**
     * Static, so it lives as long as the process; the context is used only to find the cache
     * directory.
     */
    private static RequestQueue queue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (queue == null) {
            // Built as Volley.newRequestQueue would on API 9+, without its pre-9 branch, which needs
            // Apache HttpClient.
            queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }
}
