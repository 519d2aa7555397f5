/*
 * Shows the confirmation layout and wires one button that hands a fixed plain-text message to the
 * system share sheet.
 */
package com.example.andrew.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

/**
 * Confirms the order after payment and offers to share it.
 */
public class PurchaseShare extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchaseshare);
        Button share = (Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                // The text/plain type limits the choices to apps that accept plain text.
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, "I just ordered prints of my Instagram photos!");
                // createChooser makes Android ask each time which app receives the text, instead
                // of using a remembered default.
                startActivity(Intent.createChooser(send, "Share"));
            }
        });
    }
}
