/*
 * Shows one photo post, together with every post made from it, as a single HTML page in a WebView,
 * built from a Parse query and driven by custom link schemes. onCreate reads the post id, sets up
 * the WebView and swipe-to-refresh, and calls loadpage, whose query callback writes the whole
 * page. Taps on the page's links arrive in MyWebViewClient.shouldOverrideUrlLoading, which opens
 * other screens, toggles likes with injected JavaScript plus server calls, or sends a photo to the
 * Aviary editor. The editor's result returns through onActivityResult, which uploads the edited
 * image as a new post tied to the thread's root through url2, the state shared between the paint
 * link and the result handler.
 */
package com.example.andrew.myapplication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.desmond.squarecamera.CameraActivity;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Snaps extends ActionBarActivity {

    /**
     * Request code for the square camera; onActivityResult compares requestCode against this and
     * the editor code to tell the two results apart.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Request code for the photo editor started from a paint: link; only a result with this code
     * leads to an upload.
     */
    private static final int ADOBE_EDITER=1;
    /**
     * Overwritten with each post's photo URL while loadpage builds the page, so after a load it
     * holds the last post's URL; each paint link carries its own copy.
     */
    String pictureurl = "";
    /**
     * Filled from a paint: link, kept in the saved state, and read in onActivityResult when the
     * editor returns.
     */
    String[] url2;
    /**
     * Head markup put in front of every page: local jQuery and lazyload scripts, a ready handler
     * that starts lazy loading on img.lazy, and the Font Awesome stylesheet that supplies the fa
     * icon classes used by all the buttons.
     */
    String scripts = "<script src=\"file:///android_asset/jquery.min.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/jquery.lazyload.min.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/jquery.lazyload.js\" type=\"text/javascript\"></script><script>$(document).ready(function(){$(\"img.lazy\").lazyload();});</script><link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/font-awesome/4.4.0/css/font-awesome.min.css\">";
    /**
     * Id of the post whose thread is shown; read from the "objectid" extra or from saved state,
     * and used by both branches of the query in loadpage.
     */
    String objectid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snaps);
        // On a first start the id comes from the launching intent; after recreation both the id
        // and the pending paint link are restored from the bundle, so an editor result that
        // arrives after recreation still finds url2.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                objectid= null;
            } else {
                objectid= extras.getString("objectid");
            }
        } else {
            // Stored with putString; a String is Serializable, so reading it back this way returns
            // the same value.
            objectid= (String) savedInstanceState.getSerializable("objectid");
            url2 = savedInstanceState.getStringArray("url2");
        }
        // With no id the feed is started, but this method does not return, so the WebView below is
        // still set up and loadpage still runs with the missing id.
        if(objectid==null || objectid.isEmpty()){
            Intent myIntent = new Intent(this, Feed.class);
            startActivity(myIntent);
        }
        final WebView wb = (WebView)findViewById(R.id.webView2);
        // JavaScript must be on: the page runs jQuery lazyload, and the like and unlike handlers
        // change the page through javascript: URLs.
        wb.getSettings().setJavaScriptEnabled(true);
        // Wide viewport with overview mode fits the page, whose sizes are given in large pixel
        // values, to the screen width; zoom is turned off.
        wb.getSettings().setLoadWithOverviewMode(true);
        wb.getSettings().setUseWideViewPort(true);
        wb.getSettings().setBuiltInZoomControls(false);
        wb.getSettings().setSupportZoom(false);
        // Routes every link tap to MyWebViewClient, which is how the page's custom links reach
        // native code.
        wb.setWebViewClient(new MyWebViewClient());
        loadpage(wb);
        final SwipeRefreshLayout swipeView = (SwipeRefreshLayout)findViewById(R.id.swipe);
        swipeView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // The spinner is stopped by the delayed task after 3000 ms, whether or not
                        // the new query has finished by then.
                        swipeView.setRefreshing(true);
                        Log.d("Swipes","Refreshing Number");
                        // Blanks the old page so stale content is not shown while the new query
                        // runs in the background.
                        wb.loadUrl("about:blank");
                        loadpage(wb);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                swipeView.setRefreshing(false);
                            }
                        }, 3000);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps objectid and url2 across recreation; onCreate reads them back under the same keys.
        super.onSaveInstanceState(outState);
        outState.putString("objectid", objectid);
        outState.putStringArray("url2", url2);
    }

    /**
     * Runs the thread query in the background and renders the result into wb only inside the
     * callback; each call, including each swipe refresh, replaces the whole page.
     */
    public void loadpage(final WebView wb){
        // Matches the post itself and every post that was made from it
        ParseQuery<ParseObject> madeFromPost = ParseQuery.getQuery("Instagram");
        madeFromPost.whereEqualTo("originalpostid", objectid);
        ParseQuery<ParseObject> thePost = ParseQuery.getQuery("Instagram");
        thePost.whereEqualTo("objectId", objectid);
        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(madeFromPost);
        queries.add(thePost);
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        // Fetches the pointed-to user, comment (with its owner) and liker objects in the same request. This lets
        // the callback read names, icons and comment text without further fetches.
        mainQuery.include("user");
        mainQuery.include("comment");
        mainQuery.include("comment.user");
        mainQuery.include("usersliked");
        // These filters and the ordering apply to the combined query, so both the root and the
        // derived posts must be shown image posts; newest comes first.
        mainQuery.whereEqualTo("type", "image");
        mainQuery.whereEqualTo("view","show");
        mainQuery.orderByDescending("createdAt");
        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> posts, ParseException e) {
                // On an error only a log line is written and whatever page is loaded stays as it
                // is.
                if (e == null) {
                    Log.d("score", "Object Ids: " + posts );
                    // htmls collects one block per post; comments collects the current post's
                    // caption and comment rows and is emptied at the end of each pass.
                    String htmls ="";
                    String comments ="";
                    String hashtag;
                    for (int i=0;i<posts.size();i++){

                        hashtag = posts.get(i).getString("hashtag");
                        final String sellerid = posts.get(i).getString("seller");
                        String currentpostid = posts.get(i).getObjectId();
                        String originalid = "";
                        // originalid is the thread root: the post's own id when it has no
                        // originalpostid, otherwise that field. Example: root A gives A; post B
                        // made from A also gives A, so an edit of either one is tied to A.
                        if(posts.get(i).getString("originalpostid")==null){
                            originalid = posts.get(i).getObjectId();
                        }else{
                            originalid = posts.get(i).getString("originalpostid");
                        }
                        Log.d("OBJECTID","OBJECTID: "+posts.get(i).getObjectId());
                        Log.d("hashtag","hastag: "+hashtag);
                        Log.d("seller","seller: "+sellerid);
                        final ParseUser user = posts.get(i).getParseUser("user");
                        // The caption row is the author's name, linking to user:<id>, followed by
                        // the hashtag text; both pass through escapeHtml so stored text cannot add
                        // markup. An empty hashtag gives no caption row at all.
                        if (!hashtag.isEmpty()){
                            hashtag = "<div><a href=\"user:"+user.getObjectId()+"\"><font style=\"color:#3f729b;font-size: 30px;\"><b>"+escapeHtml(user.get("name"))+"&nbsp;</b></font></a><font style=\"color:#000000;font-size: 30px;\">"+escapeHtml(hashtag)+"</font></div>";
                        }else{
                            hashtag="";
                        }
                        final String userobject = user.getObjectId();
                        ParseFile profilephoto = user.getParseFile("profileicon");
                        // Fallback icon URL used when the user has no profileicon file.
                        String userprofileicon = "http://snapshare.example/noicon.jpg";
                        if(profilephoto != null){
                            userprofileicon = profilephoto.getUrl();
                        }
                        List<ParseObject> usersliked = posts.get(i).getList("usersliked");
                        final String objectids = posts.get(i).getObjectId();
                        String opostcount ="";
                        // With a postobject pointer, the number shown is that object's snapcount
                        // and its link is snap:<originalpostid>; without one, the post's own
                        // snapcount links to its own id. Either way, tapping the number opens a
                        // Snaps screen for that id.
                        if(posts.get(i).getParseObject("postobject")!=null){
                            ParseObject originalpost = posts.get(i).getParseObject("postobject");
                            opostcount = String.valueOf(originalpost.getInt("snapcount"));
                            String originalpostid = posts.get(i).getString("originalpostid");
                            opostcount = "<a href=\"snap:"+originalpostid+"\"><div style=\"float:right;color:#3f729b;margin-right:20px;font-size: 60px;\">"+opostcount+" </div></a>";
                            Log.d("opostcount",opostcount);
                        }else{
                            opostcount = String.valueOf(posts.get(i).getInt("snapcount"));
                            opostcount = "<a href=\"snap:"+objectids+"\"><div style=\"float:right;color:#3f729b;margin-right:20px;font-size: 60px;\">"+opostcount+" </div></a>";
                        }
                        // Default is the unliked state: a grey outline heart linking to
                        // likeitem:<id>. The class set to the post id is how the injected
                        // JavaScript later finds this anchor. itemliked is the prefix given to the
                        // photo's own link, so tapping the photo toggles the like the same way.
                        String likebutton = "<a href=\"likeitem:"+objectids+"\" class=\""+objectids+"\" style=\"color:#cccccc\"><i class=\"fa fa-heart-o fa-5x\"></i></a>";
                        String itemliked = "likeitem:";
                        Log.d("url", "b"+objectids+"b");
                        int totallikes = 0;
                        // totallikes is the number of likers. The button switches to the red
                        // filled heart with unlike: when any liker's id equals the current user's
                        // id; e.g. likers [X, Y] with current user Y give 2 likes and the unlike
                        // state.
                        if(usersliked!=null){
                            totallikes = usersliked.size();
                            for (int a=0;a<usersliked.size();a++){
                                for (ParseObject userlikeditem : usersliked) {
                                    Log.d("itemlikeds", a + " itemliked: " + userlikeditem.getString("name"));
                                    Log.d("itemlikeds", userlikeditem.getObjectId()+":"+ParseUser.getCurrentUser().getObjectId());
                                    if (userlikeditem.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                                        likebutton = "<a href=\"unlike:"+objectids+"\" class=\""+objectids+"\" style=\"color:#fb0a2a\"><i class=\"fa fa-heart fa-5x\"></i></a>";
                                        itemliked = "unlike:";
                                        Log.d("Same", "users are same");
                                        Log.d("likebutton",likebutton);
                                    }

                                }
                            }
                        }
                        // The photo URL is used both for the lazy-loaded image and, through
                        // pictureurl, as the first field of the paint link.
                        ParseFile picture = posts.get(i).getParseFile("photo");
                        pictureurl = picture.getUrl();
                        List<ParseObject> objects = posts.get(i).getList("comment");
                        if (objects != null) {
                            // Only the first three comments are shown, followed by a link to the rest
                            for(int a=0;a<objects.size();a++){
                                if(a<3){
                                    final ParseUser commentowner = objects.get(a).getParseUser("user");
                                    String commentownerusername = commentowner.getString("name");
                                    String usercommentobjectid = commentowner.getObjectId();

                                    Log.d("profileimage","Its working");
                                    comments = comments+"<div><a href=\"user:"+usercommentobjectid+"\"><font style=\"color:#3f729b;font-size: 30px;\"><b>"+escapeHtml(commentownerusername)+"&nbsp;</b></font></a><font style=\"color:#000000;font-size: 30px;\">"+escapeHtml(objects.get(a).getString("content"))+"</font></div>";
                                    Log.d("comments", a+" comments: "+comments);

                                }else if(a==3){
                                    comments = comments+"<a style=\"color: #CCC; font-size: 40px;\" href=\"comment:"+objectids+"\">more comments</a>";
                                }
                            }
                        }

                        // The caption row goes first, then the comment rows, in one padded block.
                        comments ="<div style=\"padding:20px\">"+hashtag+comments+"</div>";
                        // One post block: a header with the lazy-loaded profile icon and escaped
                        // name, the photo, which is also a like or unlike link, an action row
                        // (like, comment, paint, snap count) and a likes row, then caption and
                        // comments. The ids image<id> and changelikes<id> are what the like
                        // scripts change. The paint link carries photo URL, root id and current id
                        // joined by commas, e.g. paint:U,A,B, which the client splits into url2.
                        htmls = htmls+"<div style=\"width:100%;padding-top: 20px;\"><div style=\"width:100%;\"><div style=\"float:left;padding-bottom: 10px;padding-left: 10px;\"><a href=\"user:"+userobject+"\"><img style=\"width:100px;height:100px;border-radius:10px\" class=\"lazy\" data-original=\""+userprofileicon+"\"></a></div><div style=\"padding-top: 40px;float: left;padding-left: 10px;color:#3f729b;font-size:50px\">"+escapeHtml(user.getString("name"))+"</div></div></div>" +
                                "<a href=\""+itemliked+objectids+"\" id=\"image"+objectids+"\"><img style=\"width:100%\" class=\"lazy\"  data-original=\""+picture.getUrl()+"\"></a>" +
                                "<div style=\"width:100%;border-bottom:1px solid #cccccc;margin-bottom: 5px;padding-bottom: 5px;\">" +likebutton+
                                "<a href=\"comment:"+objectids+"\"><i class=\"fa fa-comment-o fa-5x\" style=\"padding-left: 40px;color: #ccc;\"></i></a>" +
                                "<a href=\"paint:"+pictureurl+","+originalid+","+currentpostid+"\"><i class=\"fa fa-paint-brush fa-5x\" style=\"float:right;padding-right: 10px;color: #3f729b;\"></i></a>" +
                                opostcount+
                                "</div>" +
                                "<div style=\"width:100%\"><div id=\"totallikes"+objectids+"\" style=\"display:none\">"+totallikes+"</div><a href=\"usersliked:"+objectids+"\" style=\"color:#3f729b;\"><div style=\"color:#3f729b;font-size: 40px;padding: 15px;\"><i class=\"fa fa-heart\" style=\"float:left;margin-left: 5px;margin-right: 3px;\"></i> <div id=\"changelikes"+objectids+"\" style=\"float:left;\">"+totallikes+"</div>&nbsp;likes</div></a></div>" +
                                comments+
                                "</div>";
                        // Needed because comments is declared outside the loop; without it each
                        // post would also show the previous posts' rows.
                        comments="";
                    }
                    // Fixed bar at the foot of the screen with home, search, camera, notifications
                    // and the current user's profile. home, search and camera have no scheme, so
                    // they reach the client as URLs resolved against the base URL, which is why
                    // the client matches by substring.
                    String bottommenu = "<div style=\"width: 100%; text-align: center; position: fixed; bottom: 0px; background-color: black;padding-top: 20px;\">\n" +
                            "<a href=\"home\" style=\"color:#fff\"><div style=\"float:left;width:20%;border-bottom: 20px solid #55acee;\"><i class=\"fa fa-home fa-5x\"></i></div></a>\n" +
                            "<a href=\"search\" style=\"color:#fff\"><div style=\"float:left;width:20%;\"><i class=\"fa fa-search fa-5x\"></i></div></a>\n" +
                            "<a href=\"camera\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-camera fa-5x\"></i></div></a>\n" +
                            "<a href=\"notifications:\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-comments fa-5x\"></i></div></a>\n" +
                            "<a href=\"user:"+ ParseUser.getCurrentUser().getObjectId() + "\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-user fa-5x\"></i></div></a>\n" +
                            "</div>";
                    // The 150px spacer after the last post gives room to scroll it clear of the
                    // fixed bottom bar.
                    htmls = "<html><head>"+scripts+"<style>a:hover, a:visited, a:link, a:active{text-decoration: none;}body{-webkit-tap-highlight-color: rgba(0, 0, 0, 0);}</style></head><body style=\"margin:0;padding:0;\">"+htmls+"<div style=\"width:100%;height:150px\"></div>"+bottommenu+"</body></html>";
                    wb.loadDataWithBaseURL("file:///android_asset/", htmls, "text/html", "utf-8","");
                } else {
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });
    }
    /**
     * PNG is lossless, so the quality value 100 has no effect; the whole encoded image is held in
     * memory and returned for upload.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
    /**
     * String.valueOf turns null into the text "null"; htmlEncode escapes markup characters, e.g.
     * "a<b & c" becomes "a&lt;b &amp; c".
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
    /**
     * Opens the square camera; its result arrives in onActivityResult with REQUEST_CAMERA.
     */
    private void cameraintent() {
        Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
        startActivityForResult(startCustomCameraIntent,REQUEST_CAMERA);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, including a cancelled edit, are dropped, and super is
        // called only for OK results.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADOBE_EDITER && resultCode == RESULT_OK) {
                System.out.println("length: 2");
                Bitmap bitmap=null;
                String fileName = "YourImage.png";
                // The same file the paint handler gives the editor as its output, so the bounds
                // read below are those of the edited image.
                final String path = Environment.getExternalStorageDirectory() + "/"+fileName;
                final Uri photoUri = data.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded. They are read from the file the editor wrote at
                // path, the same path given as its output.
                options.inJustDecodeBounds = true;
                // The returned URI is turned into a file URI through its path and loaded in full
                // through the content resolver; if that fails a toast is shown and nothing is
                // uploaded.
                File file2 = new File(photoUri.getPath());
                Uri imageUri = Uri.fromFile(file2);
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(Snaps.this, "Sorry couldn't upload", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bitmap is re-encoded as PNG bytes; the ParseFile is uploaded together with
                // the post when the post is saved.
                byte[] pfArray = getBytesFromBitmap(bitmap);
                long lengthbmp = pfArray.length;
                System.out.println("length: "+lengthbmp);
                final ParseFile file = new ParseFile("resume.png",pfArray);
                // Only the bounds are decoded, to read the edited image's size
                BitmapFactory.decodeFile(path,options);
                int width = options.outWidth;
                Log.d("width: ", String.valueOf(width));
                int height = options.outHeight;
                Log.d("height: ", String.valueOf(height));
                // The new post uses a fixed hashtag "test", the current user as seller and user,
                // and type image with view show, so loadpage's filters match it. originalpostid is
                // url2[1], the root id from the paint link, so the post joins that root's thread.
                // Sizes are stored as strings.
                final ParseObject uploadphoto = new ParseObject("Instagram");
                uploadphoto.put("hashtag","test");
                uploadphoto.put("seller",ParseUser.getCurrentUser().getObjectId());
                uploadphoto.put("user",ParseUser.getCurrentUser());
                uploadphoto.put("photo", file);
                uploadphoto.put("type", "image");
                uploadphoto.put("view", "show");
                uploadphoto.put( "originalpostid", url2[1] );
                uploadphoto.put("postwidth", String.valueOf(width));
                uploadphoto.put("postheight", String.valueOf(height));
                // On success only a toast is shown; this screen stays and is not reloaded. On
                // failure this screen is finished and the feed is opened.
                uploadphoto.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if(e==null){
                            Toast.makeText(Snaps.this, "Photo Posted! ", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(Snaps.this, "Sorry couldn't upload", Toast.LENGTH_SHORT).show();
                            Intent myIntent = new Intent(Snaps.this, Feed.class);
                            finish();
                            startActivity(myIntent);
                        }
                    }
                });
            }
            if (requestCode == REQUEST_CAMERA) {
                data.getData();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_settings) {
            Log.d("Settings","Settings clicked");
            Intent myIntent = new Intent(this, Settings.class);
            startActivity(myIntent);
        }else{
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    /**
     * Background task taking params[0] as an image URL and params[1] as an Instagram object id. It
     * downloads and decodes the image on the worker thread, reads its size, then fetches the post
     * and saves postwidth and postheight as strings, in the same format onActivityResult uses. It
     * returns "Executed"; the other hooks are empty.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            Bitmap image = null;
            try {
                image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            final int width = image.getWidth();
            Log.d("width: ",String.valueOf(width));
            final int height = image.getHeight();
            Log.d("height: ",String.valueOf(height));
            final String objectid = params[1];
            Log.d("objectid: ", objectid);
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
            // Retrieve the object by id
            query.getInBackground(objectid, new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject post, ParseException e) {
                    if (e == null) {
                        // The fetch callback saves the sizes without waiting for or reporting the
                        // result.
                        post.put("postwidth", String.valueOf(width));
                        post.put("postheight", String.valueOf(height));
                        post.saveInBackground();
                    }
                }
            });
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Native side of the page's link scheme: each href built in loadpage is decoded here into an
     * action.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Log.d("url", "url: " + url);
            // The bottom-menu targets finish this screen before starting the next one, so it
            // leaves the back stack.
            if (url.toLowerCase().contains("search")) {
                Intent myIntent = new Intent(Snaps.this, Search.class);
                finish();
                startActivity(myIntent);
                Log.d("url",url);
            }
            if (url.toLowerCase().contains("notifications:")) {
                Intent myIntent = new Intent(Snaps.this, Notifications.class);
                finish();
                startActivity(myIntent);
                Log.d("url",url);
            }
            if (url.toLowerCase().contains("camera")) {
                Intent myIntent = new Intent(Snaps.this, FirstSnap.class);
                finish();
                startActivity(myIntent);
                Log.d("url",url);
            }
            if (url.toLowerCase().contains("home")) {
                Intent myIntent = new Intent(Snaps.this, Feed.class);
                finish();
                startActivity(myIntent);
                Log.d("url",url);
            }
            // The post id is stored both in default preferences under entity_guid and as the
            // objectid extra for Comments; this also catches the "more comments" link.
            if (url.toLowerCase().contains("comment")) {
                url = url.replace("comment:", "");
                PreferenceManager.getDefaultSharedPreferences(Snaps.this).edit().putString("entity_guid", url).commit();
                Intent myIntent = new Intent(Snaps.this, Comments.class);
                myIntent.putExtra("objectid", url);
                startActivity(myIntent);
                Log.d("url",url);
            }
            // Opens another Snaps on top of this one for the tapped id's thread.
            if (url.toLowerCase().contains("snap:")) {
                url = url.replace("snap:", "");
                Intent myIntent = new Intent(Snaps.this, Snaps.class);
                myIntent.putExtra("objectid", url);
                startActivity(myIntent);
                Log.d("url",url);
            }
            // paint:U,A,B becomes url2 = [U, A, B]: U is opened in the editor and A is kept for
            // the upload in onActivityResult. The editor writes a PNG of at most 5 megapixels at
            // quality 90 to YourImage.png in external storage, the path onActivityResult reads
            // back.
            if (url.toLowerCase().contains("paint:")) {
                url = url.replace("paint:", "");
                // picture url, original post id, current post id
                url2 = url.split(",");
                String fileName = "YourImage.png";
                final String path = Environment.getExternalStorageDirectory() + "/"+fileName;
                File file = new File(path);
                Uri imageUri = Uri.fromFile(file);
                Intent newIntent = new AviaryIntent.Builder(Snaps.this)
                        .setData(Uri.parse(url2[0]))
                        .withOutput(imageUri)
                        .withOutputFormat(Bitmap.CompressFormat.PNG)
                        .withOutputSize(MegaPixels.Mp5)
                        .withOutputQuality(90)
                        .build();
                startActivityForResult(newIntent,ADOBE_EDITER);

                Log.d("url",url);
            }
            // UsersLiked receives the post id only through the entity_guid preference; no extra is
            // set.
            if (url.toLowerCase().contains("usersliked:")) {
                url = url.replace("usersliked:", "");
                PreferenceManager.getDefaultSharedPreferences(Snaps.this).edit().putString("entity_guid", url).commit();
                startActivity(new Intent(Snaps.this, UsersLiked.class));
            }
            // Opens the tapped user's profile with the id as the objectid extra.
            if (url.toLowerCase().contains("user:")) {
                url = url.replace("user:", "");
                Intent myIntent = new Intent(Snaps.this, User.class);
                myIntent.putExtra("objectid", url);
                startActivity(myIntent);
                Log.d("url",url);
            }
            // The like is shown before the server answers: the heart turns red, its link and the
            // photo's link switch to unlike:, and the visible count goes up by one.
            if (url.toLowerCase().contains("likeitem")) {
                url = url.replace("likeitem:", "");
                view.loadUrl("javascript:(function(){document.getElementsByClassName('"+url+"')[0].style.color = \"#fb0a2a\";document.getElementsByClassName('"+url+"')[0].setAttribute('href', 'unlike:"+url+"');document.getElementById(\"image"+url+"\").setAttribute('href', 'unlike:"+url+"'); var likes = document.getElementById(\"changelikes"+url+"\").innerHTML; var x = parseInt(likes, 10) + 1 ;document.getElementById(\"changelikes"+url+"\").innerHTML=x;})()");
                Log.d("url", "a" + url + "a");
                final String finalUrl = url;
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("postid", url);
                params.put("user", ParseUser.getCurrentUser().getObjectId());
                // The addlike cloud function takes the post id and the current user's id. Only the
                // result string "true" counts as success; any other result, or an error, turns the
                // heart grey again, points its links back to likeitem: and takes one off the count.
                ParseCloud.callFunctionInBackground("addlike", params, new FunctionCallback<String>() {
                    @Override
                    public void done(String follow, ParseException e) {
                        if (e == null) {
                            Log.d("followingcount", follow);
                            // Only the exact result string "true" is success; anything else turns
                            // the heart back and shows an error toast.
                            if(follow.equals("true")){
                                Toast.makeText(Snaps.this, "Added Like", Toast.LENGTH_SHORT).show();
                            }else{
                                view.loadUrl("javascript:(function(){document.getElementsByClassName('"+finalUrl+"')[0].style.color = \"#cccccc\";document.getElementsByClassName('"+finalUrl+"')[0].setAttribute('href', 'likeitem:"+finalUrl+"');document.getElementById(\"image"+finalUrl+"\").setAttribute('href', 'likeitem:"+finalUrl+"');var likes = document.getElementById(\"changelikes"+finalUrl+"\").innerHTML; var x = parseInt(likes, 10)-1;document.getElementById(\"changelikes"+finalUrl+"\").innerHTML=x;})()");
                                Toast.makeText(Snaps.this, "Error adding Like", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            view.loadUrl("javascript:(function(){document.getElementsByClassName('"+finalUrl+"')[0].style.color = \"#cccccc\";document.getElementsByClassName('"+finalUrl+"')[0].setAttribute('href', 'likeitem:"+finalUrl+"');document.getElementById(\"image"+finalUrl+"\").setAttribute('href', 'likeitem:"+finalUrl+"');var likes = document.getElementById(\"changelikes"+finalUrl+"\").innerHTML; var x = parseInt(likes, 10)-1;document.getElementById(\"changelikes"+finalUrl+"\").innerHTML=x;})()");
                            Log.d("cloudcode", "2: " + e);
                        }
                    }
                });
                Log.d("url",url);
            }
            if (url.toLowerCase().contains("unlike")) {
                url = url.replace("unlike:", "");
                // The unlike is shown at once as well: grey heart, likeitem: links, and the count
                // down by one. If fetching or saving the post fails, the red heart, its unlike: links
                // and one like are put back.
                view.loadUrl("javascript:(function(){document.getElementsByClassName('" + url + "')[0].style.color = \"#cccccc\";document.getElementsByClassName('" + url + "')[0].setAttribute('href', 'likeitem:" + url + "');document.getElementById(\"image" + url + "\").setAttribute('href', 'likeitem:" + url + "'); var likes = document.getElementById(\"changelikes" + url + "\").innerHTML; var x = parseInt(likes, 10)-1;document.getElementById(\"changelikes" + url + "\").innerHTML=x;})()");
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
                final String finalUrl = url;
                // The post is fetched by id; removeAll takes every entry matching the current user
                // out of usersliked, then the post is saved.
                query.getInBackground(url, new GetCallback<ParseObject>() {
                    @Override
                    public void done(final ParseObject post, ParseException e) {
                        if (e == null) {
                            ParseUser user = ParseUser.getCurrentUser();
                            post.removeAll("usersliked", Arrays.asList(user));
                            post.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if(e==null){
                                        // Success only shows a toast; the page already shows the
                                        // unliked state.
                                        Toast.makeText(Snaps.this, "removed Like", Toast.LENGTH_SHORT).show();
                                    }else{
                                        view.loadUrl("javascript:(function(){document.getElementsByClassName('"+finalUrl+"')[0].style.color = \"#fb0a2a\";document.getElementsByClassName('"+finalUrl+"')[0].setAttribute('href', 'unlike:"+finalUrl+"');document.getElementById(\"image"+finalUrl+"\").setAttribute('href', 'unlike:"+finalUrl+"');var likes = document.getElementById(\"changelikes"+finalUrl+"\").innerHTML; var x = parseInt(likes, 10) + 1 ;document.getElementById(\"changelikes"+finalUrl+"\").innerHTML=x;})()");
                                        Toast.makeText(Snaps.this, "Error removing Like", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            view.loadUrl("javascript:(function(){document.getElementsByClassName('"+finalUrl+"')[0].style.color = \"#fb0a2a\";document.getElementsByClassName('"+finalUrl+"')[0].setAttribute('href', 'unlike:"+finalUrl+"');document.getElementById(\"image"+finalUrl+"\").setAttribute('href', 'unlike:"+finalUrl+"');var likes = document.getElementById(\"changelikes"+finalUrl+"\").innerHTML; var x = parseInt(likes, 10) + 1 ;document.getElementById(\"changelikes"+finalUrl+"\").innerHTML=x;})()");
                            Toast.makeText(Snaps.this, "Error removing Like", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                Log.d("url",url);
            }
            return true;
        }

        /**
         * Page start, page finish and resource loads need no handling here; the swipe spinner is
         * stopped by its own timer.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
}
