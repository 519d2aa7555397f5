/*
 * Watches every navigation of a WebView that opens Instagram's authorize page, and intercepts only
 * the one that reaches the redirect URI carrying a token. That navigation is parsed, the screen
 * finishes, and InstagramImport starts with the token as its token extra.
 */
package com.example.andrew.myapplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Instagram sign-in (OAuth implicit flow) in a WebView. When Instagram sends the WebView to the
 * redirect URI with an access_token, InstagramImport starts with that token.
 */
public class Instagram extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instagram);
        final String redirect = getString(R.string.instagram_redirect_uri);
        WebView wb = (WebView) findViewById(R.id.webView);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other page, including Instagram's own sign-in forms, loads normally because
                // false lets the WebView handle it.
                if (!url.startsWith(redirect) || !url.contains("access_token=")) {
                    return false;
                }
                // The token runs from just after access_token= to the next ampersand or the end; a
                // redirect ending #access_token=abc.def&x=1 gives abc.def.
                String token = url.substring(url.indexOf("access_token=") + "access_token=".length()).split("&")[0];
                Intent myIntent = new Intent(Instagram.this, InstagramImport.class);
                myIntent.putExtra("token", token);
                finish();
                startActivity(myIntent);
                return true;
            }
        });
        // The redirect is encoded because it sits inside the query as a parameter value;
        // response_type=token asks for the token itself in the redirect.
        wb.loadUrl("https://api.instagram.com/oauth/authorize/?client_id=" + getString(R.string.instagram_client_id)
                + "&redirect_uri=" + Uri.encode(redirect) + "&response_type=token");
    }
}
