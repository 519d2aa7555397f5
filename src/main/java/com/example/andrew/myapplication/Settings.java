/*
 * Shows the current Parse user's username in the label; sign-out clears the local Parse session
 * and then restarts the task at the sign-in screen.
 */
package com.example.andrew.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseUser;

/**
 * Shows who is signed in; Sign out returns to the sign-in screen.
 */
public class Settings extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        ((TextView) findViewById(R.id.signedin)).setText("Signed in as " + ParseUser.getCurrentUser().getUsername());
        Button signout = (Button) findViewById(R.id.signout);
        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser.logOut();
                Intent myIntent = new Intent(Settings.this, Login.class);
                // NEW_TASK together with CLEAR_TASK removes every activity under this one, so Back
                // from the sign-in screen cannot reach a screen from the signed-out session.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(myIntent);
            }
        });
    }
}
