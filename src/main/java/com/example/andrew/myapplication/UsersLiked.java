/*
 * Shows, in a WebView, the users returned by the likes.getusers call for the stored entity_guid.
 * Each row has an avatar, a name and a Follow or UnFollow button. onCreate reads the guids and
 * token from default shared preferences, wires the native bottom buttons and queues the request.
 * getuserlikesresponse then builds the HTML and fills four index-aligned lists that
 * MyWebViewClient searches when a row is tapped. Taps on the page arrive as custom-scheme URLs;
 * the client changes the DOM at once through javascript: URLs, then sends a follow, unfollow or
 * Parse like request whose callbacks confirm or roll back that change. A camera and editor round
 * trip through onActivityResult uploads a new profile icon for the current Parse user.
 */
package com.example.andrew.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.desmond.squarecamera.CameraActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.ui.MyVolley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are shared by onCreate, the Volley listeners and the inner WebViewClient,
 * all of which run on the main thread.
 */
public class UsersLiked extends ActionBarActivity {
    /**
     * Head fragment placed before the generated rows: jQuery, lazyload, imagesLoaded and masonry
     * are loaded from the app's assets, lazyload fades images in when they come within 200 px of
     * the viewport, and each loaded img.lazy reruns masonry over .container with .item children;
     * an icon stylesheet is pulled from a CDN.
     */
    String scripts = "<script src=\"file:///android_asset/jquery.min.js\" type=\"text/javascript\"></script>" +
            "<script src=\"file:///android_asset/jquery.lazyload.min.js\" type=\"text/javascript\"></script>" +
            "<script src=\"file:///android_asset/jquery.lazyload.js\" type=\"text/javascript\"></script>" +
            "<script src=\"file:///android_asset/imagesloaded.pkgd.js\" type=\"text/javascript\"></script>" +
            "<script src=\"file:///android_asset/masonry.pkgd.js\" type=\"text/javascript\"></script>" +
            "<script>" +
            "$(document).ready(function(){" +
            "$(\"img.lazy\").lazyload({\n" +
            "    effect: 'fadeIn',\n" +
            "    effectspeed: 1000,\n" +
            "    threshold: 200\n" +
            "});\n" +
            "\n" +
            "$('img.lazy').load(function() {\n" +
            "    masonry_update();\n" +
            "});\n" +
            "\n" +
            "function masonry_update() {     \n" +
            "    var $works_list = $('.container');\n" +
            "    $works_list.imagesLoaded(function(){\n" +
            "        $works_list.masonry({\n" +
            "            itemSelector: '.item',\u3000\n" +
            "        });\n" +
            "    });\n" +
            " }});" +
            "</script>" +
            "<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/font-awesome/4.4.0/css/font-awesome.min.css\">";
    /**
     * Session values copied from shared preferences in onCreate; each is an empty string when its
     * key is absent, and each is concatenated unencoded into the request URLs.
     */
    String auth_token_string="";
    String entity_guid="";
    String user_guid="";
    /**
     * Four parallel lists, appended in the same order for every row, so index i in each describes
     * the same user; the user: link handler finds i by guid and reads the other three lists at
     * that index.
     */
    List<String> pass_user_page_icon = new ArrayList<String>();
    List<String> pass_user_page_username = new ArrayList<String>();
    List<String> pass_user_page_guid = new ArrayList<String>();
    List<String> pass_user_page_description = new ArrayList<String>();
    /**
     * Request codes that route onActivityResult: REQUEST_CAMERA for the square camera screen,
     * ADOBE_EDITER for the editor launched after it.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int ADOBE_EDITER = 1;
    String followershtml;
    private String objectid;
    ParseUser pageowner;
    int photocount;
    /**
     * Volley queue from MyVolley; assigned at the end of onCreate and fetched again before each
     * follow or unfollow request.
     */
    RequestQueue queue ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usersliked);
        // Reads the values kept under entity_guid, mhtoken and user_guid; entity_guid is sent as
        // the liked entity in the request below, and user_guid is what the profile button opens.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        entity_guid = settings.getString("entity_guid", "");
        Log.d("Http Post Responses:", "PRE sat entity_guid" + entity_guid);
        auth_token_string= settings.getString("mhtoken", "");
        // Logs only whether the token exists, never its value.
        Log.d("Http Post Responses:", "PRE sat auth_token_string" + (auth_token_string.isEmpty() ? " empty" : " present"));
        user_guid= settings.getString("user_guid", "");
        Log.d("Http Post Response:", "PRE sat user_guid" + user_guid);


        WebView wb=(WebView)findViewById(R.id.webView2);
        // JavaScript is needed both for the jQuery and masonry head scripts and for the
        // javascript: URLs that the link handler and response listeners load to flip buttons and
        // counters.
        wb.getSettings().setJavaScriptEnabled(true);
        // The page is laid out on a wide viewport and zoomed out to fit the screen, so the large
        // pixel sizes in the generated markup, such as 150 px icons and 45 to 50 px fonts, appear
        // smaller; zoom is turned off so this layout stays fixed.
        wb.getSettings().setLoadWithOverviewMode(true);
        wb.getSettings().setUseWideViewPort(true);
        wb.getSettings().setBuiltInZoomControls(false);
        wb.getSettings().setSupportZoom(false);
        // With this client installed, every tapped link goes to MyWebViewClient instead of being
        // opened by the WebView or another app.
        wb.setWebViewClient(new MyWebViewClient());
        ImageButton home_button = (ImageButton) findViewById(R.id.home_button);
        home_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // queue is assigned at the end of onCreate, and clicks can only arrive after
                // onCreate returns, so it is non-null here.
                queue.cancelAll(this);
                Intent myIntent = new Intent(UsersLiked.this, Feed.class);
                startActivity(myIntent);
            }
        });
        ImageButton search_button = (ImageButton) findViewById(R.id.search_button);
        search_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                queue.cancelAll(this);
                Intent myIntent = new Intent(UsersLiked.this, Search.class);
                startActivity(myIntent);
            }
        });
        ImageButton camera_button = (ImageButton) findViewById(R.id.camera_button);
        camera_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                queue.cancelAll(this);
                // Opens FirstSnap without finishing this screen, unlike the camera: link inside
                // the page.
                Intent myIntent = new Intent(UsersLiked.this, FirstSnap.class);
                startActivity(myIntent);
            }
        });
        ImageButton notifications_button = (ImageButton) findViewById(R.id.notifications_button);
        notifications_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                queue.cancelAll(this);
                Intent myIntent = new Intent(UsersLiked.this, Notifications.class);
                startActivity(myIntent);
            }
        });
        ImageButton profile_button = (ImageButton) findViewById(R.id.profile_button);
        profile_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                queue.cancelAll(this);

                // Points user_page_guid at the signed-in user and writes empty strings to the
                // three pass_user_page_* keys that the user: link fills from a tapped row, before
                // User starts.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("user_page_guid", user_guid);
                editor.putString("pass_user_page_username", "");
                editor.putString("pass_user_page_icon", "");
                editor.putString("pass_user_page_description", "");
                // commit writes synchronously, so the values are stored before startActivity runs.
                editor.commit();
                Intent myIntent = new Intent(UsersLiked.this, User.class);
                startActivity(myIntent);
            }
        });

        // The queue is obtained here because it needs the application context, which is not
        // available while fields are being initialised.
        queue = MyVolley.getRequestQueue(getApplicationContext());
        // GET to likes.getusers with entity_guid and the token in the query string; the listener
        // receives the WebView so it can render into it.
        StringRequest myReq = new StringRequest(Request.Method.GET,
                "https://api.example/services/api/rest/json/?method=likes.getusers&entity_guid=" + entity_guid + "&auth_token="+auth_token_string+"&api_key=YOUR_API_KEY",
                getuserlikesresponse(wb),
                errorgetuserlikesresponse());
        queue.add(myReq);
    }
    /**
     * Builds the listener that renders the list. It expects {"result": ...}, where result holds an
     * array of objects, each with owner_guid, isFriend, owner_icon, owner_username and
     * owner_description. A missing key or an unparsable body drops into the catch and shows a
     * toast, leaving the WebView unchanged; an empty array yields a page with only the head and an
     * empty body.
     */
    private Response.Listener<String> getuserlikesresponse(final WebView view) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Http Post Response:", "PRE sat" + response);
                String html="";
                try {
                    JSONObject jObject = new JSONObject(response);
                    // getString returns the text of the value even when result is an array rather
                    // than a string, and that text is parsed again as an array.
                    String result = jObject.getString("result");
                    JSONArray myJsonArray = new JSONArray(result);
                    Log.d("Http Post Response:", "PRE sat array length" + myJsonArray.length());
                    for (int i = 0; i <myJsonArray.length(); i++) {
                        JSONObject jsonobject = myJsonArray.getJSONObject(i);
                        String owner_guid = jsonobject.getString("owner_guid");
                        Log.d("Http Post Response:", "PRE sat owner_guid" + owner_guid);
                        String isFriend = jsonobject.getString("isFriend");
                        Log.d("Http Post Response:", "PRE sat isFriend" + isFriend);
                        String owner_icon = jsonobject.getString("owner_icon");
                        Log.d("Http Post Response:", "PRE sat owner_icon" + owner_icon);
                        String owner_username = jsonobject.getString("owner_username");
                        Log.d("Http Post Response:", "PRE sat owner_username" + owner_username);
                        String owner_description = jsonobject.getString("owner_description");
                        Log.d("Http Post Response:", "PRE sat owner_description" + owner_description);
                        // Appended before the row HTML, so list index i always matches the i-th
                        // row; if a later entry throws, the earlier entries stay in the lists but
                        // the page is never loaded.
                        pass_user_page_icon.add(owner_icon);
                        pass_user_page_username.add(owner_username);
                        pass_user_page_guid.add(owner_guid);
                        pass_user_page_description.add(owner_description);
                        // HTML-encoded once and reused, so quotes and angle brackets are written
                        // as entities inside the single-quoted attributes; the WebView decodes
                        // them again, so the clicked URL carries the raw guid the lists hold.
                        String guid_html = TextUtils.htmlEncode(owner_guid);
                        String icon_html = TextUtils.htmlEncode(owner_icon);
                        // Only the exact string "true" marks a friend; any other value, including
                        // "false" or "1", renders Follow. Example for guid 42 with isFriend
                        // "true": an anchor of class followlink42 with href unfollowuser:42 wraps
                        // a div with id followbutton42, class unfollow and the text UnFollow.
                        if(isFriend.equals("true"))
                        {
                            html = html+"<div style='border-bottom: 1px solid #CCC;padding: 10px;'><a href='user:"+guid_html+"'><img style='width:150px;height:150px;vertical-align:middle' src='"+icon_html+"'></a>" +
                                    "<span style='font-size: 45px;padding-left: 27px;'>"+TextUtils.htmlEncode(owner_username)+"</span><a class='followlink"+guid_html+"' style='text-decoration: none;' href='unfollowuser:"+guid_html+"'><div id='followbutton"+guid_html+"' " +
                                    "class='unfollow' style='font-size: 50px;margin: 45px;float:right'>UnFollow</div></a></div>";
                        }
                        else
                        {
                            html = html+"<div style='border-bottom: 1px solid #CCC;padding: 10px;'><a href='user:"+guid_html+"'><img style='width:150px;height:150px;vertical-align:middle' src='"+icon_html+"'></a>" +
                                    "<span style='font-size: 45px;padding-left: 27px;'>"+TextUtils.htmlEncode(owner_username)+"</span><a class='followlink"+guid_html+"' style='text-decoration: none;' href='followuser:"+guid_html+"'><div id='followbutton"+guid_html+"' " +
                                    "class='follow' style='font-size: 50px;margin: 45px;float:right'>Follow</div></a></div>";
                        }}
                    // CSS for the two button states; the scripts in MyWebViewClient and the
                    // response listeners restyle a button by swapping its class between follow and
                    // unfollow.
                    String style ="<style>\n"+
                            ".follow{\n" +
                            "border: 1px solid rgb(85, 172, 238);\n" +
                            "border-radius: 5px;\n" +
                            "padding: 3px;\n" +
                            "text-align: center;\n" +
                            "color: #55ACEE;\n" +
                            "display: inline-block;\t\n" +
                            "}\n"+
                            ".unfollow{\n" +
                            "    border: 1px solid #fff;\n" +
                            "    border-radius: 5px;\n" +
                            "    padding: 3px;\n" +
                            "    text-align: center;\n" +
                            "    display: inline-block;\n" +
                            "    color: #fff;\n" +
                            "    background-color: #7AB008;\t\n" +
                            "}\n" +
                            "</style>";
                    String s = "<div style=\"width: 100%; text-align: center; position: fixed; bottom: 0px; background-color: black;padding-top: 20px;\">\n" +
                            "<a href=\"home\" style=\"color:#fff\"><div style=\"float:left;width:20%;border-bottom: 20px solid #55acee;\"><i class=\"fa fa-home fa-5x\"></i></div></a>\n" +
                            "<a href=\"search\" style=\"color:#fff\"><div style=\"float:left;width:20%;\"><i class=\"fa fa-search fa-5x\"></i></div></a>\n" +
                            "<a href=\"camera\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-camera fa-5x\"></i></div></a>\n" +
                            "<a href=\"notifications:\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-comments fa-5x\"></i></div></a>\n" +

                            "<a href=\"user:"+entity_guid+"\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-user fa-5x\"></i></div></a>\n" +
                            "</div>";
                    // Assembles the document from the head scripts, the button CSS, a rule that
                    // removes body margins and the tap highlight, and the rows.
                    String fhtmls = "<html><head>" + scripts + style + "<style>body{-webkit-tap-highlight-color: rgba(0, 0, 0, 0);margin:0;padding:0;}</style></head><body>" + html + "</body></html>";
                    view.loadDataWithBaseURL("file:///android_asset/", fhtmls, "text/html", "utf-8", "");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // The toast is the only sign of a malformed response; the lists may already
                    // hold some entries at this point.
                    Toast.makeText(UsersLiked.this, "Sorry couldn't load", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    /**
     * Request failures are only logged; the WebView stays blank and no message is shown.
     */
    private Response.ErrorListener errorgetuserlikesresponse() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:", "PRE sat" + error);
            }
        };
    }
    /**
     * Encodes the whole bitmap as PNG into memory; the quality argument has no effect because PNG
     * is lossless.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Resolves a content URI to the file path stored in the MediaStore DATA column of the first
     * row; managedQuery ties the cursor's lifetime to this activity.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * Second and final steps of the profile icon flow: the camera result arrives under
     * REQUEST_CAMERA and the editor result under ADOBE_EDITER. Both branches use the same
     * YourImage.png path on external storage, so the editor's output is the image that is
     * uploaded. Other codes and cancelled results only reach super.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == ADOBE_EDITER && resultCode == RESULT_OK) {
            System.out.println("length: 2");
            Bitmap photo = null;
            String fileName = "YourImage.png";
            // Must match the output path given to the editor in the REQUEST_CAMERA branch,
            // otherwise the bitmap read here is not the edited image.
            String completePath = Environment.getExternalStorageDirectory() + "/"+fileName;
            File file2 = new File(completePath);
            Uri imageUri = Uri.fromFile(file2);
            try {
                photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
            } catch (IOException e1) {
                e1.printStackTrace();
                Toast.makeText(UsersLiked.this, "Sorry couldn't upload", Toast.LENGTH_SHORT).show();
                // Returns on a read failure, so no upload is attempted with a null bitmap.
                return;
            }

            byte[] pfArray = getBytesFromBitmap(photo);
            // The byte count is only logged; no size limit is checked before the upload.
            long lengthbmp = pfArray.length;
            System.out.println("length: " + lengthbmp);
            ParseFile file = new ParseFile("resume.png", pfArray);
            final ParseUser user = ParseUser.getCurrentUser();
            // Stores the file on the current user under profileicon; saveInBackground uploads it
            // along with the user.
            user.put("profileicon",file);
            // Success and failure both finish this activity and open User with the objectid extra;
            // a failure only adds a toast.
            user.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    if (e == null) {
                        Intent myIntent = new Intent(UsersLiked.this, User.class);
                        myIntent.putExtra("objectid",objectid);
                        finish();
                        startActivity(myIntent);
                    } else {
                        Toast.makeText(UsersLiked.this, "Sorry couldn't upload", Toast.LENGTH_SHORT).show();
                        Intent myIntent = new Intent(UsersLiked.this, User.class);
                        myIntent.putExtra("objectid",objectid);
                        finish();
                        startActivity(myIntent);
                    }
                }
            });

        }
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            System.out.println("length: OK");
            // The camera screen's result Intent carries the URI of the captured photo, which
            // becomes the editor's input.
            Uri fullPhotoUri = data.getData();
            String fileName = "YourImage.png";
            String completePath = Environment.getExternalStorageDirectory() + "/"+fileName;
            File file = new File(completePath);
            Uri imageUri = Uri.fromFile(file);
            // Sends the photo to the editor, which writes a 5 MP PNG at quality 90 to the fixed
            // external path; its result returns under ADOBE_EDITER.
            Intent newIntent = new AviaryIntent.Builder(this)
                    .setData(fullPhotoUri)
                    .withOutput(imageUri)
                    .withOutputFormat(Bitmap.CompressFormat.PNG)
                    .withOutputSize(MegaPixels.Mp5)
                    .withOutputQuality(90)
                    .build();


            startActivityForResult(newIntent, ADOBE_EDITER);

        }
        // Passed on for every code, so base class handling still sees each result.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Each branch tests the lowercased URL with contains and then strips its own prefix from url,
     * so later branches see the stripped value. Order matters: unfollowuser:42 contains both
     * "unfollow" and "followuser", but the first branch reduces it to 42, so the follow branch no
     * longer matches. The user: branch comes after the follow branches because "followuser:" also
     * contains "user:".
     */
    class MyWebViewClient extends WebViewClient {
        // Handles the custom link schemes (followuser:, unfollow:, user:, likeitem:, ...) of the generated page
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Log.d("cloudcode", "here: ");
            Log.d("url","url: "+url);
            // Matches both unfollowuser: from the rendered rows and unfollow: written by the
            // scripts after a follow; both prefixes are removed, so either form leaves 42.
            if(url.toLowerCase().contains("unfollow")){
                url = url.replace("unfollowuser:", "");
                // The guid is run through Followers.jsEscape before it is spliced into the quoted
                // strings of the script below and into the request URL.
                url = Followers.jsEscape(url.replace("unfollow:", ""));
                Log.d("unfollow",url);
                // Optimistic change before the server answers: the button reads Follow, its class
                // becomes follow, and its link becomes followuser:42. unfollowuserresponse or
                // errorunfollowuserresponse later confirms or restores this.
                view.loadUrl("javascript:(function(){" +
                        "document.getElementById(\"followbutton" + url + "\").innerHTML=\"Follow\";" +
                        "document.getElementById(\"followbutton" + url + "\").className = \"\";" +
                        "document.getElementById(\"followbutton" + url + "\").className = \"follow" + url + " follow\";" +
                        "document.getElementsByClassName('followlink" + url + "')[0].setAttribute('href', 'followuser:" + url + "');" +
                        "})()");

                queue = MyVolley.getRequestQueue(getApplicationContext());

                // POST to user.friend.remove with the guid and token in the URL and no body
                // parameters; the error listener keeps the guid so it can restore the button even
                // without a response body.
                StringRequest myReq = new StringRequest(Request.Method.POST,
                        "https://api.example/services/api/rest/json/?method=user.friend.remove&friend_guid="+url+"&auth_token="+auth_token_string+"&api_key=YOUR_API_KEY",
                        unfollowuserresponse(view),
                        errorunfollowuserresponse(view,url)){

                };
                queue.add(myReq);
                Log.d("url",url);
            }
            // After a follow tap the link is rewritten to unfollow:42 rather than unfollowuser:42,
            // and the first branch handles that form too.
            if(url.toLowerCase().contains("followuser")){

                url = Followers.jsEscape(url.replace("followuser:", ""));
                Log.d("followuser",url);

                // Optimistically shows Unfollow with class unfollow before the friend.add call
                // answers.
                view.loadUrl("javascript:(function(){" +
                        "document.getElementById(\"followbutton" + url + "\").innerHTML=\"Unfollow\";" +
                        "document.getElementById(\"followbutton" + url + "\").className = \"\";" +
                        "document.getElementById(\"followbutton" + url + "\").className = \"unfollow" + url + " unfollow\";" +
                        "document.getElementsByClassName('followlink" + url + "')[0].setAttribute('href', 'unfollow:" + url + "');" +
                        "})()");

                queue = MyVolley.getRequestQueue(getApplicationContext());

                // Same request shape as the unfollow branch, but calls user.friend.add; its
                // listeners roll back to Follow.
                StringRequest myReq = new StringRequest(Request.Method.POST,
                        "https://api.example/services/api/rest/json/?method=user.friend.add&friend_guid="+url+"&auth_token="+auth_token_string+"&api_key=YOUR_API_KEY",
                        followuserresponse(view),
                        errorfollowuserresponse(view,url)){

                };
                queue.add(myReq);
                Log.d("url",url);
            }
            if(url.toLowerCase().contains("user:")){
                url = url.replace("user:", "");
                // Linear search of the parallel lists by guid. The first match wins, and setting i
                // to the list size ends the loop after one launch; a guid not in the lists opens
                // nothing.
                for (int i = 0; i<pass_user_page_guid.size(); i++) {
                    String check_guid = pass_user_page_guid.get(i);
                    if (check_guid.equals(url)){
                        Log.d("url","pass_user_page_username"+pass_user_page_username.get(i));
                        Log.d("url","pass_user_page_guid"+pass_user_page_guid.get(i));
                        Log.d("url","pass_user_page_icon"+pass_user_page_icon.get(i));

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        // Copies the matched row's guid, username, icon and description into the shared keys
        // before User starts; commit writes them synchronously.
        editor.putString("user_page_guid", pass_user_page_guid.get(i));
        editor.putString("pass_user_page_username", pass_user_page_username.get(i));
        editor.putString("pass_user_page_icon", pass_user_page_icon.get(i));
        editor.putString("pass_user_page_description", pass_user_page_description.get(i));
        editor.commit();


                        Intent myIntent = new Intent(UsersLiked.this, User.class);
                        i=pass_user_page_guid.size();
                        startActivity(myIntent);
                    }
                }

                Log.d("url",url);
            }
            if(url.toLowerCase().contains("home")){
                // Opens Feed with the URL, minus any user: prefix, as the objectid extra.
                url = url.replace("user:", "");
                Intent myIntent = new Intent(UsersLiked.this, Feed.class);
                myIntent.putExtra("objectid",url);
                startActivity(myIntent);
                Log.d("url",url);
            }
            if(url.toLowerCase().contains("camera")){

                Intent myIntent = new Intent(UsersLiked.this, FirstSnap.class);
                // Finishing before startActivity removes this screen from the back stack, unlike
                // the other navigation branches.
                UsersLiked.this.finish();
                startActivity(myIntent);
                Log.d("url",url);
            }
            if(url.toLowerCase().contains("pageowner")){
                Log.d("url",url);
                // Starts the square camera for the profile icon flow that continues in
                // onActivityResult.
                Intent startCustomCameraIntent = new Intent(UsersLiked.this, CameraActivity.class);
                startActivityForResult(startCustomCameraIntent, REQUEST_CAMERA);
                Log.d("url",url);
            }
            if(url.toLowerCase().contains("objectid:")){
                url = url.replace("objectid:", "");
                // Opens Snaps with the text after objectid: as the objectid extra.
                Intent myIntent = new Intent(UsersLiked.this, Snaps.class);
                myIntent.putExtra("objectid",url);
                startActivity(myIntent);
                Log.d("url",url);
            }
            if(url.toLowerCase().contains("likeitem")){
                url = url.replace("likeitem:", "");
                // Optimistic like for the Parse object whose id follows likeitem:. The script
                // colours the element whose class is that id red, relinks it and the image{id}
                // element to unlike:, and adds one to the number in changelikes{id}; for example,
                // 7 becomes 8.
                view.loadUrl("javascript:(function(){" +
                        "document.getElementsByClassName('" + url + "')[0].style.color = \"#fb0a2a\";" +
                        "document.getElementsByClassName('" + url + "')[0].setAttribute('href', 'unlike:" + url + "');" +
                        "document.getElementById(\"image"+ url + "\").setAttribute('href', 'unlike:" + url + "');" +
                        " var likes = document.getElementById(\"changelikes" + url + "\").innerHTML; var x = parseInt(likes, 10) + 1 ;" +
                        "document.getElementById(\"changelikes" + url + "\").innerHTML=x;" +
                        "})()");
                Log.d("url","a"+url+"a");
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
                // Copied into a final local so that the nested callbacks can use it to build the
                // rollback script.
                final String finalUrl1 = url;

                // Fetches the Instagram object by id and adds the current user to usersliked with
                // addUnique, so a repeated like leaves a single entry. A failed save turns the
                // element grey, relinks it to likeitem:, takes one off the count (8 back to 7) and
                // shows a toast.
                query.getInBackground(url, new GetCallback<ParseObject>() {
                    public void done(ParseObject post, ParseException e) {
                        if (e == null) {
                            ParseUser user = ParseUser.getCurrentUser();
                            post.addUnique("usersliked",user);
                            post.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Toast.makeText(UsersLiked.this, "Added Like", Toast.LENGTH_SHORT).show();
                                    } else {
                                        view.loadUrl("javascript:(function(){" +
                                                "document.getElementsByClassName('" + finalUrl1 + "')[0].style.color = \"#cccccc\";" +
                                                "document.getElementsByClassName('" + finalUrl1 + "')[0].setAttribute('href', 'likeitem:" + finalUrl1 + "');" +

                                                "var likes = document.getElementById(\"changelikes"+finalUrl1+"\").innerHTML; var x = parseInt(likes, 10)-1;" +
                                                "document.getElementById(\"changelikes"+finalUrl1+"\").innerHTML=x;" +
                                                "})()");

                                        Toast.makeText(UsersLiked.this, "Error adding Like", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
                Log.d("url",url);
            }
            if(url.toLowerCase().contains("unlike")){
                url = url.replace("unlike:", "");
                // Mirror of the like branch: the element turns grey, its links go back to
                // likeitem:, and the count drops by one before the server is asked.
                view.loadUrl("javascript:(function(){" +
                        "document.getElementsByClassName('" + url + "')[0].style.color = \"#cccccc\";" +
                        "document.getElementsByClassName('" + url + "')[0].setAttribute('href', 'likeitem:" + url + "');" +
                        "document.getElementById(\"image"+ url + "\").setAttribute('href', 'likeitem:" + url + "');" +
                        " var likes = document.getElementById(\"changelikes" + url + "\").innerHTML; var x = parseInt(likes, 10)-1;" +
                        "document.getElementById(\"changelikes" + url + "\").innerHTML=x;" +
                        "})()");

                ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
                final String finalUrl = url;
                query.getInBackground(url, new GetCallback<ParseObject>() {
                    public void done(ParseObject post, ParseException e) {
                        if (e == null) {
                            ParseUser user = ParseUser.getCurrentUser();
                            // removeAll deletes every occurrence of the current user from
                            // usersliked; a failed save turns the element red again and adds one
                            // back to the count.
                            post.removeAll("usersliked", Arrays.asList(user));
                            post.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Toast.makeText(UsersLiked.this, "removed Like", Toast.LENGTH_SHORT).show();
                                    } else {
                                        view.loadUrl("javascript:(function(){" +
                                                "document.getElementsByClassName('" + finalUrl + "')[0].style.color = \"#fb0a2a\";" +
                                                "document.getElementsByClassName('" + finalUrl + "')[0].setAttribute('href', 'unlike:" + finalUrl + "');" +

                                                "var likes = document.getElementById(\"changelikes" + finalUrl + "\").innerHTML; var x = parseInt(likes, 10) + 1 ;" +
                                                "document.getElementById(\"changelikes" + finalUrl + "\").innerHTML=x;" +
                                                "})()");

                                        Toast.makeText(UsersLiked.this, "Error removing Like", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
                Log.d("url",url);
            }
            // Returning true for every URL means the WebView never navigates by itself; URLs that
            // match no branch are dropped.
            return  true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
    /**
     * Handles the friend.add reply, expected as {"result":{"friend_guid":..., "success":...}}. The
     * guid is taken from the reply rather than from the click, so the button that changes is the
     * one the server names. success "true" keeps the Unfollow state; any other value restores
     * Follow with a followuser: link. An unparsable body is only logged and leaves the optimistic
     * state in place.
     */
    private Response.Listener<String> followuserresponse(final WebView view) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Http Post Response:", "PRE sat follow" + response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    JSONObject result = jObject.getJSONObject("result");
                    // Run through Followers.jsEscape because the value is spliced into the quoted
                    // strings of the javascript: URL.
                    String friend_guid = Followers.jsEscape(result.getString("friend_guid"));
                    String success = result.getString("success");
                    Log.d("Http Post Response:", "PRE sat friend_guid" + friend_guid);
                    if(success.equals("true"))
                    {
                        view.loadUrl("javascript:(function(){" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").innerHTML=\"Unfollow\";document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"unfollow" + friend_guid + " unfollow\";" +
                                "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'unfollow:" + friend_guid + "');" +
                                "})()");
                    }
                    else {
                        view.loadUrl("javascript:(function(){" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").innerHTML=\"Follow\";document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"follow" + friend_guid + " follow\";" +
                                "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'followuser:" + friend_guid + "');" +
                                "})()");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }
    /**
     * Handles network or HTTP failures: with no body to read, it uses the guid captured when the
     * request was built to put the button back to Follow.
     */
    private Response.ErrorListener errorfollowuserresponse(final WebView view, final String friend_guid) {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:", "PRE sat" + error);
                Log.d("Http Post Response:", "PRE sat friend_guid" + friend_guid);
                view.loadUrl("javascript:(function(){" +
                        "document.getElementById(\"followbutton" + friend_guid + "\").innerHTML=\"Follow\";document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                        "document.getElementById(\"followbutton" + friend_guid + "\").className = \"follow" + friend_guid + " follow\";" +
                        "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'followuser:" + friend_guid + "');" +
                        "})()");

            }
        };
    }
    /**
     * Counterpart for friend.remove: success "true" keeps Follow, and any other value puts
     * Unfollow back with an unfollow: link.
     */
    private Response.Listener<String> unfollowuserresponse(final WebView view) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Http Post Response:", "PRE sat follow" + response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    JSONObject result = jObject.getJSONObject("result");
                    String friend_guid = Followers.jsEscape(result.getString("friend_guid"));
                    String success = result.getString("success");
                    Log.d("Http Post Response:", "PRE sat friend_guid" + friend_guid);
                    if(success.equals("true"))
                    {
                        view.loadUrl("javascript:(function(){" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").innerHTML=\"Follow\";document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"follow" + friend_guid + " follow\";" +
                                "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'followuser:" + friend_guid + "');" +
                                "})()");
                    }
                    else {
                        view.loadUrl("javascript:(function(){" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").innerHTML=\"Unfollow\";document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"unfollow" + friend_guid + " unfollow\";" +
                                "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'unfollow:" + friend_guid + "');" +
                                "})()");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }
    /**
     * On failure, restores the Unfollow state using the guid captured at request time, so a later
     * tap sends the unfollow request again.
     */
    private Response.ErrorListener errorunfollowuserresponse(final WebView view, final String friend_guid) {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:", "PRE sat" + error);
                Log.d("Http Post Response:", "PRE sat friend_guid" + friend_guid);
                view.loadUrl("javascript:(function(){" +
                        "document.getElementById(\"followbutton" + friend_guid + "\").innerHTML=\"Unfollow\";document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                        "document.getElementById(\"followbutton" + friend_guid + "\").className = \"unfollow" + friend_guid + " unfollow\";" +
                        "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'unfollow:" + friend_guid + "');" +
                        "})()");

            }
        };
    }
}
