/*
 * Shows, in a WebView, the list of accounts that the profile stored under "user_page_guid"
 * follows, and lets the user follow, unfollow, like and navigate from that page. onCreate reads
 * the ids and token from default SharedPreferences and sends one Volley GET. Its response listener
 * builds an HTML page, one row per account, and records each row's data in four parallel lists.
 * MyWebViewClient takes every link click in the page and turns the link's prefix into an Intent, a
 * follow/unfollow POST or a Parse like update. Each of those changes the page at once through
 * injected JavaScript and undoes the change if the server reports failure. onActivityResult chains
 * a camera capture into an image editor and then uploads the result as the user's profile icon.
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

public class Following extends ActionBarActivity {

    /**
     * Head markup added to the generated page. It loads jQuery, lazyload, imagesLoaded and Masonry
     * from the app's assets and a Font Awesome stylesheet over the network. On document ready it
     * fades in img.lazy images 200px before they scroll into view. It re-runs the Masonry layout
     * of .item elements inside .container once every image has loaded.
     */
    String scripts =

                    "<script src=\"file:///android_asset/jquery.min.js\" type=\"text/javascript\"></script>"+
                    "<script src=\"file:///android_asset/jquery.lazyload.min.js\" type=\"text/javascript\"></script>" +
                    "<script src=\"file:///android_asset/jquery.lazyload.js\" type=\"text/javascript\"></script>" +
                    "<script src=\"file:///android_asset/imagesloaded.pkgd.js\" type=\"text/javascript\"></script>" +
                    "<script src=\"file:///android_asset/masonry.pkgd.js\" type=\"text/javascript\"></script>" +
                    "<script>" +
                    "$(document).ready(function(){$(\"img.lazy\").lazyload({\n" +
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
                    "</script>"+
                    "<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/font-awesome/4.4.0/css/font-awesome.min.css\">";

    /**
     * Session token from the "mhtoken" preference; it is appended to every REST call this activity
     * sends.
     */
    String auth_token_string = "";
    /**
     * Guid of the profile whose following list is shown, read from "user_page_guid" in onCreate.
     * It is also put into the "user:" link of the bottom bar string.
     */
    String entity_guid = "";
    /**
     * Signed-in user's own guid. The profile button writes it back as "user_page_guid" so the User
     * screen opens on the user's own page.
     */
    String user_guid = "";
    /**
     * Request codes for the capture chain. REQUEST_CAMERA returns a photo, which is sent to the
     * editor under ADOBE_EDITER, and that result is then uploaded.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int ADOBE_EDITER = 1;
    String followershtml;
    private String objectid;
    int photocount;
    ParseUser pageowner;
    RequestQueue queue;
    /**
     * Four lists kept index-aligned: the response listener appends one entry to each for every
     * account row, in response order. A "user:" click finds a guid's index in pass_user_page_guid
     * and reads the other three lists at that same index.
     */
    List<String> pass_user_page_icon = new ArrayList<String>();
    List<String> pass_user_page_username = new ArrayList<String>();
    List<String> pass_user_page_guid = new ArrayList<String>();
    List<String> pass_user_page_description = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.following);

        // These preferences must already be set by an earlier screen. A missing key yields "",
        // which then goes into the request URL as is.
        SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        entity_guid = settings2.getString("user_page_guid", "");
        Log.d("Http Post Responses:", "PRE sat entity_guid" + entity_guid);

        auth_token_string = settings2.getString("mhtoken", "");
        Log.d("Http Post Responses:", "PRE sat auth_token_string loaded");

        user_guid = settings2.getString("user_guid", "");
        Log.d("Http Post Response:", "PRE sat user_guid"+user_guid);

        WebView wb = (WebView)findViewById(R.id.webView2);
        // JavaScript is needed both for the script block in the page head and for the
        // "javascript:" URLs that the click and response handlers load to change rows in place.
        wb.getSettings().setJavaScriptEnabled(true); // enable javascript
        wb.getSettings().setLoadWithOverviewMode(true);
        wb.getSettings().setUseWideViewPort(true);
        wb.getSettings().setBuiltInZoomControls(false);
        wb.getSettings().setSupportZoom(false);
        // Without this client, link clicks would try to navigate the WebView to pseudo-URLs such
        // as "user:42". The client takes them over instead.
        wb.setWebViewClient(new MyWebViewClient());


        ImageButton home_button = (ImageButton) findViewById(R.id.home_button);
        home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue.cancelAll(this);
                Intent myIntent = new Intent(Following.this, Feed.class);
                Following.this.startActivity(myIntent);
            }
        });

        ImageButton search_button = (ImageButton) findViewById(R.id.search_button);
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue.cancelAll(this);
                Intent myIntent = new Intent(Following.this, Search.class);
                Following.this.startActivity(myIntent);
            }
        });
        ImageButton camera_button = (ImageButton) findViewById(R.id.camera_button);
        camera_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue.cancelAll(this);
                Intent myIntent = new Intent(Following.this, FirstSnap.class);
                Following.this.startActivity(myIntent);
            }
        });
        ImageButton notifications_button = (ImageButton) findViewById(R.id.notifications_button);
        notifications_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue.cancelAll(this);
                Intent myIntent = new Intent(Following.this, Notifications.class);
                Following.this.startActivity(myIntent);
            }
        });
        ImageButton profile_button = (ImageButton) findViewById(R.id.profile_button);
        profile_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queue.cancelAll(this);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();

                // Opening one's own profile: the guid becomes the user's own, and the passed
                // username, icon and description are blanked so that no data from a previously
                // viewed account carries over.
                editor.putString("user_page_guid", user_guid);
                editor.putString("pass_user_page_username", "");
                editor.putString("pass_user_page_icon", "");
                editor.putString("pass_user_page_description", "");
                editor.commit();

                Intent myIntent = new Intent(Following.this, User.class);
                Following.this.startActivity(myIntent);
            }
        });


        // The queue is assigned here, after the button listeners are set up. Those listeners only
        // run on a later click, so by then queue is non-null. The link handlers assign the same
        // queue again before every POST.
        queue = MyVolley.getRequestQueue(getApplicationContext());

        // Asks the REST API for the accounts that entity_guid follows. The response listener gets
        // the WebView so it can render into it once the request finishes.
        StringRequest myReq = new StringRequest(Request.Method.GET,
                "https://api.service.example/services/api/rest/json/?method=user.friend.get_friends&entity_guid="+entity_guid+"&auth_token="+auth_token_string+"&api_key=YOUR_API_KEY",
                getfollowingresponse(wb),
                errorgetfollowingresponse()
        );
        queue.add(myReq);


    }
    /**
     * Renders the following list. It parses the JSON, appends one row per account to html, stores
     * each account's fields in the parallel lists, then wraps the rows with the script and style
     * heads and loads the page. Row links use the prefixes "user:", "followuser:" and
     * "unfollowuser:", which MyWebViewClient recognises.
     */
    private Response.Listener<String> getfollowingresponse(final WebView view) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Http Post Response:", "PRE sat"+response);
                String html = "";
                try {
                    JSONObject jObj = new JSONObject(response);
                    // "result" is read as a string and parsed again. getString turns an array
                    // value into its JSON text, so this works whether the server sends an array or
                    // a string holding array text.
                    String resultarray = jObj.getString("result");
                    JSONArray resultarraydata = new JSONArray(resultarray);
                    Log.d("Http Post Response:", "PRE sat array length" + resultarraydata.length());

                    // Every entry must have all five keys. One missing key throws JSONException,
                    // which skips the rest of the loop and the page load, so nothing is shown
                    // except the toast.
                    for (int i = 0; i < resultarraydata.length(); i++) {
                        JSONObject result_data = resultarraydata.getJSONObject(i);

                        String owner_guid = result_data.getString("owner_guid");
                        Log.d("Http Post Response:", "PRE sat owner_guid" + owner_guid);
                        String isFriend = result_data.getString("isFriend");
                        Log.d("Http Post Response:", "PRE sat isFriend" + isFriend);
                        String owner_icon = result_data.getString("owner_icon");
                        Log.d("Http Post Response:", "PRE sat owner_icon" + owner_icon);
                        String owner_username = result_data.getString("owner_username");
                        Log.d("Http Post Response:", "PRE sat owner_username" + owner_username);
                        String owner_description = result_data.getString("owner_description");
                        Log.d("Http Post Response:", "PRE sat owner_username" + owner_description);

                        // Appended before the HTML is built and unescaped, so the preferences
                        // later get the raw server values, not the HTML-encoded ones.
                        pass_user_page_icon.add(owner_icon);
                        pass_user_page_username.add(owner_username);
                        pass_user_page_guid.add(owner_guid);
                        pass_user_page_description.add(owner_description);

                        // server-supplied text is escaped before it goes into the page
                        String safe_icon = TextUtils.htmlEncode(owner_icon);
                        String safe_username = TextUtils.htmlEncode(owner_username);
                        String guid_attr = TextUtils.htmlEncode(owner_guid);

                        // getString turns a JSON boolean true into "true", so both a boolean and
                        // the string "true" choose the UnFollow row. Any other value, such as
                        // false or "1", gives a Follow row.
                        if (isFriend.equals("true")){
                            // The button div's id is "followbutton"+guid and its link's class is
                            // "followlink"+guid. The injected scripts find a row by these names,
                            // so they must stay in step with the id and class strings in the
                            // handlers below.
                            html = html+"<div style='border-bottom: 1px solid #CCC;padding: 10px;'><a href='user:"+guid_attr+"'><img style='width:150px;height:150px;vertical-align:middle' src='"+safe_icon+"'></a><span style='font-size: 45px;padding-left: 27px;'>"+safe_username+"</span><a class='followlink"+guid_attr+"' style='text-decoration: none;' href='unfollowuser:"+guid_attr+"'><div id='followbutton"+guid_attr+"' class='unfollow' style='font-size: 50px;margin: 45px;float:right'>UnFollow</div></a></div>";
                        }else{
                            html = html+"<div style='border-bottom: 1px solid #CCC;padding: 10px;'><a href='user:"+guid_attr+"'><img style='width:150px;height:150px;vertical-align:middle' src='"+safe_icon+"'></a><span style='font-size: 45px;padding-left: 27px;'>"+safe_username+"</span><a class='followlink"+guid_attr+"' style='text-decoration: none;' href='followuser:"+guid_attr+"'><div id='followbutton"+guid_attr+"' class='follow' style='font-size: 50px;margin: 45px;float:right'>Follow</div></a></div>";
                        }
                    }
                    // .follow draws an outlined blue button and .unfollow a filled green one. The
                    // handlers switch a button between them by rewriting className.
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
                    String s = "<div style=\"width: 100%; text-align: center; position: fixed; bottom: 0px; background-color: black;padding-top: 20px;\">\n" +
                            "<a href=\"home\" style=\"color:#fff\"><div style=\"float:left;width:20%;border-bottom: 20px solid #55acee;\"><i class=\"fa fa-home fa-5x\"></i></div></a>\n" +
                            "<a href=\"search\" style=\"color:#fff\"><div style=\"float:left;width:20%;\"><i class=\"fa fa-search fa-5x\"></i></div></a>\n" +
                            "<a href=\"camera\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-camera fa-5x\"></i></div></a>\n" +
                            "<a href=\"notifications:\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-comments fa-5x\"></i></div></a>\n" +
                            "<a href=\"user:"+entity_guid+"\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-user fa-5x\"></i></div></a>\n" +
                            "</div>";

                    // The rows are the whole body; scripts and the two style blocks go in the
                    // head.
                    String fhtmls = "<html><head>"+scripts+style+"<style>body{-webkit-tap-highlight-color: rgba(0, 0, 0, 0);margin:0;padding:0;}</style></head><body>"+html+"</body></html>";

                    view.loadDataWithBaseURL("file:///android_asset/",fhtmls, "text/html", "utf-8", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Following.this, "Sorry couldn't load", Toast.LENGTH_SHORT).show();
                }

            }

        };
    }
    /**
     * A network or HTTP failure of the list request is only logged; the WebView stays blank and no
     * toast is shown.
     */
    private Response.ErrorListener errorgetfollowingresponse() {
        return new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:", "PRE sat"+error);
            }

        };
    }


    /**
     * Encodes the bitmap as PNG in memory. PNG is lossless, so the quality argument 100 does not
     * affect the bytes.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }


    /**
     * Resolves a content Uri to the file path in its MediaStore DATA column, read from the first
     * row of the cursor. managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getPath (Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADOBE_EDITER && resultCode == RESULT_OK) {
            System.out.println("length: 2");
            Bitmap bitmap = null;
            String fileName = "YourImage.png";
            // The same fixed path on external storage is given to the editor as its output in the
            // camera branch. Here it is read back as the edited image.
            String completePath = Environment.getExternalStorageDirectory() + "/" + fileName;

            File file = new File(completePath);
            Uri imageUri = Uri.fromFile(file);
            try {
                // If the file cannot be decoded, the upload is dropped with a toast and the
                // activity stays open.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
            } catch (IOException e1) {
                e1.printStackTrace();
                Toast.makeText(Following.this, "Sorry couldn't upload", Toast.LENGTH_SHORT).show();
                return;
            }
            byte[] pfArray = getBytesFromBitmap(bitmap);
            long lengthbmp = pfArray.length;
            System.out.println("length: " + lengthbmp);
            // The image goes to Parse as "resume.png" under the current user's "profileicon" key.
            // The save callback below closes this screen and opens User with objectid on both
            // success and failure; only failure also shows a toast.
            final ParseFile file1 = new ParseFile("resume.png", pfArray);
            ParseUser user = ParseUser.getCurrentUser();
            user.put("profileicon", file1);
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null){
                        Intent myIntent = new Intent(Following.this, User.class);
                        myIntent.putExtra("objectid", objectid);
                        Following.this.finish();
                        Following.this.startActivity(myIntent);
                    } else {
                        Toast.makeText(Following.this, "Sorry couldn't upload", Toast.LENGTH_SHORT).show();
                        Intent myIntent = new Intent(Following.this, User.class);
                        myIntent.putExtra("objectid", objectid);
                        Following.this.finish();
                        Following.this.startActivity(myIntent);
                    }
                }
            });
        }
        // data.getData() is the photo picked by CameraActivity. It is handed to AviaryIntent,
        // which writes a PNG of up to 5 megapixels at quality 90 to the fixed path. Its result
        // comes back under ADOBE_EDITER.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            System.out.println("length: OK");
            Uri photoUri = data.getData();
            String fileName = "YourImage.png";
            String completePath = Environment.getExternalStorageDirectory() + "/" + fileName;

            File file = new File(completePath);
            Uri imageUri = Uri.fromFile(file);
            Intent newIntent = new AviaryIntent.Builder(this).setData(photoUri)
                    .withOutput(imageUri)
                    .withOutputFormat(Bitmap.CompressFormat.PNG)
                    .withOutputSize(MegaPixels.Mp5)
                    .withOutputQuality(90)
                    .build();
            startActivityForResult(newIntent, ADOBE_EDITER);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Reconciles a row after the follow POST. The row was switched to Unfollow when clicked, so
     * success == "true" sets it again. Any other value puts back the Follow label, the follow
     * class and the followuser: link. The guid comes from the response, not from the click.
     */
    private Response.Listener<String> followuserresponse(final WebView view) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Http Post Response:", "PRE sat follow"+response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject resultobject = jObj.getJSONObject("result");

                    String friend_guid = resultobject.getString("friend_guid");
                    String success = resultobject.getString("success");
                    Log.d("Http Post Response:", "PRE sat friend_guid"+friend_guid);
                    // friend_guid is escaped because it is placed inside JavaScript string
                    // literals in the injected script.
                    String js_guid = jsEscape(friend_guid);

                    if (success.equals("true")) {
                        // The rebuilt href uses the "unfollow:" prefix, not "unfollowuser:".
                        // shouldOverrideUrlLoading strips both, so either one triggers an
                        // unfollow.
                        view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + js_guid + "\").innerHTML=\"Unfollow\";document.getElementById(\"followbutton" + js_guid + "\").className = \"\";document.getElementById(\"followbutton" + js_guid + "\").className = \"unfollow" + js_guid + " unfollow\";document.getElementsByClassName('followlink" + js_guid + "')[0].setAttribute('href', 'unfollow:" + js_guid + "');})()");
                    } else {
                        view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + js_guid + "\").innerHTML=\"Follow\";document.getElementById(\"followbutton" + js_guid + "\").className = \"\";document.getElementById(\"followbutton" + js_guid + "\").className = \"follow" + js_guid + " follow\";document.getElementsByClassName('followlink" + js_guid + "')[0].setAttribute('href', 'followuser:" + js_guid + "');})()");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        };
    }
    /**
     * A failed follow request puts back the Follow state for friend_guid. friend_guid is captured
     * when the request is made, because a failed request has no response body to read it from.
     */
    private Response.ErrorListener errorfollowuserresponse(final WebView view, final String friend_guid) {
        return new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:", "PRE sat"+error);
                Log.d("Http Post Response:", "PRE sat friend_guid"+friend_guid);
                String js_guid = jsEscape(friend_guid);
                view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + js_guid + "\").innerHTML=\"Follow\";document.getElementById(\"followbutton" + js_guid + "\").className = \"\";document.getElementById(\"followbutton" + js_guid + "\").className = \"follow" + js_guid + " follow\";document.getElementsByClassName('followlink" + js_guid + "')[0].setAttribute('href', 'followuser:" + js_guid + "');})()");
            }

        };
    }
    /**
     * Mirror of followuserresponse for the remove call: "true" confirms the Follow state set at
     * click time, and anything else puts back Unfollow.
     */
    private Response.Listener<String> unfollowuserresponse(final WebView view) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Http Post Response:", "PRE sat follow"+response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject resultobject = jObj.getJSONObject("result");
                    String friend_guid = resultobject.getString("friend_guid");
                    String success = resultobject.getString("success");
                    Log.d("Http Post Response:", "PRE sat friend_guid"+friend_guid);
                    String js_guid = jsEscape(friend_guid);
                    if (success.equals("true")) {
                        view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + js_guid + "\").innerHTML=\"Follow\";document.getElementById(\"followbutton" + js_guid + "\").className = \"\";document.getElementById(\"followbutton" + js_guid + "\").className = \"follow" + js_guid + " follow\";document.getElementsByClassName('followlink" + js_guid + "')[0].setAttribute('href', 'followuser:" + js_guid + "');})()");
                    }else{
                        view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + js_guid + "\").innerHTML=\"Unfollow\";document.getElementById(\"followbutton" + js_guid + "\").className = \"\";document.getElementById(\"followbutton" + js_guid + "\").className = \"unfollow" + js_guid + " unfollow\";document.getElementsByClassName('followlink" + js_guid + "')[0].setAttribute('href', 'unfollow:" + js_guid + "');})()");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        };
    }
    /**
     * A failed unfollow request puts back the Unfollow label, class and "unfollow:" link for the
     * guid captured at request time.
     */
    private Response.ErrorListener errorunfollowuserresponse(final WebView view, final String friend_guid) {
        return new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:", "PRE sat"+error);
                Log.d("Http Post Response:", "PRE sat friend_guid"+friend_guid);
                String js_guid = jsEscape(friend_guid);
                view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + js_guid + "\").innerHTML=\"Unfollow\";document.getElementById(\"followbutton" + js_guid + "\").className = \"\";document.getElementById(\"followbutton" + js_guid + "\").className = \"unfollow" + js_guid + " unfollow\";document.getElementsByClassName('followlink" + js_guid + "')[0].setAttribute('href', 'unfollow:" + js_guid + "');})()");
            }

        };
    }

    private static String jsEscape(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                out.append(c);
            } else {
                // %04x works per UTF-16 char, so a surrogate pair becomes two escapes, which
                // JavaScript joins back into one character.
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    /**
     * Routes clicks in the generated page. Each link's href starts with an action prefix, and
     * shouldOverrideUrlLoading maps it to a request, a DOM change or a new activity.
     */
    class MyWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Log.d("cloudcode", "here: ");
            Log.d("url", "url: " + url);

            // Tested before "followuser" because "unfollowuser:42" also contains "followuser".
            // Stripping the prefix here first means that branch no longer matches, so an unfollow
            // click never also sends a follow.
            if (url.toLowerCase().contains("unfollow")) {
                url = url.replace("unfollowuser:", "");
                url = url.replace("unfollow:", "");
                Log.d("unfollow", url);
                String js_url = jsEscape(url);
                // Flips the row to Follow at once, before the server replies. The response and
                // error listeners then confirm this state or put back Unfollow.
                view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + js_url + "\").innerHTML=\"Follow\";document.getElementById(\"followbutton" + js_url + "\").className = \"\";document.getElementById(\"followbutton" + js_url + "\").className = \"follow" + js_url + " follow\";document.getElementsByClassName('followlink" + js_url + "')[0].setAttribute('href', 'followuser:" + js_url + "');})()");
                queue = MyVolley.getRequestQueue(getApplicationContext());

                final String finalUrl = url;
                // POST to user.friend.remove with the guid in the query string. finalUrl keeps the
                // guid so the error listener can put the row back when there is no response body.
                StringRequest myReq = new StringRequest(Request.Method.POST,
                        "https://api.service.example/services/api/rest/json/?method=user.friend.remove&friend_guid="+url+"&auth_token="+auth_token_string+"&api_key=YOUR_API_KEY",
                        unfollowuserresponse(view),
                        errorunfollowuserresponse(view, finalUrl)
                ) {

                };
                queue.add(myReq);
                Log.d("url", url);

            }

            // Follow click: the mirror of the unfollow branch. The row switches to Unfollow with
            // an "unfollow:" link at once, then user.friend.add is posted.
            if (url.toLowerCase().contains("followuser")) {
                url = url.replace("followuser:", "");
                Log.d("followuser", url);
                String js_url = jsEscape(url);
                view.loadUrl("javascript:(function(){document.getElementById(\"followbutton" + js_url + "\").innerHTML=\"Unfollow\";document.getElementById(\"followbutton" + js_url + "\").className = \"\";document.getElementById(\"followbutton" + js_url + "\").className = \"unfollow" + js_url + " unfollow\";document.getElementsByClassName('followlink" + js_url + "')[0].setAttribute('href', 'unfollow:" + js_url + "');})()");
                queue = MyVolley.getRequestQueue(getApplicationContext());

                final String finalUrl = url;
                StringRequest myReq = new StringRequest(Request.Method.POST,
                        "https://api.service.example/services/api/rest/json/?method=user.friend.add&friend_guid="+url+"&auth_token="+auth_token_string+"&api_key=YOUR_API_KEY",
                        followuserresponse(view),
                        errorfollowuserresponse(view, finalUrl)
                ) {

                };
                queue.add(myReq);
                Log.d("url", url);

            }
            // Profile click: looks up the clicked guid in the parallel lists and hands that
            // account's stored fields to User through SharedPreferences. If the guid is not in the
            // list, such as the bottom bar's own entity_guid, nothing happens.
            if (url.toLowerCase().contains("user:")) {
                url = url.replace("user:", "");

                for (int i = 0; i < pass_user_page_guid.size(); i++) {
                    String check_guid = pass_user_page_guid.get(i);
                    if (check_guid.equals(url)) {
                        Log.d("url", "pass_user_page_username" + pass_user_page_username.get(i));
                        Log.d("url", "pass_user_page_guid" + pass_user_page_guid.get(i));
                        Log.d("url", "pass_user_page_icon" + pass_user_page_icon.get(i));
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = settings.edit();

                        // commit() writes synchronously, so the User activity started just after
                        // reads these values.
                        editor.putString("user_page_guid", pass_user_page_guid.get(i));
                        editor.putString("pass_user_page_username", pass_user_page_username.get(i));
                        editor.putString("pass_user_page_icon", pass_user_page_icon.get(i));
                        editor.putString("pass_user_page_description", pass_user_page_description.get(i));
                        editor.commit();

                        Intent myIntent = new Intent(Following.this, User.class);
                        // Setting i to the size ends the loop after the first match, so a guid
                        // that appears twice opens only one User screen.
                        i = pass_user_page_guid.size();
                        Following.this.startActivity(myIntent);
                    }
                }

                Log.d("url", url);

            }

            // The "user:" replace only changes urls that contain both strings. Otherwise the whole
            // url, e.g. "home", is passed to Feed as the objectid extra.
            if (url.toLowerCase().contains("home")) {
                url = url.replace("user:", "");
                Intent myIntent = new Intent(Following.this, Feed.class);
                myIntent.putExtra("objectid", url);
                Following.this.startActivity(myIntent);
                Log.d("url", url);

            }
            // Unlike the home and search buttons, this finishes the current activity before
            // opening FirstSnap, so Back does not return here.
            if (url.toLowerCase().contains("camera")) {
                Intent myIntent = new Intent(Following.this, FirstSnap.class);
                Following.this.finish();
                Following.this.startActivity(myIntent);
                Log.d("url", url);
            }
            // Starts CameraActivity for a result. The photo comes back in onActivityResult under
            // REQUEST_CAMERA and starts the edit-and-upload chain.
            if (url.toLowerCase().contains("pageowner")) {
                Log.d("url", url);
                Intent startCustomCameraIntent = new Intent(Following.this, CameraActivity.class);
                startActivityForResult(startCustomCameraIntent, REQUEST_CAMERA);
                Log.d("url", url);
            }
            // Opens Snaps for the object id that follows the prefix.
            if (url.toLowerCase().contains("objectid:")) {
                url = url.replace("objectid:", "");
                Intent myIntent = new Intent(Following.this, Snaps.class);
                myIntent.putExtra("objectid", url);
                Following.this.startActivity(myIntent);

                Log.d("url", url);

            }

            // Optimistic like. The element whose class is the item id turns red, its link and the
            // "image"+id link switch to "unlike:", and the "changelikes"+id counter goes up by 1.
            // Example: "4" becomes 5.
            if (url.toLowerCase().contains("likeitem")) {
                url = url.replace("likeitem:", "");
                final String js_url = jsEscape(url);
                view.loadUrl("javascript:(function(){document.getElementsByClassName('" + js_url + "')[0].style.color = \"#fb0a2a\";document.getElementsByClassName('" + js_url + "')[0].setAttribute('href', 'unlike:" + js_url + "');document.getElementById(\"image" + js_url + "\").setAttribute('href', 'unlike:" + js_url + "'); var likes = document.getElementById(\"changelikes" + js_url + "\").innerHTML; var x = parseInt(likes, 10) + 1 ;document.getElementById(\"changelikes" + js_url + "\").innerHTML=x;})()");
                Log.d("url", "a" + url + "a");

                // The unescaped id is used for the Parse lookup and the escaped one for the
                // rollback script. The rollback runs only inside the save callback, when the save
                // fails.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
                final String finalUrl = js_url;
                query.getInBackground(url, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject post, ParseException e) {
                        if (e == null) {
                            ParseUser user = ParseUser.getCurrentUser();
                            // addUnique adds the current user to "usersliked" only if not already
                            // present, so a repeated like does not add a duplicate entry.
                            post.addUnique("usersliked", user);
                            post.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if(e == null){
                                        Toast.makeText(Following.this, "Added Like", Toast.LENGTH_SHORT).show();

                                    } else {
                                        // Rollback: the colour returns to grey, the link to
                                        // "likeitem:" and the counter drops by 1. The "image"+id
                                        // link is left as "unlike:".
                                        view.loadUrl("javascript:(function(){document.getElementsByClassName('" + finalUrl + "')[0].style.color = \"#cccccc\";document.getElementsByClassName('" + finalUrl + "')[0].setAttribute('href', 'likeitem:" + finalUrl + "');var likes = document.getElementById(\"changelikes" + finalUrl + "\").innerHTML; var x = parseInt(likes, 10)-1;document.getElementById(\"changelikes" + finalUrl + "\").innerHTML=x;})()");

                                        Toast.makeText(Following.this, "Error adding Like", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            });

                        }

                    }
                });
                Log.d("url", url);

            }
            // Optimistic unlike: the mirror of likeitem. The colour turns grey, both links change
            // to "likeitem:" and the counter drops by 1. "unlike:x" does not contain "likeitem",
            // so the two branches never both match one click.
            if (url.toLowerCase().contains("unlike")) {
                url = url.replace("unlike:", "");
                final String js_url = jsEscape(url);
                view.loadUrl("javascript:(function(){document.getElementsByClassName('" + js_url + "')[0].style.color = \"#cccccc\";document.getElementsByClassName('" + js_url + "')[0].setAttribute('href', 'likeitem:" + js_url + "');document.getElementById(\"image" + js_url + "\").setAttribute('href', 'likeitem:" + js_url + "'); var likes = document.getElementById(\"changelikes" + js_url + "\").innerHTML; var x = parseInt(likes, 10)-1;document.getElementById(\"changelikes" + js_url + "\").innerHTML=x;})()");
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
                final String finalUrl = js_url;
                query.getInBackground(url, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject post, ParseException e) {
                        if (e == null) {

                            ParseUser user = ParseUser.getCurrentUser();
                            // removeAll removes every entry equal to the current user from
                            // "usersliked".
                            post.removeAll("usersliked", Arrays.asList(user));
                            post.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {

                                        Toast.makeText(Following.this, "removed Like", Toast.LENGTH_SHORT).show();

                                    } else {
                                        view.loadUrl("javascript:(function(){document.getElementsByClassName('" + finalUrl + "')[0].style.color = \"#fb0a2a\";document.getElementsByClassName('" + finalUrl + "')[0].setAttribute('href', 'unlike:" + finalUrl + "');var likes = document.getElementById(\"changelikes" + finalUrl + "\").innerHTML; var x = parseInt(likes, 10) + 1 ;document.getElementById(\"changelikes" + finalUrl + "\").innerHTML=x;})()");

                                        Toast.makeText(Following.this, "Error removing Like", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });

                        }

                    }
                });
                Log.d("url", url);
            }

            // Always returns true, so the WebView never loads any link itself. An href matching
            // none of the prefixes does nothing.
            return true;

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

}
