/*
 * Fills one screen from the intent that opened it: Picasso loads the url extra into the image view
 * asynchronously, while the seller extra is set as text at once.
 */
package com.example.andrew.myapplication;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * One photo from the feed: the image at the extra url and its seller.
 */
public class Item extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item);
        Picasso.with(this).load(getIntent().getStringExtra("url")).into((ImageView) findViewById(R.id.itemimage));
        ((TextView) findViewById(R.id.seller)).setText(getIntent().getStringExtra("seller"));
    }
}
