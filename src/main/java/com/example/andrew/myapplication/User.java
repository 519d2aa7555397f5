/*
 * Chooses one of two sources for the page: a Parse user fetched by objectId, or three strings
 * already stored in the default SharedPreferences. The objectid extra wins. With neither an extra
 * nor a stored username, the signed-in user's own objectId is used. Both paths end in show, which
 * fills the name, description and icon views.
 */
package com.example.andrew.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

/**
 * A user's page: the page owner's name, icon and description. Snaps' user: links and the pageowner
 * handlers name a Parse user (extra objectid); the bottom bars and Feed's Profile blank the prefs for
 * the signed-in user's own page; the list screens' user: links set the prefs. Followers and
 * Following read the page owner's guid, user_page_guid.
 */
public class User extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String objectid = getIntent().getStringExtra("objectid");
        // An extra is never overridden; only when there is no extra and the stored name is empty
        // does the page fall back to the signed-in user.
        if (objectid == null && settings.getString("pass_user_page_username", "").isEmpty()) {
            objectid = ParseUser.getCurrentUser().getObjectId();
        }
        if (objectid != null) {
            // The fetch is asynchronous, so the views stay blank until it returns, and stay blank
            // if it fails.
            ParseUser.getQuery().getInBackground(objectid, new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        ParseFile icon = user.getParseFile("profileicon");
                        // A Parse user gets no description here; a missing icon becomes the empty
                        // string, which show skips.
                        show(user.getString("name"), "", icon == null ? "" : icon.getUrl());
                    }
                }
            });
        } else {
            // Missing prefs read as empty strings, so this branch never passes null to show.
            show(settings.getString("pass_user_page_username", ""), settings.getString("pass_user_page_description", ""),
                    settings.getString("pass_user_page_icon", ""));
        }
        // Neither button passes extras; the next screens find the page owner without this intent.
        Button followers = (Button) findViewById(R.id.followers);
        followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(User.this, Followers.class));
            }
        });
        Button following = (Button) findViewById(R.id.following);
        following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(User.this, Following.class));
            }
        });
    }

    private void show(String username, String description, String icon) {
        ((TextView) findViewById(R.id.username)).setText(username);
        ((TextView) findViewById(R.id.description)).setText(description);
        // An empty URL is skipped because Picasso rejects an empty path, and the icon view is left
        // as it was.
        if (!icon.isEmpty()) {
            Picasso.with(this).load(icon).into((ImageView) findViewById(R.id.usericon));
        }
    }
}
