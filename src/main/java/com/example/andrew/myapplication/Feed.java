/*
 * Shows a three-column grid of photos fetched from the Parse "Photos" class and sends the user to
 * the camera, profile, settings or item screens. onCreate starts a background query. Its callback
 * fills the photo and seller lists in the same order and only then attaches FeedGridAdapter, whose
 * count and cells read those lists, so the grid stays empty until the query answers. Tapping a
 * cell hands Item the URL and seller found at that one index in both lists. The refresh button and
 * onRestart both rebuild the screen by finishing this Feed and starting a new one.
 */
package com.example.andrew.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Feed extends ActionBarActivity {

    private GridView gridView;
    /**
     * Image URLs, one per fetched object, at the same indexes as seller; only the query callback
     * adds to it.
     */
    private List<String> photo;
    /**
     * Seller ids kept in step with photo, so index i in either list describes the same fetched
     * object.
     */
    private List<String> seller;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed);
        gridView = (GridView) findViewById(R.id.gridview);
        seller = new ArrayList<>();
        photo = new ArrayList<>();

        // Initiate retrieving images.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Photos");
        // The callback runs after onCreate has returned, so until it fires the grid has no adapter
        // and shows nothing.
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    Log.d("score", "Object Ids: " + objects);
                    // Each object adds exactly one entry to both lists in the same pass, which
                    // keeps the two lists aligned for the click handler.
                    for (int i = 0; i < objects.size(); i++) {
                        String hashtag =  objects.get(i).getString("hashtag");
                        String sellerid =  objects.get(i).getString("seller");
                        Log.d("hashtag", "hastag: " + hashtag);
                        Log.d("seller", "seller: " + sellerid);
                        ParseFile picture = objects.get(i).getParseFile("photo");
                        seller.add(sellerid);
                        photo.add(picture.getUrl());
                        // photo.get(i) is the entry just added only because both lists start empty
                        // in onCreate.
                        Log.d("photo", "photo: " + photo.get(i));
                        Log.d("photo", "photo size: " + photo.size());
                    }
                    // Attaching the adapter after the loop lets getCount see the whole list at
                    // once; with zero objects the grid simply has no cells.
                    FeedGridAdapter adapter = new FeedGridAdapter(Feed.this);
                    gridView.setAdapter(adapter);
                } else {
                    // On failure the lists stay empty and no adapter is ever attached.
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });

        // Button that triggers the user to the camera.
        Button clickButton = (Button) findViewById(R.id.camerabutton);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MyApp", "Button Clicked");
                Intent myIntent = new Intent(Feed.this, FirstSnap.class);
                // Finishing before starting the camera screen takes Feed off the back stack, so
                // Back from there does not land here.
                Feed.this.finish();
                startActivity(myIntent);
            }
        });

        // Button for user's profile.
        Button profilebutton = (Button) findViewById(R.id.profilebutton);
        profilebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MyApp", "Button Clicked");
                // The own page, as the bottom bars open it: the page owner is the signed-in user.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // commit writes synchronously, so User already sees the new page owner and the
                // cleared username when it starts.
                settings.edit().putString("user_page_guid", settings.getString("user_guid", "")).putString("pass_user_page_username", "").commit();
                Intent myIntent = new Intent(Feed.this, User.class);
                Feed.this.finish();
                startActivity(myIntent);
            }
        });

        // Use this code to reinstantiate the feed.
        Button refresh = (Button) findViewById(R.id.refreshpage);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MyApp", "Button Clicked");
                // A fresh Feed reruns onCreate, which makes empty lists and issues a new query.
                Intent myIntent = new Intent(Feed.this, Feed.class);
                Feed.this.finish();
                startActivity(myIntent);
                // This runs after finish and reports this instance's list, not the list of the
                // Feed just started.
                Log.d("photo" , "photosize: " + photo.size());
            }
        });
    }

    /**
     * Inner class, so it reads the outer photo, seller and gridView directly; mContext is the Feed
     * that created it.
     */
    class FeedGridAdapter extends BaseAdapter {
        private Context mContext;

        public FeedGridAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // The cell count is the number of fetched URLs.
            return photo.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; the click handler reads the lists by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Loads the image for the item at this position from its URL.
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            Log.d("URL", "1");
            Log.d("URL", "2");
            ImageView imageView;
            // A new cell gets its size once, when it is created; a recycled view keeps the square
            // size it already has.
            if (convertView == null) {
                Log.d("URL", "3");
                imageView = new ImageView(mContext);
                Log.d("URL", "4");
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Log.d("URL", "5");
                Display display = wm.getDefaultDisplay();
                Log.d("URL", "5");
                Point size = new Point();
                Log.d("URL", "6");
                display.getSize(size);
                Log.d("URL", "7");
                // Integer division by three makes square cells filling one row, e.g. a 1080 px
                // wide screen gives 360 x 360 and 1000 px gives 333 x 333.
                int width = size.x / 3;
                Log.d("URL", "8");
                Log.d("URL", "9");
                imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                Log.d("URL", "10");
            } else {
                imageView = (ImageView) convertView;
            }
            Log.d("URL", "bbbbb");
            String url = photo.get(position);
            Log.d("URL", "aaaaa");
            Log.d("URL", url);
            // Picasso ties the request to this view, so when a recycled cell is bound to a new
            // position, the earlier request for it is replaced.
            Picasso.with(mContext).load(url).into(imageView);
            // The listener is set again for every cell drawn; each copy acts the same, reading the
            // lists at the clicked position.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent myIntent = new Intent(Feed.this, Item.class);
                    myIntent.putExtra("url", photo.get(position));
                    myIntent.putExtra("seller", seller.get(position));
                    startActivity(myIntent);
                }
            });
            Log.d("URL", "12");
            return imageView;

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled;
        int id = item.getItemId();
        // Only the settings item is handled here; any other item goes to the superclass.
        if (id == R.id.action_settings) {
            Log.d("Settings", "Settings clicked");
            Intent myIntent = new Intent(Feed.this, Settings.class);
            // Unlike the bottom buttons, this does not finish Feed, so Back from Settings returns
            // here and triggers onRestart.
            startActivity(myIntent);
            handled =  true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }


        return handled ;
    }

    @Override
    public void onRestart() {
        // A stopped Feed that comes back, for example after Settings or Item, is replaced by a new
        // one built from its own intent, so the photos are queried again.
        super.onRestart();
        finish();
        startActivity(getIntent());
    }
}
