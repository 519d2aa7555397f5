/*
 * Shows the instructions screen for the signed-in user. It subscribes the device to a push channel
 * named by the user's Parse object id, loads an instruction image with Picasso, and styles a
 * button that replaces this screen with the Instagram screen.
 */
package com.example.andrew.myapplication;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

public class Instructions extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instructions);

        ImageView instructionimage = (ImageView) findViewById(R.id.instructionimage);

        ParseUser currentUser = ParseUser.getCurrentUser();
        // Requires a signed-in user; the object id doubles as the push channel name, so pushes
        // addressed to that id reach this user's devices.
        String objectid = currentUser.getObjectId();
        Log.d("objectid",objectid);

        // Subscribe to the parse push channel
        ParsePush.subscribeInBackground(objectid, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                }
            }
        });

        Picasso.with(getApplicationContext())
                .load("http://app-host.example/polar.png")
                .into(instructionimage);


        Button importb = (Button) findViewById(R.id.importbutton);

        // MULTIPLY tints the existing background drawable instead of replacing it, so the button
        // keeps its shape and pressed states.
        importb.getBackground().setColorFilter(Color.parseColor("#3f729b"), PorterDuff.Mode.MULTIPLY);

        importb.setTextColor(Color.parseColor("#ffffff"));
        importb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Instructions.this, Instagram.class);
                // Finishing before starting the next screen removes this one from the back stack,
                // so pressing back there does not return here.
                finish();
                startActivity(myIntent);

                }
        });

    }
}
