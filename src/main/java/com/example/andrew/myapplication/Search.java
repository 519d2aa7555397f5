/*
 * Shows a member search screen: each edit of the search box sends a members.search_members request
 * through a shared Volley queue, and each JSON reply becomes an HTML list of users with Follow or
 * UnFollow buttons loaded into a WebView. Taps inside that page never navigate on their own;
 * MyWebViewClient reads the link scheme (followuser:, unfollow:, user:, likeitem:, unlike: and
 * others) and then posts a friend add or remove request, opens another screen, or updates a Parse
 * object. Follow and like taps change the page at once through injected JavaScript, and the
 * response or error callbacks later confirm or undo that change. The auth token and own guid are
 * read from default shared preferences in onCreate and reused by every later request, while the
 * four pass_user_page lists keep each listed user's data so a tapped row can be handed to the User
 * screen. A separate chain runs the camera, an image editor and a Parse upload of the result as
 * the current user's profile icon through onActivityResult.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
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
 * Activity state is shared between the Volley callbacks, the WebView client and onActivityResult;
 * all of them run their UI work through the single WebView found in onCreate.
 */
public class Search extends ActionBarActivity {
    /**
     * Request code for the image editor result; it must stay different from REQUEST_CAMERA (0)
     * because onActivityResult tells the two results apart only by this number.
     */
    private final static int ADOBE_EDITER=1;
    /**
     * Head markup placed before every rendered result page: script tags loading jQuery, lazyload,
     * imagesLoaded and Masonry from the app assets, a ready handler that fades in img.lazy images
     * and re-runs a Masonry layout on .container once the images have loaded, plus an icon font
     * stylesheet.
     */
    String scripts = "<script src=\"file:///android_asset/jquery.min.js\" type=\"text/javascript\"></script>" +
            "<script src=\"file:///android_asset/jquery.lazyload.min.js\" type=\"text/javascript\"></script>" +
            "<script src=\"file:///android_asset/jquery.lazyload.js\" type=\"text/javascript\"></script>" +
            "<script src=\"file:///android_asset/imagesloaded.pkgd.js\" type=\"text/javascript\"></script>" +
            "<script src=\"file:///android_asset/masonry.pkgd.js\" type=\"text/javascript\"></script>" +
            "<script>$(document).ready(function(){" +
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
            " }" +
            "});</script>" +
            "<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/font-awesome/4.4.0/css/font-awesome.min.css\">";
    String followershtml;
    private static final int REQUEST_CAMERA=0;
    private String objectid;
    ParseUser pageowner;
    RequestQueue queue;
    StringRequest myReq;
    /**
     * Empty until onCreate reads it from preferences; every request URL built here appends it as
     * auth_token, so it must be loaded before the first request is queued.
     */
    String auth_token_string = "";
    String entity_guid = "";
    String user_guid = "";
    int photocount;
    /**
     * Four parallel lists filled by the search response: index i in each one refers to the same
     * listed user, so they must always be appended together and in the same order.
     */
    List<String> pass_user_page_icon = new ArrayList<String>();
    List<String> pass_user_page_username = new ArrayList<String>();
    List<String> pass_user_page_guid = new ArrayList<String>();
    List<String> pass_user_page_description = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchpage);
        //get auth token and user guid
        SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // entity_guid and user_guid both read the same "user_guid" preference, so they always hold
        // the same value; entity_guid is used in the page footer link and user_guid by the profile
        // button.
        entity_guid = settings2.getString("user_guid", "");
        Log.d("Http Post Responses:", "PRE sat entity_guid" + entity_guid);
        auth_token_string = settings2.getString("mhtoken", "");
        Log.d("Http Post Responses:", "PRE sat auth_token_string loaded");
        user_guid = settings2.getString("user_guid", "");
        Log.d("Http Post Response:", "PRE sat user_guid" + user_guid);
        WebView wb = (WebView) findViewById(R.id.webView2);
        // JavaScript must be on because both the head scripts and every later
        // view.loadUrl("javascript:...") update of follow buttons and like counters depend on it.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setLoadWithOverviewMode(true);
        wb.getSettings().setUseWideViewPort(true);
        wb.getSettings().setBuiltInZoomControls(false);
        wb.getSettings().setSupportZoom(false);

        // Installing the custom client means link taps in the rendered list reach
        // shouldOverrideUrlLoading instead of loading as pages.
        wb.setWebViewClient(new MyWebViewClient());
        ImageButton home_button = (ImageButton) findViewById(R.id.home_button);
        home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any queued requests in the shared queue tagged with this click listener
                // before leaving for the feed screen.
                queue.cancelAll(this);
                Intent myIntent = new Intent(Search.this, Feed.class);
                startActivity(myIntent);

            }
        });
        ImageButton search_button = (ImageButton) findViewById(R.id.search_button);
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue.cancelAll(this);
                Intent myIntent = new Intent(Search.this, Search.class);
                startActivity(myIntent);
            }
        });
        ImageButton camera_button = (ImageButton) findViewById(R.id.camera_button);
        camera_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue.cancelAll(this);
                Intent myIntent = new Intent(Search.this, FirstSnap.class);
                startActivity(myIntent);

            }
        });
        ImageButton notifications_button = (ImageButton) findViewById(R.id.notifications_button);
        notifications_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue.cancelAll(this);
                Intent myIntent = new Intent(Search.this, Notifications.class);
                startActivity(myIntent);
            }
        });
        ImageButton profile_button = (ImageButton) findViewById(R.id.profile_button);
        profile_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue.cancelAll(this);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                // Opening your own profile writes the user's own guid and blank username, icon and
                // description under the same keys that a tapped search row fills with another
                // user's data.
                editor.putString("user_page_guid", user_guid);
                editor.putString("pass_user_page_username","");
                editor.putString("pass_user_page_icon","");
                editor.putString("pass_user_page_description","");
                editor.commit();
                Intent myIntent = new Intent(Search.this, User.class);
                startActivity(myIntent);
            }
        });
        final EditText search_box = (EditText) findViewById(R.id.search);
        // The queue is assigned here, after the button listeners are set, but those listeners only
        // read it when clicked, by which time it is set.
        queue = MyVolley.getRequestQueue(getApplicationContext());
        // First load with an empty search_str so the screen is filled before anything is typed;
        // this request has no tag, unlike the ones made by the text watcher.
        myReq = new StringRequest(Request.Method.GET,
                "https://api.example/services/api/rest/json/?method=members.search_members&search_str=" +
                        "&auth_token=" + auth_token_string +
                        "&api_key=YOUR_API_KEY",
                getsearchresponse(wb),
                errorgetsearchresponse());

        queue.add(myReq);
        // Sends a new search after every change to the text, so typing "ann" produces three
        // requests, for "a", "an" and "ann".
        search_box.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Cancels earlier requests tagged with this watcher, so a reply for an older,
                // shorter query that is still queued does not overwrite the list for the newer
                // text.
                queue.cancelAll(this);
                String search_value = search_box.getText().toString();
                // Uri.encode percent-encodes the typed text so spaces and characters such as &
                // cannot split the query string; "a b" is sent as "a%20b".
                myReq = new StringRequest(Request.Method.GET,
                        "https://api.example/services/api/rest/json/?method=members.search_members&search_str=" + Uri.encode(search_value) +
                                "&auth_token=" + auth_token_string +
                                "&api_key=YOUR_API_KEY",
                        getsearchresponse(wb),
                        errorgetsearchresponse());
                // The tag is the watcher itself, which is what the cancelAll call above matches on
                // the next keystroke.
                myReq.setTag(this);

                queue.add(myReq);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


        });
    }

    /**
     * Builds the listener that turns one search reply into the full HTML page; the WebView is
     * captured so each reply replaces the page in that same view.
     */
    private Response.Listener<String> getsearchresponse(final WebView view) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Http Post Response:", "PRE sat" + response);
                String html = "";//set blank html
                try {
                    // Expects a reply shaped like {"result":{"entities":[...]}}; any missing key
                    // or wrong type throws JSONException and the whole page update is skipped,
                    // leaving the previous list on screen.
                    JSONObject mhresult = new JSONObject(response);//initialize json object
                    JSONObject result = mhresult.getJSONObject("result");//go to result
                    // The entities value is read as a string and parsed again into a JSONArray, so
                    // it is accepted whether the server sends it as a real array or as JSON text.
                    String entities = result.getString("entities");//get entities data
                    JSONArray entities_array = new JSONArray(entities);//initialize json object
                    Log.d("Http Post Response:", "PRE sat array length" + entities_array.length());
                    //for loop through
                    for (int i = 0; i < entities_array.length(); i++) {
                        JSONObject row = entities_array.getJSONObject(i);//get current row
                        String owner_guid = row.getString("guid");//get users guid
                        Log.d("Http Post Response:", "PRE sat owner_guid" + owner_guid);
                        String isFriend = row.getString("isFriend");//get users friend status
                        Log.d("Http Post Response:", "PRE sat isFriend" + isFriend);
                        JSONObject icon_array = row.getJSONObject("icon_urls");//get profile icon
                        String owner_icon = icon_array.getString("medium");//get medium size profile icon
                        Log.d("Http Post Response:", "PRE sat owner_icon" + owner_icon);
                        String owner_username = row.getString("username");//get username
                        Log.d("Http Post Response:", "PRE sat owner_username" + owner_username);
                        JSONObject profile_data = row.getJSONObject("profile_fields");//get profile data
                        String owner_description = profile_data.getString("description");//get profile description
                        Log.d("Http Post Response:", "PRE sat owner_description" + owner_description);
                        //add data to revelant lists
                        pass_user_page_icon.add(owner_icon);
                        pass_user_page_username.add(owner_username);
                        pass_user_page_guid.add(owner_guid);
                        pass_user_page_description.add(owner_description);

                        //add users data to html, check if friends have follow or unfollow button
                        String guid_html = TextUtils.htmlEncode(owner_guid);
                        String icon_html = TextUtils.htmlEncode(owner_icon);
                        // isFriend is compared as text, so only the exact string "true" gives the
                        // UnFollow button; "True", "1" or "false" all give Follow.
                        if (isFriend.equals("true")) {

                            // The followbutton and followlink ids and classes are built from the
                            // guid so the follow handlers can find this row's button again; a guid
                            // of 42 gives id followbutton42 and class followlink42.
                            html = html + "<div style='border-bottom: 1px solid #CCC;padding: 10px;'><a href='user:" + guid_html + "'><img style='width:150px;height:150px;vertical-align:middle' src='" + icon_html + "'></a><span style='font-size: 45px;padding-left: 27px;'>" + TextUtils.htmlEncode(owner_username) + "</span><a class='followlink" + guid_html + "' style='text-decoration: none;' href='unfollowuser:" + guid_html + "'>" +
                                    "<div id='followbutton" + guid_html + "' class='unfollow' style='font-size: 50px;margin: 45px;float:right'>UnFollow</div></a></div>";

                        } else {
                            html = html + "<div style='border-bottom: 1px solid #CCC;padding: 10px;'><a href='user:" + guid_html + "'><img style='width:150px;height:150px;vertical-align:middle' src='" + icon_html + "'></a><span style='font-size: 45px;padding-left: 27px;'>" + TextUtils.htmlEncode(owner_username) + "</span><a class='followlink" + guid_html + "' style='text-decoration: none;' href='followuser:" + guid_html + "'>" +
                                    "<div id='followbutton" + guid_html + "' class='follow' style='font-size: 50px;margin: 45px;float:right'>Follow</div></a></div>";
                        }
                    }
                    // Styles for the two button states: .follow is an outlined blue button and
                    // .unfollow a filled green one; the injected JavaScript switches a button
                    // between them by changing its className.
                    String style = "<style>\n" +
                            ".follow{\n" +
                            "border: 1px solid rgb(85, 172, 238);\n" +
                            "border-radius: 5px;\n" +
                            "padding: 3px;\n" +
                            "text-align: center;\n" +
                            "color: #55ACEE;\n" +
                            "display: inline-block;\t\n" +
                            "}\n" +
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
                    // Fixed bottom navigation bar whose links use the home, search, camera,
                    // notifications: and user: schemes that MyWebViewClient reacts to; the user:
                    // link points at the user's own entity_guid.
                    String s = "<div style=\"width: 100%; text-align: center; position: fixed; bottom: 0px; background-color: black;padding-top: 20px;\">\n" +
                            "<a href=\"home\" style=\"color:#fff\"><div style=\"float:left;width:20%;border-bottom: 20px solid #55acee;\"><i class=\"fa fa-home fa-5x\"></i></div></a>\n" +
                            "<a href=\"search\" style=\"color:#fff\"><div style=\"float:left;width:20%;\"><i class=\"fa fa-search fa-5x\"></i></div></a>\n" +
                            "<a href=\"camera\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-camera fa-5x\"></i></div></a>\n" +
                            "<a href=\"notifications:\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-comments fa-5x\"></i></div></a>\n" +
                            "<a href=\"user:" + entity_guid + "\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-user fa-5x\"></i></div></a>\n" +
                            "</div>";
                    // The page is the assets scripts, the button styles and a body reset followed
                    // by the rows built above; with zero entities the body is empty and the old
                    // list is cleared.
                    String fhtmls = "<html><head>" + scripts + style + "<style>body{-webkit-tap-highlight-color: rgba(0, 0, 0, 0);margin:0;padding:0;}</style></head><body>" + html + "</body></html>";
                    // Relative links in the page resolve against the app's asset folder; the empty
                    // last argument is the history URL, which is not needed because links never
                    // navigate.
                    view.loadDataWithBaseURL("file:///android_asset/", fhtmls, "text/html", "utf-8", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Search failures, such as network errors or HTTP error codes, are only logged and the current
     * list stays as it is.
     */
    private Response.ErrorListener errorgetsearchresponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:",
                        "PRE sat" + error);

            }
        };
    }
                /**
                 * Turns a bitmap into PNG bytes in memory; PNG is lossless, so the quality value
                 * of 100 has no effect on the output.
                 */
                public byte[] getBytesFromBitmap(Bitmap bitmap) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    return stream.toByteArray();
                }
                /**
                 * Resolves a content Uri to a file path by reading the MediaStore DATA column of
                 * the first row; it expects the Uri to return at least one row.
                 */
                public String getPath(Uri uri) {
                    String[] projection = { MediaStore.Images.Media.DATA };
                    Cursor cursor = managedQuery(uri, projection, null, null, null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    return cursor.getString(column_index);
                }
    /**
     * Handles two steps of the profile icon chain: a REQUEST_CAMERA result starts the editor, and
     * an ADOBE_EDITER result uploads the edited file.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        //check to see if it's the correct request code and the correct result code
        if(requestCode==ADOBE_EDITER && resultCode==RESULT_OK){

            // The editor was told to write to the same path built below, so this reads back its
            // output from that file rather than from the returned Intent.
            System.out.println("length: 2");


            //get the image from the intent
            Bitmap bitmap = null;
            // Path is external storage plus "/YourImage.png"; it must match the output path given
            // to the editor in the camera branch.
            String fileName = "YourImage.png";
            String completePath = Environment.getExternalStorageDirectory()+ "/" + fileName;
            File file2 = new File(completePath);
            Uri imageUri = Uri.fromFile(file2);

            try {
                // If the file cannot be read, a toast is shown and the method returns before
                // anything is uploaded.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            } catch (IOException e1) {
                e1.printStackTrace();
                Toast.makeText(Search.this, "Sorry couldn't upload", Toast.LENGTH_SHORT).show();
                return;
            }
            // The bitmap is compressed again to PNG bytes, so the uploaded size comes from this
            // encoding and is logged as the length.
            byte[] pfArray = getBytesFromBitmap(bitmap);
            long lengthbmp = pfArray.length;
            System.out.println("length: "+lengthbmp);
            // The bytes are wrapped as a ParseFile named "resume.png" and stored on the current
            // user's profileicon field; saving the user also uploads the file.
            final ParseFile file = new ParseFile("resume.png", pfArray);

            final ParseUser user = ParseUser.getCurrentUser();
            user.put("profileicon", file);
            // Whether the save works or fails, this screen is closed and the User screen is opened
            // with objectid; failure only adds a toast.
            user.saveInBackground(new SaveCallback(){
                public void done(ParseException e) {
                if (e == null) {

                    Intent myIntent = new Intent(Search.this, User.class);
                    myIntent.putExtra("objectid", objectid);
                    finish();
                    startActivity(myIntent);// start activity
                } else {
                    Toast.makeText(Search.this, "Sorry couldn't upload", Toast.LENGTH_SHORT).show();
                    Intent myIntent = new Intent(Search.this, User.class);
                    myIntent.putExtra("objectid", objectid);
                    finish();
                    startActivity(myIntent);// start activity
                }
                }
            });


        }
                    // A camera result with data carries the photo Uri, which becomes the editor
                    // input; the editor writes a PNG of about 5 megapixels at quality 90 to the
                    // shared file path.
                    if(requestCode == REQUEST_CAMERA && data != null) {
                        System.out.println("length: OK");
                        //get the URI
                        Uri photoUri = data.getData();
                        //load our destination file
                        String fileName = "YourImage.png";
                        String completePath = Environment.getExternalStorageDirectory()+ "/" + fileName;
                        File file = new File(completePath);

                        Uri imageUri = Uri.fromFile(file);

                        //launch adobe intent
                        Intent newIntent = new AviaryIntent.Builder(this)
                                .setData(photoUri)
                                .withOutput(imageUri)
                                .withOutputFormat(Bitmap.CompressFormat.PNG)
                                .withOutputSize(MegaPixels.Mp5)
                                .withOutputQuality(90)
                                .build();
                        // The editor result comes back to this same method under ADOBE_EDITER,
                        // which starts the upload branch above.
                        startActivityForResult(newIntent,ADOBE_EDITER);

                    }
        // The super call runs for every result, including the two handled here.
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Confirms a follow that the page already shows: the guid comes from the reply, not from the
     * tap, so the reply must name the friend_guid whose button it updates.
     */
    private Response.Listener<String> followuserresponse(final WebView view) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Http Post Response:", "PRE sat follow" + response);

                try {
                    JSONObject mhresult = new JSONObject(response);
                    JSONObject result = mhresult.getJSONObject("result");
                    // The guid is passed through Followers.jsEscape before being placed inside the
                    // JavaScript strings below.
                    String friend_guid = Followers.jsEscape(result.getString("friend_guid"));
                    String success = result.getString("success");
                    Log.d("Http Post Response:", "PRE sat friend_guid" + friend_guid);
                    // On "true" the button keeps its Unfollow state and its link becomes
                    // unfollow:guid; any other value puts it back to Follow with a followuser:guid
                    // link, undoing the change made at tap time.
                    if (success.equals("true")) {
                        view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" +friend_guid + "\").innerHTML=\"Unfollow\";" +
                        "document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"unfollow"+ friend_guid +" unfollow\";" +
                                "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'unfollow:" + friend_guid + "');" +
                                "})()");
                    } else {
                        view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" +friend_guid + "\").innerHTML=\"Follow\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"follow"+ friend_guid +" follow\";" +
                                "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'followuser:" + friend_guid + "');" +
                                "})()");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * On a failed follow request the guid from the tap is used, because there is no reply to read
     * it from, and the button is put back to Follow.
     */
    private Response.ErrorListener errorfollowuserresponse(final WebView view, final String friend_guid) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:",
                        "PRE sat" + error);
                Log.d("Http Post Response:",
                        "PRE sat friend_guid" + friend_guid);
                view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + friend_guid + "\").innerHTML=\"Follow\";" +
                        "document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                        "document.getElementById(\"followbutton" + friend_guid + "\").className = \"follow" + friend_guid + " follow\";" +
                        "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'followuser:" + friend_guid + "');" +
                        "})()");
            }
        };
    }

    /**
     * Mirror of the follow listener: a successful remove leaves the button as Follow, and any
     * other success value turns it back to Unfollow.
     */
    private Response.Listener<String> unfollowuserresponse(final WebView view) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Http Post Response:", "PRE sat follow" + response);

                try {
                    JSONObject mhresult = new JSONObject(response);
                    JSONObject result = mhresult.getJSONObject("result");
                    String friend_guid = Followers.jsEscape(result.getString("friend_guid"));
                    String success = result.getString("success");
                    Log.d("Http Post Response:", "PRE sat friend_guid" + friend_guid);
                    if (success.equals("true")) {
                        view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" +friend_guid + "\").innerHTML=\"Follow\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"follow"+ friend_guid +" follow\";" +
                                "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'followuser:" + friend_guid + "');" +
                                "})()");
                    } else {
                        view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" +friend_guid + "\").innerHTML=\"Unfollow\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                                "document.getElementById(\"followbutton" + friend_guid + "\").className = \"unfollow"+ friend_guid +" unfollow\";" +
                                "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'unfollow:" + friend_guid + "');" +
                                "})()");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * On a failed unfollow request the button is put back to Unfollow with an unfollow:guid link,
     * undoing the change made at tap time.
     */
    private Response.ErrorListener errorunfollowuserresponse(final WebView view, final String friend_guid) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:",
                        "PRE sat" + error);
                Log.d("Http Post Response:",
                        "PRE sat friend_guid" + friend_guid);
                view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + friend_guid + "\").innerHTML=\"Unfollow\";" +
                        "document.getElementById(\"followbutton" + friend_guid + "\").className = \"\";" +
                        "document.getElementById(\"followbutton" + friend_guid + "\").className = \"unfollow" + friend_guid + " unfollow\";" +
                        "document.getElementsByClassName('followlink" + friend_guid + "')[0].setAttribute('href', 'unfollow:" + friend_guid + "');" +
                        "})()");
            }
        };
    }
    /**
     * Routes every link tap in the page by the text of its URL; the checks are separate ifs that
     * rewrite url as they go, so each later check tests what earlier ones left.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("cloudcode", "here: ");
            Log.d("url", "url: " + url);

            // Tested before followuser because "unfollowuser:42" contains both words; once
            // stripped to "42", the followuser check below no longer matches.
            if (url.toLowerCase().contains("unfollow")) {
                // Both prefixes are removed: unfollowuser: comes from the first render and
                // unfollow: from hrefs set by the JavaScript updates.
                url = url.replace("unfollowuser:", "");
                url = Followers.jsEscape(url.replace("unfollow:", ""));
                Log.d("unfollow", url);
                // The button changes to Follow before the request is sent, so the tap shows at
                // once; the response or error listener later keeps or reverts this.
                view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + url + "\").innerHTML=\"Follow\";" +
                        "document.getElementById(\"followbutton" + url + "\").className = \"\";" +
                        "document.getElementById(\"followbutton" + url + "\").className = \"follow" + url + " follow\";" +
                        "document.getElementsByClassName('followlink" + url + "')[0].setAttribute('href', 'followuser:" + url + "');" +
                        "})()");

                // The remove request is a POST with friend_guid, auth_token and api_key all in the
                // query string and no body.
                RequestQueue queue = MyVolley.getRequestQueue(getApplicationContext());
                StringRequest myReq = new StringRequest(Request.Method.POST,
                        "https://api.example/services/api/rest/json/?method=user.friend.remove&friend_guid=" + url +
                                "&auth_token=" + auth_token_string +
                                "&api_key=YOUR_API_KEY", unfollowuserresponse(view), errorunfollowuserresponse(view, url)) {
                };
                queue.add(myReq);
                Log.d("url", url);
            }
            // For "followuser:42" the id becomes "42", the button shows Unfollow at once and a
            // user.friend.add POST is sent; its listeners undo the change if the server does not
            // report success.
            if (url.toLowerCase().contains("followuser")) {
                url = Followers.jsEscape(url.replace("followuser:", ""));
                Log.d("followuser", url);
                view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + url + "\").innerHTML=\"Unfollow\";" +
                        "document.getElementById(\"followbutton" + url + "\").className = \"\";" +
                        "document.getElementById(\"followbutton" + url + "\").className = \"unfollow" + url + " unfollow\";" +
                        "document.getElementsByClassName('followlink" + url + "')[0].setAttribute('href', 'unfollow:" + url + "');" +
                        "})()");
                RequestQueue queue = MyVolley.getRequestQueue(getApplicationContext());
                StringRequest myReq = new StringRequest(Request.Method.POST,
                        "https://api.example/services/api/rest/json/?method=user.friend.add&friend_guid=" + url +
                                "&auth_token=" + auth_token_string +
                                "&api_key=YOUR_API_KEY", followuserresponse(view), errorfollowuserresponse(view, url)) {
                };
                queue.add(myReq);
                Log.d("url", url);
            }
            // Opens a listed user's page: the guid is looked up in pass_user_page_guid and its
            // index picks the matching username, icon and description from the parallel lists.
            if (url.toLowerCase().contains("user:")) {
                url = url.replace("user:", "");
                // If the guid is not in the lists, such as the footer link to the user's own guid
                // when the user was not in any search result, nothing is written and no screen
                // opens.
                for (int i = 0; i < pass_user_page_guid.size(); i++) {
                    String check_guid = pass_user_page_guid.get(i);
                    if (check_guid.equals(url)) {
                        Log.d("url", "pass_user_page_username" + pass_user_page_username.get(i));
                        Log.d("url", "pass_user_page_guid" + pass_user_page_guid.get(i));
                        Log.d("url", "pass_user_page_icon" + pass_user_page_icon.get(i));

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("user_page_guid", pass_user_page_guid.get(i));
                        editor.putString("pass_user_page_username",pass_user_page_username.get(i));
                        editor.putString("pass_user_page_icon",pass_user_page_icon.get(i));
                        editor.putString("pass_user_page_description",pass_user_page_description.get(i));
                        editor.commit();
                        Intent myIntent = new Intent(Search.this, User.class);
                        // Setting i to the size ends the loop after the first match, so duplicate
                        // entries from earlier searches open only one User screen.
                        i = pass_user_page_guid.size();
                        startActivity(myIntent);
                    }
                }
                Log.d("url", url);
            }
            // Any URL containing "home" opens the feed screen; this screen stays on the back
            // stack.
            if (url.toLowerCase().contains("home")) {
                url = url.replace("user:", "");

                Intent myIntent = new Intent(Search.this, Feed.class);
                startActivity(myIntent);
                Log.d("url", url);
            }
            // Unlike home, this path closes the search screen before opening FirstSnap.
            if (url.toLowerCase().contains("camera")) {

                Intent myIntent = new Intent(Search.this, FirstSnap.class);
                finish();
                startActivity(myIntent);
                Log.d("url", url);
            }
            // A pageowner link starts the square camera for a result under REQUEST_CAMERA, which
            // leads on to the editor and profile icon upload in onActivityResult.
            if (url.toLowerCase().contains("pageowner")) {
                Log.d("url", url);
                Intent startCustomCameraIntent = new Intent(Search.this, CameraActivity.class);
                startActivityForResult(startCustomCameraIntent, REQUEST_CAMERA);
                Log.d("url", url);
            }
            // An objectid: link opens the Snaps screen with the remaining text passed as the
            // objectid extra.
            if (url.toLowerCase().contains("objectid:")) {
                url = url.replace("objectid:", "");

                Intent myIntent = new Intent(Search.this, Snaps.class);
                myIntent.putExtra("objectid", url);
                startActivity(myIntent);
                Log.d("url", url);
            }
            // Like toggle: the page first turns the heart red, swaps its links to unlike:id and
            // raises the counter, so a count of "7" becomes 8 before the server is asked.
            if (url.toLowerCase().contains("likeitem")) {
                url = url.replace("likeitem:", "");
                view.loadUrl("javascript:(function(){document.getElementsByClassName('" + url + "')[0].style.color = \"#fb0a2a\";" +
                        "document.getElementsByClassName('" + url + "')[0].setAttribute('href', 'unlike:" + url + "');" +
                        "document.getElementById(\"image" + url + "\").setAttribute('href', 'unlike:" + url + "');" +
                        " var likes = document.getElementById(\"changelikes" + url + "\").innerHTML; " +
                        "var x = parseInt(likes, 10) + 1 ;" +
                        "document.getElementById(\"changelikes" + url + "\").innerHTML=x;" +
                                         "})()");
                Log.d("url", "a" + url + "a");

                // The id left after stripping likeitem: is used as the objectId of an Instagram
                // Parse object.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");

// Retrieve the object by id
                final String finalUrl1 = url;
                query.getInBackground(url, new GetCallback<ParseObject>() {
                    public void done(ParseObject post, ParseException e) {
                        if (e == null) {
                            ParseUser user = ParseUser.getCurrentUser();
                            // addUnique adds the current user to the usersliked array only if not
                            // already present, so repeated likes do not stack.
                            post.addUnique("usersliked", user);
                            // Saving object
                            post.saveInBackground(new SaveCallback() {
                                // Only a failed save reverts the page: the heart goes grey, the
                                // link returns to likeitem:id and the counter drops by one.
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Toast.makeText(Search.this, "Added Like", Toast.LENGTH_SHORT).show();
                                    } else {
                                        view.loadUrl("javascript:(function(){document.getElementsByClassName('" + finalUrl1 + "')[0].style.color = \"#cccccc\";" +
                                                "document.getElementsByClassName('" + finalUrl1 + "')[0].setAttribute('href', 'likeitem:" + finalUrl1 + "');" +
                                                "var likes = document.getElementById(\"changelikes" + finalUrl1 + "\").innerHTML; " +

                                                "var x = parseInt(likes, 10)-1;" +
                                                "document.getElementById(\"changelikes" + finalUrl1 + "\").innerHTML=x;" +

                                                "})()");
                                        Toast.makeText(Search.this, "Error adding Like", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    }
                });
                Log.d("url", url);
            }
            // Reverse of the like toggle: grey heart, likeitem: links and the counter lowered by
            // one, for example from 8 to 7, before the server is asked.
            if (url.toLowerCase().contains("unlike")) {
                url = url.replace("unlike:", "");
                view.loadUrl("javascript:(function(){document.getElementsByClassName('" + url + "')[0].style.color = \"#cccccc\";" +
                        "document.getElementsByClassName('" + url + "')[0].setAttribute('href', 'likeitem:" + url + "');" +
                        "document.getElementById(\"image" + url + "\").setAttribute('href', 'likeitem:" + url + "');" +
                        " var likes = document.getElementById(\"changelikes" + url + "\").innerHTML; " +
                        "var x = parseInt(likes, 10)-1;" +
                        "document.getElementById(\"changelikes" + url + "\").innerHTML=x;" +
                        "})()");
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");

// Retrieve the object by id
                final String finalUrl = url;
                query.getInBackground(url, new GetCallback<ParseObject>() {
                    public void done(ParseObject post, ParseException e) {
                        if (e == null) {
                            ParseUser user = ParseUser.getCurrentUser();
                            // removeAll drops every occurrence of the current user from
                            // usersliked, so the like is removed even if it was stored more than
                            // once.
                            post.removeAll("usersliked", Arrays.asList(user));
                            // Saving object
                            post.saveInBackground(new SaveCallback() {
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Toast.makeText(Search.this, "removed Like", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // A failed save restores the red heart, the unlike: link
                                        // and the higher counter.
                                        view.loadUrl("javascript:(function(){document.getElementsByClassName('" + finalUrl + "')[0].style.color = \"#fb0a2a\";" +
                                                "document.getElementsByClassName('" + finalUrl + "')[0].setAttribute('href', 'unlike:" + finalUrl + "');" +
                                                "var likes = document.getElementById(\"changelikes" + finalUrl + "\").innerHTML; " +

                                                "var x = parseInt(likes, 10) + 1 ;" +
                                                "document.getElementById(\"changelikes" + finalUrl + "\").innerHTML=x;" +

                                                "})()");
                                        Toast.makeText(Search.this, "Error removing Like", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    }
                });
                Log.d("url", url);
            }
            // Always returns true, so the WebView never loads any tapped URL itself, even those no
            // check above handled.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, final String url) {

        }

        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);
        }
    }
}
