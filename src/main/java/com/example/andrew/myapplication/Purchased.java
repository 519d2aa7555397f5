/*
 * Queries Parse for Instagram rows whose seller is the current user's objectId and whose Purchased
 * field is the string yes. It collects each row's photo URL, and only then installs a grid adapter
 * over that list. Until the query returns, the grid has no adapter and shows nothing.
 */
package com.example.andrew.myapplication;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's purchased prints, in a grid like the cart's.
 */
public class Purchased extends ActionBarActivity {
    /**
     * Filled once by the query callback and then read by the adapter by position; it is never
     * cleared.
     */
    private final List<String> photo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchased);
        final GridView gridView = (GridView) findViewById(R.id.gridview);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
        // seller is compared as an objectId string, not as a user pointer.
        query.whereEqualTo("seller", ParseUser.getCurrentUser().getObjectId());
        query.whereEqualTo("Purchased", "yes");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                // On a query error the grid stays empty and the failure shows only in the log.
                if (e != null) {
                    Log.d("score", "Error: " + e.getMessage());
                    return;
                }
                for (ParseObject object : objects) {
                    photo.add(object.getParseFile("photo").getUrl());
                }
                gridView.setAdapter(new BaseAdapter() {
                    public int getCount() {
                        return photo.size();
                    }

                    public Object getItem(int position) {
                        return photo.get(position);
                    }

                    public long getItemId(int position) {
                        return position;
                    }

                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Recycled cells are reused, and Picasso drops the earlier load for a
                        // reused view before starting the new one.
                        ImageView imageView = convertView == null ? new ImageView(Purchased.this) : (ImageView) convertView;
                        // Cells are square and a third of the grid's width; on a 960-pixel grid
                        // each is 320 by 320.
                        int width = parent.getWidth() / 3;
                        imageView.setLayoutParams(new GridView.LayoutParams(width, width));
                        Picasso.with(Purchased.this).load(photo.get(position)).into(imageView);
                        return imageView;
                    }
                });
            }
        });
    }
}
