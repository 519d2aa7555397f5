/*
 * Lets a signed-in user pick photos from their recent Instagram media and add each one as a Parse
 * "Instagram" record. On create, LongOperation pages through the media endpoint in the background,
 * fills the photo URL list, and uploads the account's profile picture to the current Parse user.
 * When it finishes, it binds FeedGridAdapter to the grid. Tapping a cell stores its position in
 * selectedposition and starts RefreshChanges, which runs addimage off the main thread. The
 * checkifloading flag blocks further uploads until the save callback or a failure path resets it
 * to "no", and the initialupload and completeupload counters feed the "Added: x of y" status text.
 */
package com.example.andrew.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramImport extends ActionBarActivity {

    /**
     * Created only in LongOperation.onPostExecute, so it stays null until the feed has loaded.
     */
    FeedGridAdapter adapter;

        private List<String> seller;
        /**
         * Standard-resolution image URLs in feed order; grid positions index into this list, so
         * removing an entry shifts every later position down by one.
         */
        private List<String> photo;
        /**
         * Access token for the media endpoint, taken from the launching intent's "token" extra or
         * restored from saved state; null if neither has one.
         */
        String token;
        /**
         * This and profilephoto are overwritten for each parsed item, so they end up holding the
         * last item's values; profilephoto stays null when no item was parsed.
         */
        String username;
        String profilephoto;

    private GridView gridView;
    /**
     * Index into photo of the last tapped cell, read by addimage on the worker thread.
     */
    int selectedposition;

    /**
     * Spinner shown while one photo is added; stopLoading dismisses it and sets it back to null.
     */
    protected ProgressDialog proDialog;
    /**
     * Indeterminate dialog shown while the feed is loading.
     */
    ProgressDialog progress;
    /**
     * initialupload counts adds that were started, and completeupload counts adds that succeeded;
     * a failed add decrements initialupload, so the total only counts adds that succeeded or are
     * still running.
     */
    int initialupload = 0 ;
    int completeupload = 0 ;
    /**
     * Holds "no" or "yes"; it is compared with equals, so only the exact string "no" allows a new
     * upload.
     */
    String checkifloading = "no";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.instagramimport);



            gridView = (GridView) this.findViewById(R.id.gridview);
            seller = new ArrayList<String>();
            photo = new ArrayList<String>();

            // A fresh start reads the token from the intent, while a recreated activity reads it
            // back from the bundle written by onSaveInstanceState.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if(extras == null) {
                    token= null;
                } else {
                    token = extras.getString("token");
                }
            } else {
                token = (String) savedInstanceState.getSerializable("token");
            }
            // Logs only whether a token exists, so the token itself stays out of the log.
            Log.d("token", "token present: " + (token != null));

            // Starts the feed load; the grid has no adapter until that load finishes.
            new LongOperation().execute();

        }


    /**
     * Blocks the calling thread for the whole download, so it runs off the main thread. Returns
     * null if the connection or read throws IOException, or the data is no image.
     */
    public Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality argument 100 does not change the output.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();

    }



    /**
     * Runs on the RefreshChanges worker thread. It downloads the selected photo, starts uploads of
     * a padded copy and of the original, then saves a record that links both files to the current
     * user. Every exit path must reset checkifloading to "no" and dismiss the spinner, or later
     * taps stay blocked.
     */
    public void addimage(){

        String address = photo.get(selectedposition);


        Bitmap bitmap = getBitmapFromURL(address);
        if (bitmap == null) {
            // This branch still runs on the worker thread, so dialog, toast and counter changes
            // are posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initialupload = initialupload - 1;
                    stopLoading();
                    Toast.makeText(InstagramImport.this, "Sorry couldn't add", Toast.LENGTH_SHORT).show();
                    checkifloading = "no";
                }
            });
            return;
        }
        // With 40 and 40, a 1080 by 1080 photo becomes 1120 by 1200; see pad.
        Bitmap padded = pad(bitmap, 40, 40);
        byte[] pfArray = getBytesFromBitmap(padded);
        final ParseFile paddedimage = new ParseFile("padded.png", pfArray);

        // The upload is started without waiting for it to finish, and the empty callback ignores
        // any error.
        paddedimage.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

            }
        }, new ProgressCallback() {

            @Override
            public void done(Integer percentDone) {
                System.out.println("Status: " + percentDone);
            }
        });


        // Reuses pfArray for the unpadded original, encoded the same way.
        pfArray = getBytesFromBitmap(bitmap);
        final ParseFile imagefile = new ParseFile("resume.png", pfArray);
        imagefile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

            }
        }, new ProgressCallback() {

            @Override
            public void done(Integer percentDone) {
                System.out.println("Status: " + percentDone);
            }
        });

        // Upload the photo
        ParseObject uploadphoto = new ParseObject("Instagram");
        // Every new record starts unpurchased, with the seller set to the current user's object
        // id.
        uploadphoto.put("Purchased", "no");
        uploadphoto.put("seller", ParseUser.getCurrentUser().getObjectId());
        uploadphoto.put("padded",paddedimage);
        uploadphoto.put("photo",imagefile);

        // Parse delivers this callback on the main thread, so it can touch the adapter, the dialog
        // and the views directly.
        uploadphoto.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Drops the added photo from the grid so it cannot be picked again. For
                    // example, after adding position 2 of 5, the old position 3 becomes 2.
                    photo.remove(selectedposition);
                    adapter.notifyDataSetChanged();

                    stopLoading();
                    TextView uploadtext = (TextView) findViewById(R.id.uploadstatus);
                    completeupload++;
                    // For example, the first successful add shows "Added: 1 of 1".
                    uploadtext.setText("Added: " + completeupload + " of " + initialupload);
                    Toast.makeText(InstagramImport.this, "Photo Added!", Toast.LENGTH_SHORT).show();
                    checkifloading = "no";
                }

                else{

                    // On failure the started count is rolled back and the busy state ends, so the
                    // user can retry.
                    initialupload = initialupload - 1;
                    stopLoading();
                    Toast.makeText(InstagramImport.this, "Sorry couldn't add", Toast.LENGTH_SHORT).show();
                    checkifloading = "no";
                }
            }
        });


    }

    /**
     * Shows one square cell per URL in the outer photo list and reads that list directly, so
     * notifyDataSetChanged after a removal is enough to refresh the grid.
     */
    class FeedGridAdapter extends BaseAdapter {
            private Context mContext;

            public FeedGridAdapter(Context c) {
                mContext = c;
            }

            @Override
            public int getCount() {
                return photo.size();
            }

            @Override
            public Object getItem(int position) {
                // Click handling uses only the position, so no item or id is exposed.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("URL","1");
            ImageView imageView;
            Log.d("URL","2");
            // Only a newly created view gets its size; a recycled convertView keeps the layout
            // params it was given when created.
            if (convertView == null) {
                Log.d("URL","3");
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                Log.d("URL", "4");
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Log.d("URL", "5");
                Display display = wm.getDefaultDisplay();
                Log.d("URL", "5");

                /*Pull the resolution information to objects*/
                Point size = new Point();
                Log.d("URL", "6");
                display.getSize(size);
                Log.d("URL", "7");
                // Each cell is a square one third of the screen width; a 1080-pixel-wide display
                // gives 360 by 360 cells.
                int measuredWidth = size.x/3;
                Log.d("URL", "8");
                Log.d("URL", "9");

                imageView.setLayoutParams(new AbsListView.LayoutParams(measuredWidth,measuredWidth));
                Log.d("URL", "10");
            } else {
                imageView = (ImageView) convertView;
            }



            Log.d("URL","bbbbb");
            String url = photo.get(position);
            Log.d("URL","aaaaa");
            Log.d("URL", url);
            // Picasso cancels any earlier request into a recycled view before it loads the new
            // URL, so a cell does not show a stale image.
            Picasso.with(mContext)
                    .load(url)
                    .into(imageView);

            // Each getView call installs a new listener on the whole grid, and the last one
            // installed handles every tap.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    selectedposition = position;

                    // Only one upload at a time. RefreshChanges.onPreExecute sets the flag to
                    // "yes" synchronously inside execute(), before its doInBackground runs addimage.
                    if (checkifloading.equals("no"))
                    {
                        new RefreshChanges().execute();


                    }

                    else{
                        Toast.makeText(InstagramImport.this, "Please wait adding previous image.", Toast.LENGTH_SHORT).show();
                    }
                    Log.d("URL", "apples");


                }
            });


            // return the ImageView
            Log.d("URL","12");

            return imageView;
        }
    }

    /**
     * Loads the feed page by page on a worker thread, uploads the profile picture, and then builds
     * the grid on the main thread.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        HttpURLConnection urlConnection;

        @Override
        protected String doInBackground(String... params) {

            StringBuilder result = new StringBuilder();
            // First page of the authenticated user's recent media; each response supplies the URL
            // of the next page.
            String pagination = "https://api.instagram.com/v1/users/self/media/recent/?access_token=" + token;

            // Loops until a page has no next_url or any step throws. The catch sets pagination to
            // null, so one failure ends the load but keeps the URLs from earlier pages.
            while(pagination != null){
            try {
                URL url = new URL(pagination);

                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));


                String line;

                // Treats each line read as one whole JSON response object.
                while ((line = reader.readLine()) != null) {


                    JSONObject ob = new JSONObject(line);
                    JSONObject paginations = ob.getJSONObject("pagination");

                    // A missing next_url makes this page the last one.
                    if (paginations.has("next_url")) {
                        pagination = paginations.getString("next_url");
                        Log.d("PAGINATION", "next page available");
                    }

                    else{
                        pagination = null;
                    }

                    JSONArray object = ob.getJSONArray("data");

                    for (int i = 0; i < object.length(); i++) {


                        JSONObject jo = (JSONObject) object.get(i);


                        seller.add("");

                        JSONObject user = jo.getJSONObject("user");
                        Log.d("USERNAME",user.getString("username"));
                        username = user.getString("username");
                        Log.d("profile_picture",user.getString("profile_picture"));
                        profilephoto = user.getString("profile_picture");

                        JSONObject images = jo.getJSONObject("images");

                        JSONObject img = images.getJSONObject("standard_resolution");
                        Log.d("IMAGE",img.getString("url"));
                        // Only the standard_resolution URL is kept for display and upload.
                        photo.add(img.getString("url"));

                    }


                }

            } catch (Exception e) {
                pagination = null;
                e.printStackTrace();
            } finally {
                // Runs after both success and failure, so each page's connection is released
                // before the next request.
                urlConnection.disconnect();
            }
            }

            Log.d("POSTRESULT", result.toString());

            // Get profile photo and username
            if (profilephoto == null) {
                return result.toString();
            }

            // Removes the "/s150x150/" path segment before downloading; for example
            // a/s150x150/b.jpg becomes a/b.jpg.
            profilephoto = profilephoto.replace("/s150x150/","/");
            Bitmap bitmap = getBitmapFromURL(profilephoto);
            if (bitmap == null) {
                return result.toString();
            }
            byte[] pfArray = getBytesFromBitmap(bitmap);
            final ParseFile imagefile = new ParseFile("instagram_profile.png", pfArray);
            imagefile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                }
            }, new ProgressCallback() {

                @Override
                public void done(Integer percentDone) {
                    System.out.println("Status: " + percentDone);
                }
            });

            // Stores the profile picture and the last-seen username on the current Parse user;
            // ParseUser.getCurrentUser() must return a signed-in user.
            ParseUser user = ParseUser.getCurrentUser();
            user.put("instagram_profile_photo", imagefile);
            user.put("instagram_username", username);
            user.saveInBackground();


            return result.toString();


        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, so the list is complete when the
            // adapter reads it.
            progress.dismiss();
            adapter = new FeedGridAdapter(InstagramImport.this);
            gridView.setAdapter(adapter);



        }

        @Override
        protected void onPreExecute(){
            progress = ProgressDialog.show(InstagramImport.this, "Grabbing your Images", "From Instagram", true);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Its onPreExecute marks an upload as in progress, increments the total shown and opens the
     * blocking spinner. Its doInBackground runs addimage, whose download must not block the main
     * thread.
     */
    class RefreshChanges extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            checkifloading = "yes";
            TextView uploadtext = (TextView) findViewById(R.id.uploadstatus);
            initialupload++;
            uploadtext.setText("Added: " + completeupload + " of " + initialupload);



            startLoading();
        }

        protected String doInBackground(String... strings) {
            Log.d("URL","1sss2");
            addimage();
            // The result is ignored, because addimage's own callbacks end the busy state.
            return "";
        }

        @Override
        protected void onPostExecute(String updates) {
        }
    }

    /**
     * The dialog is not cancelable, so the back button cannot close it; only stopLoading does.
     */
    protected void startLoading() {
        proDialog = new ProgressDialog(this);
        proDialog.setMessage("Adding...");
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.setCancelable(false);
        proDialog.show();
    }


    protected void stopLoading() {
        // Must follow a startLoading call; every addimage exit path calls it once per
        // RefreshChanges.
        proDialog.dismiss();
        proDialog = null;
    }

    /**
     * Returns a new ARGB_8888 bitmap filled with opaque white and draws src padding_x/2 from the
     * left and padding_y/2 from the top. The height grows by three times padding_y, so 40 and 40
     * leave 20 pixels left, right and top, and 100 pixels below.
     */
    public Bitmap pad(Bitmap src, int padding_x, int padding_y) {
        Bitmap outputimage = Bitmap.createBitmap(src.getWidth() + padding_x, src.getHeight() + (padding_y * 3), Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(outputimage);
        can.drawARGB(255, 255, 255, 255);

        can.drawBitmap(src, padding_x/2, padding_y/2, null);

        return outputimage;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("token", token);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gallery_upload, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean flag;
        // The done item closes this screen and opens Cart.
        if (item.getItemId() == R.id.done) {
            Intent myIntent = new Intent(InstagramImport.this, Cart.class);
            finish();
            startActivity(myIntent);
            flag = true;
        }
        else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }


    /**
     * Coming back to this activity finishes it and relaunches it with the same intent, so the feed
     * reloads from scratch and the counters reset.
     */
    @Override
    public void onRestart(){
        super.onRestart();
        finish();
        startActivity(getIntent());
    }
}
