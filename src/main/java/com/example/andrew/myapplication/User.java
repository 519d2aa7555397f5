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

import com.squareup.picasso.Picasso;

/**
 * A user's page: the page owner's name, icon and description from the prefs that the screen
 * opening it set. Followers and Following read the page owner's guid, user_page_guid.
 */
public class User extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ((TextView) findViewById(R.id.username)).setText(settings.getString("pass_user_page_username", ""));
        ((TextView) findViewById(R.id.description)).setText(settings.getString("pass_user_page_description", ""));
        String icon = settings.getString("pass_user_page_icon", "");
        if (!icon.isEmpty()) {
            Picasso.with(this).load(icon).into((ImageView) findViewById(R.id.usericon));
        }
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
}
