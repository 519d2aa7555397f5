/*
 * Shows the comments on one post and lets the user add one, drawing each comment as an HTML block
 * inside a WebView. On start it reads the entity guid, token and user guid from default shared
 * preferences. It then asks two sources at once: a REST endpoint through a shared Volley queue,
 * and a Parse query for Comment objects whose parentid equals the objectid extra. Each non-empty
 * answer rebuilds the whole page, so whichever arrives last is what shows. Posting sends the text
 * to both sources and restarts this screen to reload, while taps on links in the page go to
 * MyWebViewClient, which reads owner lists filled by the REST answer.
 */
package com.example.andrew.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.ui.MyVolley;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments extends ActionBarActivity {
    /**
     * Left empty until onCreate copies stored values in; an absent preference stays empty and is
     * still placed in the request URLs.
     */
    String auth_token_string = "";
    String entity_guid = "";
    String user_guid = "";
    RequestQueue queue;
    /**
     * Four parallel lists filled by the REST answer, one entry per comment row, so index i in each
     * list describes the same owner. They are appended to on every answer and never cleared. The
     * user: link handler searches the guid list and reads the other three at the matching index.
     */
    List<String> pass_user_page_icon = new ArrayList<String>();
    List<String> pass_user_page_username = new ArrayList<String>();
    List<String> pass_user_page_guid = new ArrayList<String>();
    List<String> pass_user_page_description = new ArrayList<String>();
    /**
     * Parse objectId of the post, taken from the launching intent and passed on again whenever
     * this screen restarts itself.
     */
    String objectid;
    /**
     * Put in the head of every generated page: loads script files from the app's assets, starts
     * lazy loading for img.lazy images and scrolls the window to the bottom once the document is
     * ready.
     */
    String scripts = "<script src=\"file:///android_asset/jquery.min.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/jquery.lazyload.min.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/jquery.lazyload.js\" type=\"text/javascript\"></script><script>$(document).ready(function(){$(\"img.lazy\").lazyload();alert(\"working\");window.scrollTo(0,document.body.scrollHeight);});</script><link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/font-awesome/4.4.0/css/font-awesome.min.css\">";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comments);
        // Null if the intent carries no such extra; it is used both as the Parse parent filter and
        // as the post id.
        objectid = getIntent().getStringExtra("objectid");

        SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        entity_guid = settings2.getString("entity_guid", "");
        Log.d("Http Post Responses:", "PRE sat entity_guid" + entity_guid);
        auth_token_string  = settings2.getString("mhtoken", "");
        Log.d("Http Post Responses:", "PRE sat auth_token_string loaded");

        user_guid  = settings2.getString("user_guid", "");
        Log.d("Http Post Response:", "PRE sat user_guid" + user_guid);

        // Declared final so the click listener below can read the field's current text at the
        // moment of the click.
        final EditText mEdit   = (EditText)findViewById(R.id.commenttext);
        mEdit.requestFocus();
        ImageButton commentbutton = (ImageButton)findViewById(R.id.commentbutton);
        commentbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String commenttext = mEdit.getText().toString() ;
                postcomment(commenttext);
            }
        });

        final WebView wb = (WebView) findViewById(R.id.webView2);
        // JavaScript is needed for the injected head scripts and for the javascript: URLs run by
        // addlikeresponse.
        wb.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport fits the page to the screen width; zooming is then
        // turned off below.
        wb.getSettings().setLoadWithOverviewMode(true);
        wb.getSettings().setUseWideViewPort(true);

        wb.getSettings().setBuiltInZoomControls(false);
        wb.getSettings().setSupportZoom(false);
        wb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        // Routes every link tap in the page through MyWebViewClient instead of letting the WebView
        // navigate by itself.
        wb.setWebViewClient(new MyWebViewClient());

        ImageButton home_button = (ImageButton)findViewById(R.id.home_button);
        home_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // queue is assigned later in onCreate, which has finished before any tap can run;
                // the argument is the listener object itself, used as the cancel tag.
                queue.cancelAll(this);
                Intent myIntent = new Intent(Comments.this,Feed.class);
                startActivity(myIntent);
            }
        });

        ImageButton search_button = (ImageButton)findViewById(R.id.search_button);
        search_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                queue.cancelAll(this);
                Intent myIntent = new Intent(Comments.this,Search.class );
                startActivity(myIntent);
            }
        });

        ImageButton camera_button = (ImageButton)findViewById(R.id.camera_button);
        camera_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                queue.cancelAll(this);
                Intent myIntent = new Intent(Comments.this,FirstSnap.class );
                startActivity(myIntent);
            }
        });

        ImageButton notifications_button = (ImageButton)findViewById(R.id.notifications_button);
        notifications_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                queue.cancelAll(this);
                Intent myIntent = new Intent(Comments.this,Notifications.class );
                startActivity(myIntent);
            }
        });

            ImageButton profile_button = (ImageButton)findViewById(R.id.profile_button);
            profile_button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    queue.cancelAll(this);
                    // Points the user page at the signed-in user by storing user_guid, and blanks
                    // the three passed fields so values left by an earlier user: link are not
                    // shown for this user.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("user_page_guid", user_guid);
                    editor.putString("pass_user_page_username", "");
                    editor.putString("pass_user_page_icon", "");
                    editor.putString("pass_user_page_description", "");
                    editor.commit();
                    Intent myIntent = new Intent(Comments.this,User.class );
                    startActivity(myIntent);
                }
            });

        // The same shared queue is fetched again in postcomment.
        queue = MyVolley.getRequestQueue(getApplicationContext());
        // Fetches the REST comments for entity_guid; the success listener renders them into wb and
        // the error listener only logs.
        StringRequest myReq = new StringRequest(Request.Method.GET,
                "https://gallery-service.example/services/api/rest/json/?method=entities.get_comments" + "&entity_guid=" + entity_guid + "&auth_token=" + auth_token_string + "&api_key=YOUR_API_KEY",
                createMyReqSuccessListener(wb),
                createMyReqErrorListener());
        queue.add(myReq);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Comment");


        // Including user fetches the author object with each comment, so its profileicon can be
        // read in the callback without another query.
        query.include("user");
        query.include("comment");
        // Newest first. Because the loop below puts each entry in front of what it already has,
        // the page ends up oldest at the top and newest at the bottom, where the view is scrolled.
        query.orderByDescending("createdAt");
        query.whereEqualTo("parentid",objectid);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> commentlist, ParseException e) {

                    if (e == null) {
                        Log.d("score", "Object Ids: " + commentlist);
                        String comments = "";
                        String htmls = "";

                        // Trace for three results C3, C2, C1 (newest first): after the first pass
                        // htmls is C3, after the second C2C3, after the third C1C2C3.
                        for (int i = 0; i < commentlist.size(); i++) {
                            String hashtag = commentlist.get(i).getString("hashtag");
                            String sellerid = commentlist.get(i).getString("seller");
                            Log.d("hashtag", "hastag: " + hashtag);
                            Log.d("seller", "seller: " + sellerid);

                                       ParseUser user = commentlist.get(i).getParseUser("user");
                                       // Null when the author has no stored photo; the fallback
                                       // below keeps the icon string non-empty in that case.
                                       ParseFile profilephoto = user.getParseFile("profileicon");

                            String usercommentobjectid = user.getObjectId();
                            String userprofileicon = "";
                            if (profilephoto != null) {
                                userprofileicon = profilephoto.getUrl();
                            } else {
                                userprofileicon = "http://media-host.example/noicon.jpg";
                            }
                                       // Each text piece goes through htmlText so that markup in a
                                       // comment or an id shows as text. The new block is put in
                                       // front of any block still held in comments.
                                       comments = "<div style=\"width: 100%;float: left;border-bottom:1px solid #CCCCCC;padding:15px\"><a href=\"user:" + htmlText(usercommentobjectid) + "\"><div style=\"float:left;padding-right: 15px;\"><img style=\"width:150px;height:150px\" src=\"" + htmlText(userprofileicon) + "\"></div></a><div style=\"padding-top: 15px;color:#3f729b;font-size: 60px;\">" + htmlText(commentlist.get(i).getString("content")) + "</div></div>" + comments;


                                       Log.d("comments", " comments: " + comments);

                            // When the check passes, the held block moves to the front of htmls
                            // and comments is reset, so each entry is added once.
                            if(userprofileicon != null && ! userprofileicon.isEmpty()) {
                                htmls = comments + htmls;
                                comments = "";
                            }
                        }
                        // Wraps the blocks with the shared head so the assets load and the page
                        // scrolls to the end.
                        htmls = "<html><head>" + scripts + "</head><body>" + htmls + "</body></html>";
                        // An empty answer leaves the REST API's comments in place.
                        if (!commentlist.isEmpty()) {
                            wb.loadDataWithBaseURL("file:///android_asset/", htmls , "text/html", "utf-8", "");
                        }
                    } else {
                        // On a query failure the page is left as the REST answer drew it, or blank
                        // if none has arrived.
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
        });
    }

    /**
     * Builds the Volley callback for the comment fetch. Volley delivers it on the main thread, so
     * it can load wb directly.
     */
    private Response.Listener<String> createMyReqSuccessListener(final WebView wb) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String comments = "";
                String htmls = "";
                try {
                    JSONObject jObject = new JSONObject(response);
                    // result is read as text and parsed again as an array. A missing key or a
                    // non-array value throws, which ends in the toast with nothing drawn.
                    String aJsonString = jObject.getString("result");

                    JSONArray array = new JSONArray(aJsonString);
                    Log.d("Http Post Response:", "PRE sat array length" + array.length());
                    for (int i = 0; i < array.length(); i++) {
                        // Any row missing one of these six keys throws, which aborts the whole
                        // render, not just that row.
                        JSONObject row = array.getJSONObject(i);
                        String description = row.getString("description");
                        String owner_guid = row.getString("owner_guid");
                        String owner_icon = row.getString("owner_icon");
                        String owner_username = row.getString("owner_username");
                        String owner_description = row.getString("owner_description");
                        String container_guid = row.getString("container_guid");
                        Log.d("Http Post Response:", "PRE sat description" + description);
                        // Kept so that a tap on this row's icon can open the owner's page with its
                        // name, icon and description.
                        pass_user_page_icon.add(owner_icon);
                        pass_user_page_username.add(owner_username);
                        pass_user_page_guid.add(owner_guid);
                        pass_user_page_description.add(owner_description);
                        comments = "<div style=\"width: 100%;float: left;border-bottom:1px solid #CCCCCC;padding:15px\"><a href=\"user:" + htmlText(owner_guid) + "\"><div style=\"float:left;padding-right: 15px;\"><img style=\"width:150px;height:150px\" src=\"" + htmlText(owner_icon) + "\"></div></a><div style=\"padding-top: 15px;color:#3f729b;font-size: 60px;\">" + htmlText(description) + "</div></div>";
                        // Prepending reverses the array: rows R0, R1, R2 come out as R2 R1 R0, so
                        // the last row is shown at the top.
                        htmls = comments + htmls;
                    }
                    htmls = "<html><head>" + scripts + "</head><body>" + htmls + "</body></html>";
                    // An empty answer leaves the Parse comments in place.
                    if (array.length() > 0) {
                        wb.loadDataWithBaseURL("file:///android_asset/", htmls , "text/html", "utf-8", "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Comments.this, "Sorry couldn't load", Toast.LENGTH_SHORT).show();
                }
                Log.d("Http Post Response:", "PRE sat" + response);
            }
        };
    }

    /**
     * Escapes markup characters for HTML text and attribute values; for example a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;. A null value is shown as the word null instead of throwing.
     */
    private static String htmlText(String value) {
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:", "PRE sat" + error);
            }
        };
    }

    /**
     * Builds a callback for a like request. It reads result.entity_guid and result.liked, and for
     * any liked value except yes it changes the element in the shown page in place.
     */
    private Response.Listener<String> addlikeresponse(final WebView view) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Http Post Response:", "PRE sat" + response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    JSONObject iObject = jObject.getJSONObject("result");

                    // This local hides the field of the same name; only the response's guid is
                    // used below.
                    String entity_guid = iObject.getString("entity_guid");
                    String liked = iObject.getString("liked");
                    Log.d("Http Post Response:", "PRE sat entity_guid" + entity_guid);
                    Log.d("Http Post Response:", "PRE sat liked" + liked);
                    final String finalUrl1 = entity_guid;


                    if (liked.equals("yes")) {

                    } else {
                        Log.d("Http Post Response:", "PRE sat Made it");
                        // Greys the first element whose class is the guid and points its link at
                        // likeitem:guid. It also lowers by one the number in the element whose id
                        // is changelikes plus the guid, so 5 becomes 4.
                        view.loadUrl("javascript:(function(){document.getElementsByClassName('" + finalUrl1 + "')[0].style.color = \"#cccccc\";document.getElementsByClassName('" + finalUrl1 + "')[0].setAttribute('href', 'likeitem:" + finalUrl1 + "');var likes = document.getElementById(\"changelikes" + finalUrl1 + "\").innerHTML; var x = parseInt(likes, 10)-1;document.getElementById(\"changelikes" + finalUrl1 + "\").innerHTML=x;})()");
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * On any answer from the REST comment post, restarts this screen with the same objectid so
     * both sources are read again and the new comment appears.
     */
    private Response.Listener<String> addcommentresponse() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Http Post Response:", "PRE sat" + response);

                Intent myIntent = new Intent(Comments.this,Comments.class);
                myIntent.putExtra("objectid", objectid);
                // Finishing before starting the new copy keeps only one comments screen on the
                // back stack.
                finish();
                startActivity(myIntent);
            }
        };
    }

    private Response.ErrorListener errorcommentresponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Http Post Response:", "PRE sat" + error);
            }
        };
    }


    /**
     * Sends one comment to both sources: the URL-encoded text to the REST endpoint, and the raw
     * text as a new Parse Comment on the post. A success from either one restarts the screen.
     */
    public void postcomment(String commenttext) {
        Log.d("Http Post Response:", "PRE sat pre comment");
        queue = MyVolley.getRequestQueue(getApplicationContext());
        // Keeps the unencoded text for Parse, since commenttext is replaced by its encoded form
        // below.
        final String finalComment = commenttext;

        try {
            // Encodes for the query string, so a space becomes + and & becomes %26; if UTF-8 were
            // unsupported, the raw text would be sent.
            commenttext = URLEncoder.encode( commenttext, "UTF-8" );
            Log.d("Http Post Response:", "PRE sat commenttext: " + commenttext);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

            StringRequest myReq = new StringRequest(Request.Method.POST,
                    "https://gallery-service.example/services/api/rest/json/?method=likes.add_comment" + "&entity_guid=" + entity_guid + "&comment_string=" + commenttext + "&auth_token=" + auth_token_string + "&api_key=YOUR_API_KEY",
                    addcommentresponse(),
                    errorcommentresponse()
            ) {

            };
            queue.add(myReq);

            ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
            // Loads the post by objectid first, so the comment can name it as parent and be added
            // to its comment array.
            query.getInBackground(objectid, new GetCallback<ParseObject>() {

                @Override
                public void done(ParseObject post, ParseException e) {
                    if (e == null) {
                        ParseUser currentUser = ParseUser.getCurrentUser();
                        ParseObject myComment = new ParseObject("Comment");
                        // addUnique adds the comment to the post's comment array only if it is not
                        // already there.
                        post.addUnique("comment", myComment);
                        myComment.put("content", finalComment );
                        myComment.put("user",currentUser);
                        myComment.put("parentid",post.getObjectId());
                        myComment.put("parent",post);
                        // Only a successful save restarts the screen; a failed save leaves it as
                        // it is.
                        myComment.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Intent myIntent = new Intent(Comments.this,Comments.class);
                                    myIntent.putExtra("objectid", objectid);
                                    finish();
                                    startActivity(myIntent);
                                }
                            }
                        });
                    }
                }

            });

    }

    /**
     * Handles links tapped in the generated page by matching their text. The three checks are
     * separate, not else-if, so one URL can match more than one. Each later check sees the URL as
     * changed by the earlier ones.
     */
    class MyWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Handles the app's custom link schemes (user:, comment, like:) inside the page
            String comment = null;

            // A user: link carries an owner guid. The loop looks that guid up in the REST owner
            // lists, and with no match nothing opens.
            if(url.toLowerCase().contains("user:")) {
                url = url.replace("user:", "");

                for (int i = 0; i < pass_user_page_guid.size(); i++) {
                    String check_guid = pass_user_page_guid.get(i);

                    if(check_guid.equals(url)) {
                        Log.d("url", "pass_user_page_username" + pass_user_page_username.get(i));
                        Log.d("url", "pass_user_page_guid" + pass_user_page_guid.get(i));
                        Log.d("url", "pass_user_page_icon" + pass_user_page_icon.get(i));
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("user_page_guid", pass_user_page_guid.get(i));
                        editor.putString("pass_user_page_username", pass_user_page_username.get(i));
                        editor.putString("pass_user_page_icon", pass_user_page_icon.get(i));
                        editor.putString("pass_user_page_description", pass_user_page_description.get(i));
                        editor.commit();
                        Intent myIntent = new Intent(Comments.this, User.class);
                        // Setting i to the list size ends the loop after the first match, so only
                        // one User screen starts.
                        i=pass_user_page_guid.size();
                        startActivity(myIntent);
                    }

                }
                Log.d("url", url);
            }

            if(url.toLowerCase().contains("comment")) {
                url = url.replace("file:///android_asset/?comment=", "");
                Log.d("url", "url: " + url);
                try {
                    comment = URLDecoder.decode(url,"UTF-8");
                    Log.d("comment", "comment: " + comment );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                final String finalComment = comment;
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
                query.getInBackground(objectid, new GetCallback<ParseObject>() {

                    @Override
                    public void done(ParseObject post, ParseException e) {
                        if (e == null) {
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            ParseObject myComment = new ParseObject("Comment");
                            post.addUnique("comment", myComment);
                            myComment.put("content", finalComment );
                            myComment.put("user",currentUser);
                            myComment.put("parentid",post.getObjectId());
                            myComment.put("parent", post);
                            // Saved with no callback and no reload, so the new comment is not
                            // drawn until the screen is next loaded.
                            myComment.saveInBackground();
                        }
                    }

                });

                Log.d("url", url);
            }
            if(url.toLowerCase().contains("like")) {
                // The rest of the URL is used as the Parse object id of the liked post.
                url = url.replace("like:", "");
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
                query.getInBackground(url, new GetCallback<ParseObject>() {

                    @Override
                    public void done(ParseObject post, ParseException e) {
                        if (e == null) {
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            // addUnique keeps the current user from being added to usersliked
                            // twice.
                            post.addUnique("usersliked", currentUser);
                            post.saveInBackground();
                        }
                }

            });

            Log.d("url", url);
            }
            // Returning true for every URL means the WebView never navigates on its own; only the
            // handling above reacts to a tap.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Posting the scroll to the ScrollView queues it behind work already waiting on the
            // main thread, instead of running it inside this callback.
            final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView2);
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            // Both overrides only pass through to the default WebViewClient behaviour.
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onLoadResource(WebView view, String url)
        {

            super.onLoadResource(view, url);
        }




    }

}
