/*
 * Shows the signed-in user's notifications as generated HTML in a WebView and turns taps inside
 * that page into app actions. onCreate reads saved ids and the token from shared preferences,
 * wires the bottom buttons to other screens, and sends one GET request. That request's listener
 * builds one HTML row per notification and fills four parallel lists describing each row's owner.
 * MyWebViewClient intercepts every link: follow, unfollow, like and unlike first change the page
 * through injected JavaScript, then ask the server or Parse, and the callbacks confirm or roll
 * back the change. The pageowner link starts a camera, then an image editor through
 * onActivityResult, and the edited picture is uploaded as the user's profile icon.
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

import com.android.volley.DefaultRetryPolicy;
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
 * The activity, the Volley listeners and MyWebViewClient share its fields: the token and guids
 * read once in onCreate go into every later request URL, and the row lists filled by the
 * notifications response are read when a user link is tapped.
 */
public class Notifications extends ActionBarActivity {
	
    /**
     * Volley queue for every request this screen sends; onCreate sets it, and it is fetched again
     * before each follow or unfollow request.
     */
    RequestQueue queue;
    int photocount;
    /**
     * Request codes let onActivityResult tell the two results apart: the camera result (0) starts
     * the editor, and the editor result (1) triggers the upload.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int ADOBE_EDITER = 1;
    private String objectid;
    ParseUser pageowner;	
	/**
	 * Head markup for the generated page: it loads jQuery, lazyload, imagesLoaded and masonry from
	 * the app assets, plus an icon stylesheet. On ready it lazy-loads img.lazy images with a 1000
	 * ms fade once they come within 200 px, and after each such image loads it re-runs the masonry
	 * layout of .container on .item elements.
	 */
	String scripts="<script src=\"file:///android_asset/jquery.min.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/jquery.lazyload.min.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/jquery.lazyload.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/imagesloaded.pkgd.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/masonry.pkgd.js\" type=\"text/javascript\"></script><script>$(document).ready(function(){" +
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
			"});</script><link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/font-awesome/4.4.0/css/font-awesome.min.css\">";	
	String followershtml;
	/**
	 * Empty until onCreate loads them from shared preferences; request URLs and page links
	 * concatenate these values as they are.
	 */
	String auth_token_string = "";
	String entity_guid = "";
	String user_entity_guid = "";
	String user_guid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the preference values must be read before the request URL is built at the
		// end of this method, and the WebView client must be set before the response loads a page
		// into it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications);
        //I am loading these in because they have been previously saved.   
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        entity_guid=prefs1.getString("entity_guid", "");
    	Log.d("Http Post Responses:", "PRE sat entity_guid" + entity_guid); 
        auth_token_string=prefs1.getString("mhtoken", "");
    	Log.d("Http Post Responses:", "PRE sat auth_token_string loaded");
        // Both user_entity_guid and user_guid are read from the same "user_guid" key, so they
        // always hold the same value.
        user_entity_guid=prefs1.getString("user_guid", "");
    	Log.d("Http Post Responses:", "PRE sat user_entity_guid" + user_entity_guid);
    	user_guid=prefs1.getString("user_guid", "");
    	Log.d("Http Post Response:", "PRE sat user_guid" + user_guid);	
		// JavaScript must be enabled both for the page scripts and for the javascript: URLs that
		// the follow and like handlers load later. Wide viewport with overview mode scales the
		// pixel-sized layout (150 px icons, 45 px text) to the screen width, and zoom is switched
		// off.
		final WebView wb = (WebView) findViewById(R.id.webView2);
	    wb.getSettings().setJavaScriptEnabled(true);
	    wb.getSettings().setLoadWithOverviewMode(true);
	    wb.getSettings().setUseWideViewPort(true);
	    wb.getSettings().setBuiltInZoomControls(false);
	    wb.getSettings().setSupportZoom(false);
	    // Without this client, taps on user:, objectid: and similar links would not be routed to
	    // the command handling in shouldOverrideUrlLoading.
	    wb.setWebViewClient(new MyWebViewClient());
		final ImageButton home_button = (ImageButton) findViewById(R.id.home_button);
		home_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside the listener, this is the click listener itself, so cancelAll removes
				// only queued requests whose tag is that listener object before leaving for the
				// feed.
				queue.cancelAll(this);
			    Intent myIntent = new Intent(Notifications.this, Feed.class);
			    Notifications.this.startActivity(myIntent);			
			}
		});	
		final ImageButton search_button = (ImageButton) findViewById(R.id.search_button);
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queue.cancelAll(this);
			    Intent myIntent = new Intent(Notifications.this, Search.class);
			    Notifications.this.startActivity(myIntent);			
			}
		});	
		final ImageButton camera_button = (ImageButton) findViewById(R.id.camera_button);
		camera_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queue.cancelAll(this);
			    Intent myIntent = new Intent(Notifications.this, FirstSnap.class);
			    Notifications.this.startActivity(myIntent);			
			}
		});	
		ImageButton notifications_button = (ImageButton) findViewById(R.id.notifications_button);
		notifications_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queue.cancelAll(this);
			    // Starts a fresh instance of this same screen, which loads the notifications again
			    // from scratch.
			    Intent myIntent = new Intent(Notifications.this, Notifications.class);
			    Notifications.this.startActivity(myIntent);			
			}
		});	
		ImageButton profile_button = (ImageButton) findViewById(R.id.profile_button);
		profile_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queue.cancelAll(this);
		    	// Opens the user's own page: user_page_guid gets the user's guid and the passed
		    	// username, icon and description are blanked. A user: link in the page instead
		    	// fills all four from the matching notification row.
		    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		    	SharedPreferences.Editor editor = prefs.edit();
                editor.putString("user_page_guid", user_guid);
                editor.putString("pass_user_page_username", "");
                editor.putString("pass_user_page_icon", "");
                editor.putString("pass_user_page_description", "");
                // commit writes synchronously and returns only after the preferences are stored,
                // before User is started.
                editor.commit(); // commit changes			
			    Intent myIntent = new Intent(Notifications.this, User.class);
			    Notifications.this.startActivity(myIntent);			
			}
		});
        // The click listeners above use queue, but clicks can only arrive after onCreate returns,
        // by which time this line has set it.
        queue = MyVolley.getRequestQueue(getApplicationContext());
        // GET request for the notifications of user_entity_guid, authenticated by the saved token
        // in the query string; its listener renders the result into wb, and its error listener
        // only logs.
        final StringRequest myReq=new StringRequest(Request.Method.GET,
        		"https://service.example/services/api/rest/json/?method=user.friend.get_notifications&entity_guid="+user_entity_guid+"&auth_token="+auth_token_string+"&api_key=YOUR_API_KEY",
        		getnotificationsresponse(wb),
        		errorgetnotificationsresponse())
        {        	
        };
        // A 5000 ms timeout with one retry. With the default backoff multiplier of 1, the retry's
        // timeout grows to 5000 + 5000 × 1 = 10000 ms, so the request can take up to about 15 s
        // before the error listener runs.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));        
        queue.add(myReq);   
	}	
	/**
	 * Four parallel lists: index i in each describes the owner of the i-th notification row. The
	 * response listener appends to them, and the user: link handler searches pass_user_page_guid
	 * and reads the same index from the others.
	 */
	List<String> pass_user_page_icon=new ArrayList<String>();	
	List<String> pass_user_page_username=new ArrayList<String>();
	List<String> pass_user_page_guid=new ArrayList<String>();
	List<String> pass_user_page_description=new ArrayList<String>();
    /**
     * Builds the listener that turns the server's JSON into the notifications page and loads it
     * into the given WebView.
     */
    private  Response.Listener<String> getnotificationsresponse(final WebView view) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	
            	Log.d("Http Post Response:", "PRE sat" +response);            	
            	String html="";
                try {
					JSONObject jsoninfo = new JSONObject(response);
					// The "result" value is read as a string and parsed again, so it may hold
					// either a JSON array or a string containing one; getString turns an array
					// into its JSON text, so both cases reach the same JSONArray.
					String information=jsoninfo.getString("result");
					JSONArray array = new JSONArray(information);
					Log.d("Http Post Response:", "PRE sat array length" +array.length());					
					// Each row must have entity_guid, owner_guid, isFriend, owner_icon,
					// owner_username, owner_description and description. If one is missing,
					// getString throws, the catch shows a toast and no page is loaded, but rows
					// handled before it stay in the lists.
					for (int i = 0; i < array.length(); i++) {
					    final JSONObject row = array.getJSONObject(i);
					    final String notification_entity_guid = row.getString("entity_guid");
					    Log.d("Http Post Response:", "PRE sat notification_entity_guid" + notification_entity_guid);
					    final String owner_guid = row.getString("owner_guid");		
					    Log.d("Http Post Response:", "PRE sat owner_guid" + owner_guid);
					    final String isFriend = row.getString("isFriend");						    
					    Log.d("Http Post Response:", "PRE sat isFriend" + isFriend);					    					    					   					  
					    final String owner_icon = row.getString("owner_icon");		
					    Log.d("Http Post Response:", "PRE sat owner_icon" + owner_icon);					    
					    final String owner_username = row.getString("owner_username");
					    Log.d("Http Post Response:", "PRE sat owner_username" + owner_username);
					    final String owner_description = row.getString("owner_description");
					    Log.d("Http Post Response:", "PRE sat owner_description" + owner_description);	
					    
					    // The four lists are appended in the same order so their indices stay
					    // aligned. Nothing clears them, so a second response would append after
					    // the first.
					    pass_user_page_icon.add(owner_icon);
					    pass_user_page_username.add(owner_username);					    
					    pass_user_page_guid.add(owner_guid);	
					    pass_user_page_description.add(owner_description);					    
					    String description=row.getString("description");
					    Log.d("Http Post Response:", "PRE sat description" + description);	
					    // Server values are escaped before being placed into the page
					    String safe_owner_guid=TextUtils.htmlEncode(owner_guid);
					    String safe_owner_icon=TextUtils.htmlEncode(owner_icon);
					    String safe_owner_username=TextUtils.htmlEncode(owner_username);
					    String safe_description=TextUtils.htmlEncode(description);
					    // Only when isFriend is exactly the string "true" does the text become an
					    // objectid: link that opens Snaps for this notification's entity.
					    // Otherwise the text is plain and only the icon's user: link remains.
					    if(isFriend.equals("true"))
					    {
						    html+="<div style='border-bottom: 1px solid #CCC;padding: 10px;'><a href='user:"+safe_owner_guid+"'><img style='width:150px;height:150px;vertical-align:middle' src='"+safe_owner_icon+"'></a><span style='font-size: 45px;padding-left: 27px;'><a style='text-decoration:none;color:#000;' href='objectid:"+TextUtils.htmlEncode(notification_entity_guid)+"'>"+safe_owner_username+" - "+safe_description+"</a></span></div>";					    	
					    }else{
						    html+="<div style='border-bottom: 1px solid #CCC;padding: 10px;'><a href='user:"+safe_owner_guid+"'><img style='width:150px;height:150px;vertical-align:middle' src='"+safe_owner_icon+"'></a><span style='font-size: 45px;padding-left: 27px;'>"+safe_owner_username+" - "+safe_description+"</span></div>";	
					    }
					}

				    // The follow and unfollow classes are the two looks that the injected follow
				    // scripts switch a followbutton element between.
				    final String style="<style>\n" +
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
					final String s="<div style=\"width: 100%; text-align: center; position: fixed; bottom: 0px; background-color: black;padding-top: 20px;\">\n" +
							"<a href=\"home\" style=\"color:#fff\"><div style=\"float:left;width:20%;border-bottom: 20px solid #55acee;\"><i class=\"fa fa-home fa-5x\"></i></div></a>\n" +
							"<a href=\"search\" style=\"color:#fff\"><div style=\"float:left;width:20%;\"><i class=\"fa fa-search fa-5x\"></i></div></a>\n" +
							"<a href=\"camera\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-camera fa-5x\"></i></div></a>\n" +
							"<a href=\"notifications:\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-comments fa-5x\"></i></div></a>\n" +
							"<a href=\"user:"+user_entity_guid+"\" style=\"color:#ccc\"><div style=\"float:left;width:20%\"><i class=\"fa fa-user fa-5x\"></i></div></a>\n" +
							"</div>";
				    // Assembled page: the asset scripts and both style blocks go in the head, and
				    // all notification rows go in the body.
				    final String fhtmls="<html><head>"+scripts+style+"<style>body{-webkit-tap-highlight-color: rgba(0, 0, 0, 0);margin:0;padding:0;}</style></head><body>"+html+"</body></html>";	
				    view.loadDataWithBaseURL("file:///android_asset/",fhtmls, "text/html", "utf-8", "");							    					    			            	        										
				} catch (JSONException e) {					
					e.printStackTrace();
					// On malformed JSON the WebView keeps whatever it showed before and the user
					// only sees this toast.
					Toast.makeText(Notifications.this, "Sorry couldn't load", Toast.LENGTH_SHORT).show();
				}                                 
            }
        };
    }    
    private static String jsString(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }
    /**
     * Builds the listener for a failed notifications request; it only logs, so the WebView stays
     * as it was.
     */
    private  Response.ErrorListener errorgetnotificationsresponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {            	
            	Log.d("Http Post Response:", "PRE sat" +error);            	            	
            }
        };
    }       
    /**
     * PNG is lossless, so the quality argument of 100 has no effect; the whole image is encoded
     * into memory.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
  	  } 
  	  /**
  	   * Resolves a content Uri to the file path in its MediaStore DATA column, taken from the
  	   * first row of the result.
  	   */
  	  public String getPath(Uri uri) {
  	    String[] projection = { MediaStore.Images.Media.DATA };
  	    Cursor cursor = managedQuery(uri, projection, null, null, null);
  	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
  	    // If the query finds no row, moveToFirst returns false and the following getString throws.
  	    cursor.moveToFirst();
  	    return cursor.getString(column_index);
  	  }   
    @Override
  	protected void onActivityResult(int requestcode, int resultcode, Intent data){
  		// Runs only when the editor finished with RESULT_OK; a cancelled edit uploads nothing.
  		if(requestcode == ADOBE_EDITER && resultcode==RESULT_OK){  			
		    	System.out.println("length: 2");
			    String fileName = "YourImage.png";
			    Bitmap bitmap = null;
			    // Same path that the camera branch below passes to the editor as its output, so
			    // this reads back exactly the image the editor wrote.
			    String completePath = Environment.getExternalStorageDirectory() + "/" + fileName;

			    File imageFile = new File(completePath);
			    Uri imageUri = Uri.fromFile(imageFile);

			    try {
			      bitmap = MediaStore.Images.Media.getBitmap(Notifications.this.getContentResolver(), imageUri);
			    } catch (IOException e) {
			      e.printStackTrace();
			    }

			    byte[] pfArray = getBytesFromBitmap(bitmap);
			     long lengthbmp = pfArray.length;
			     System.out.println("length: " + lengthbmp);
		         // The PNG bytes become a ParseFile stored on the current user's "profileicon"
		         // field, and the file is uploaded with the user's save.
		         ParseFile file = new ParseFile("resume.png", pfArray);

		         ParseUser user = ParseUser.getCurrentUser();
		         user.put("profileicon", file);
		        
		         // Both outcomes do the same thing, finish this screen and open User with
		         // objectid, so a failed save is not shown to the user.
		         user.saveInBackground(new SaveCallback() {
		 			@Override
		 			public void done(ParseException e) {
		 	        	if(e==null)
		 	        	{

		 	                Intent myIntent = new Intent(Notifications.this, User.class);
		 	                myIntent.putExtra("objectid", objectid);
		 	               Notifications.this.finish(); 			 	                
		 	                Notifications.this.startActivity(myIntent);
		 	        	}
		 	        	else
		 	        	{			 	          
				             Intent myIntent = new Intent(Notifications.this, User.class);
				             myIntent.putExtra("objectid", objectid);
				            Notifications.this.finish(); 			 	                
				             Notifications.this.startActivity(myIntent);	 	        		
		 	        	}
		 	        }		            	
		         });	
  		}
  		// Runs for any camera result that carries data, whatever its result code; a result without
  		// data is ignored.
  		if(requestcode == REQUEST_CAMERA && data != null){
	    	System.out.println("length: OK");
	    	Uri mImageCaptureUri = data.getData();
		    String fileName = "YourImage.png";
		    String completePath = Environment.getExternalStorageDirectory() + "/" + fileName;

		    File file = new File(completePath);
				Uri photoUri = Uri.fromFile(file);
				
				// Editor input is the captured image Uri and output is the fixed PNG path above,
				// limited to the Mp5 size at quality 90; its result comes back here with
				// ADOBE_EDITER.
				Intent newIntent = new AviaryIntent.Builder(this)
					.setData(mImageCaptureUri)
					.withOutput(photoUri)
					.withOutputFormat(Bitmap.CompressFormat.PNG)
					.withOutputSize(MegaPixels.Mp5)
					.withOutputQuality(90)
					.build();
				
				startActivityForResult(newIntent, ADOBE_EDITER);  			
  			
  		}
  		// Passed on so the base activity sees every result, including the ones handled above.
  		super.onActivityResult(requestcode, resultcode, data);
  	} 
    /**
     * Builds the listener for a follow request; the JSON result holds friend_guid and success, and
     * the matching button is set to its final state from these.
     */
    private  Response.Listener<String> followuserresponse(final WebView view) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
            	
            	Log.d("Http Post Response:", "PRE sat follow" +response);            	
            	
                try {
					JSONObject jsoninfo = new JSONObject(response);
					final JSONObject result=jsoninfo.getJSONObject("result");
					// Escaped because it is pasted into JavaScript string literals; the escapes
					// decode there back to the real guid, so the element ids still match.
					final String friend_guid = jsString(result.getString("friend_guid"));	
					final String success =result.getString("success");
				    Log.d("Http Post Response:", "PRE sat friend_guid" + friend_guid);
				    // On "true" the button shows Unfollow and its link becomes unfollow:, the same
				    // state the click handler already set. Any other value puts the button back to
				    // Follow.
				    if(success.equals("true")){
				    	view.loadUrl("javascript:(function(){" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").innerHTML=\"Unfollow\";" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"\";" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"unfollow"+friend_guid+" unfollow\";" +
			            		"document.getElementsByClassName('followlink"+friend_guid+"')[0].setAttribute('href', 'unfollow:"+friend_guid+"');" +
			            		"})()");
				    }else{
				    	view.loadUrl("javascript:(function(){" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").innerHTML=\"Follow\";" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"\";" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"follow"+friend_guid+" follow\";" +
			            		"document.getElementsByClassName('followlink"+friend_guid+"')[0].setAttribute('href', 'followuser:"+friend_guid+"');" +
			            		"})()");				    	
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}                                 
            }
        };
    }    
    /**
     * Builds the listener for a failed follow request: it rolls the button back to Follow.
     * friend_guid must already be jsString-escaped, which the caller does.
     */
    private  Response.ErrorListener errorfollowuserresponse(final WebView view,final String friend_guid) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {            	
            	Log.d("Http Post Response:", "PRE sat" +error);
            	Log.d("Http Post Response:", "PRE sat friend_guid" + friend_guid);
            	view.loadUrl("javascript:(function(){" +
                		"document.getElementById(\"followbutton"+friend_guid+"\").innerHTML=\"Follow\";" +
                		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"\";" +
                		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"follow"+friend_guid+" follow\";" +
                		"document.getElementsByClassName('followlink"+friend_guid+"')[0].setAttribute('href', 'followuser:"+friend_guid+"');" +
                		"})()");            	            	
            }
        };
    }    
    /**
     * Mirror of followuserresponse for unfollow requests: "true" keeps the Follow state the click
     * handler set, and anything else puts back Unfollow.
     */
    private  Response.Listener<String> unfollowuserresponse(final WebView view) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
            	
            	Log.d("Http Post Response:", "PRE sat follow" +response);            	
            	
                try {
					JSONObject jsoninfo = new JSONObject(response);
					final JSONObject result=jsoninfo.getJSONObject("result");
					final String friend_guid = jsString(result.getString("friend_guid"));	
					final String success =result.getString("success");	
				    Log.d("Http Post Response:", "PRE sat friend_guid" + friend_guid);
				    if(success.equals("true")){
				    	view.loadUrl("javascript:(function(){" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").innerHTML=\"Follow\";" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"\";" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"follow"+friend_guid+" follow\";" +
			            		"document.getElementsByClassName('followlink"+friend_guid+"')[0].setAttribute('href', 'followuser:"+friend_guid+"');" +
			            		"})()");
				    }else{
				    	view.loadUrl("javascript:(function(){" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").innerHTML=\"Unfollow\";" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"\";" +
			            		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"unfollow"+friend_guid+" unfollow\";" +
			            		"document.getElementsByClassName('followlink"+friend_guid+"')[0].setAttribute('href', 'unfollow:"+friend_guid+"');" +
			            		"})()");				    	
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}                                 
            }
        };
    }    
    /**
     * Rolls the button back to Unfollow when an unfollow request fails; friend_guid arrives
     * already escaped by the caller.
     */
    private  Response.ErrorListener errorunfollowuserresponse(final WebView view,final String friend_guid) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {            	
            	Log.d("Http Post Response:", "PRE sat" +error);
            	Log.d("Http Post Response:", "PRE sat friend_guid" + friend_guid);
            	view.loadUrl("javascript:(function(){" +
                		"document.getElementById(\"followbutton"+friend_guid+"\").innerHTML=\"Unfollow\";" +
                		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"\";" +
                		"document.getElementById(\"followbutton"+friend_guid+"\").className = \"unfollow"+friend_guid+" unfollow\";" +
                		"document.getElementsByClassName('followlink"+friend_guid+"')[0].setAttribute('href', 'unfollow:"+friend_guid+"');" +
                		"})()");           	            	
            }
        };
    }        
   /**
    * Treats every link in the page as a command. A keyword found in the URL picks the action, the
    * prefix is stripped to get the id, and the WebView itself never navigates.
    */
   class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(final WebView view, String url) {

	    	Log.d("cloudcode", "here: ");
	    	Log.d("url", "url: "+url);
	        
	    	// Each branch strips its prefix from url, so later checks see the shortened value
	    	if(url.toLowerCase().contains("unfollow")){
	    		url=url.replace("unfollowuser:", "");
	    		url=url.replace("unfollow:", "");	
	        	Log.d("unfollow", url);
	        	// jsUrl goes only into the injected JavaScript and to the error listener; the
	        	// unescaped url goes into the request URL.
	        	final String jsUrl = jsString(url);
            	view.loadUrl("javascript:(function(){" +
	            		"document.getElementById(\"followbutton"+jsUrl+"\").innerHTML=\"Follow\";" +
	            		"document.getElementById(\"followbutton"+jsUrl+"\").className = \"\";" +
	            		"document.getElementById(\"followbutton"+jsUrl+"\").className = \"follow"+jsUrl+" follow\";" +
	            		"document.getElementsByClassName('followlink"+jsUrl+"')[0].setAttribute('href', 'followuser:"+jsUrl+"');" +
	            		"})()");	    	
            	
            	queue = MyVolley.getRequestQueue(getApplicationContext());
            	final StringRequest myReq = new StringRequest(Request.Method.POST,
            			"https://service.example/services/api/rest/json/?method=user.friend.remove&friend_guid="+url+"&auth_token="+auth_token_string+"&api_key=YOUR_API_KEY",
                		unfollowuserresponse(view),
                		errorunfollowuserresponse(view,jsUrl))
            	{
            	    
            	};
            	queue.add(myReq);
            	myReq.setRetryPolicy(new DefaultRetryPolicy(
                		5000,
                		1,
                		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));               	
        		Log.d("url", url);    
	    	}        	
	    	// Optimistic follow, the reverse of the unfollow branch: the button shows Unfollow at
	    	// once, then a POST to user.friend.add is sent. The link only reaches this check after
	    	// the unfollow branch, and "unfollowuser:" has already been stripped there.
	    	if(url.toLowerCase().contains("followuser")){
	    		url=url.replace("followuser:", "");	
	        	Log.d("followuser", url);
	        	final String jsUrl = jsString(url);
            	view.loadUrl("javascript:(function(){" +
	            		"document.getElementById(\"followbutton"+jsUrl+"\").innerHTML=\"Unfollow\";" +
	            		"document.getElementById(\"followbutton"+jsUrl+"\").className = \"\";" +
	            		"document.getElementById(\"followbutton"+jsUrl+"\").className = \"unfollow"+jsUrl+" unfollow\";" +
	            		"document.getElementsByClassName('followlink"+jsUrl+"')[0].setAttribute('href', 'unfollow:"+jsUrl+"');" +
	            		"})()");	    	
	            	
            	queue = MyVolley.getRequestQueue(getApplicationContext());
            	final StringRequest myReq = new StringRequest(Request.Method.POST,
            			"https://service.example/services/api/rest/json/?method=user.friend.add&friend_guid="+url+"&auth_token="+auth_token_string+"&api_key=YOUR_API_KEY",
                		followuserresponse(view),
                		errorfollowuserresponse(view,jsUrl))
            	{
            	    
            	};
            	queue.add(myReq);
            	myReq.setRetryPolicy(new DefaultRetryPolicy(
                		5000,
                		1,
                		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));               	
        		Log.d("url", url);    
	    	}               
	        // Opens the profile of a notification's owner. The prefix stripping above matters
	        // here: "followuser:42" also contains "user:", but that branch already reduced it to
	        // "42", so this check does not match again.
	        if(url.toLowerCase().contains("user:")){
	        	url=url.replace("user:", "");
	        	// Linear search of the parallel lists. When the guid is not among the rows,
	        	// nothing is stored and no screen opens.
	        	for(int i=0;i<pass_user_page_guid.size();i++)
	            {
	        		final String check_guid=pass_user_page_guid.get(i);
	            	if(check_guid.equals(url))
	            	{
	                	Log.d("url", "pass_user_page_username" + pass_user_page_username.get(i));
	                	Log.d("url", "pass_user_page_guid" + pass_user_page_guid.get(i));
	                	Log.d("url", "pass_user_page_icon" + pass_user_page_icon.get(i));               		            		        		    
				    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
				    	SharedPreferences.Editor editor = prefs.edit();
		                editor.putString("user_page_guid", pass_user_page_guid.get(i));
		                editor.putString("pass_user_page_username", pass_user_page_username.get(i));
		                editor.putString("pass_user_page_icon", pass_user_page_icon.get(i));
		                editor.putString("pass_user_page_description", pass_user_page_description.get(i));
		                editor.commit(); // commit changes			            		
	        		    Intent myIntent = new Intent(Notifications.this, User.class);
	                	  // Setting i to the list size ends the loop after the first match, so
	                	  // duplicate guids open User only once, with the first row's data.
	                	  i=pass_user_page_guid.size();
	    	             Notifications.this.startActivity(myIntent);
	                	            
	            	}                       
	            }        
	       		Log.d("url", url);    
	        }  
	        // Any URL containing "home" opens the feed and passes the URL, with any "user:"
	        // removed, as the objectid extra.
	        if(url.toLowerCase().contains("home")){
	        	url=url.replace("user:", "");
				 Intent myIntent = new Intent(Notifications.this, Feed.class);
				 myIntent.putExtra("objectid", url);
				 Notifications.this.startActivity(myIntent);
	       	 Log.d("url", url);   
	        }    	        
	        // Unlike the other links, this one finishes the current screen before opening
	        // FirstSnap.
	        if(url.toLowerCase().contains("camera")){
				 Intent myIntent = new Intent(Notifications.this, FirstSnap.class);
				 Notifications.this.finish();
				 Notifications.this.startActivity(myIntent);
	       	 Log.d("url", url);   
	        } 	        
	        // Starts the camera for a result; onActivityResult continues the flow with
	        // REQUEST_CAMERA, then the editor, then the profile-icon upload.
	        if(url.toLowerCase().contains("pageowner")){
	        	Log.d("url", url); 
				Intent startCustomCameraIntent = new Intent(Notifications.this, CameraActivity.class);				
				startActivityForResult(startCustomCameraIntent, REQUEST_CAMERA);		
		       	Log.d("url", url);  				
	        }    	        
	        // Opens Snaps for one entity, giving its guid both as the saved entity_guid preference
	        // and as the objectid extra.
	        if(url.toLowerCase().contains("objectid:")){
	        	 url=url.replace("objectid:", "");
				 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
				 SharedPreferences.Editor editor = prefs.edit();
				 editor.putString("entity_guid", url);
				 editor.commit(); 
				 Intent myIntent = new Intent(Notifications.this, Snaps.class);
				 myIntent.putExtra("objectid", url);
	             Notifications.this.startActivity(myIntent);
	        	Log.d("url", url);   
	        }        	        
	        // Optimistic like: the item is recolored, its links are switched to unlike:, and the
	        // count in changelikes is raised by one, all before Parse is contacted. Example: a
	        // count of "4" becomes 5.
	        if(url.toLowerCase().contains("likeitem")){
	        	url=url.replace("likeitem:", "");		       	
		        final String jsUrl = jsString(url);
		        view.loadUrl("javascript:(function(){document.getElementsByClassName('"+jsUrl+"')[0].style.color = \"#fb0a2a\";document.getElementsByClassName('"+jsUrl+"')[0].setAttribute('href', 'unlike:"+jsUrl+"');document.getElementById(\"image"+jsUrl+"\").setAttribute('href', 'unlike:"+jsUrl+"'); var likes = document.getElementById(\"changelikes"+jsUrl+"\").innerHTML; var x = parseInt(likes, 10) + 1 ;document.getElementById(\"changelikes"+jsUrl+"\").innerHTML=x;})()");	
		       	Log.d("url", "a"+url+"a");          
        		ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
		          
			    // Retrieve the object by id
        		final String finalUrl = jsUrl;
		        // Loads the Instagram object whose id is the stripped url. If this fetch fails,
		        // the callback does nothing and the optimistic change stays on the page.
		        query.getInBackground(url, new GetCallback<ParseObject>() {
		          public void done(ParseObject post, ParseException e) {
	 	              if (e == null) {	 	            	  
				              ParseUser user = ParseUser.getCurrentUser();
				              
				              // addUnique adds the user only if not already in usersliked, so a
				              // repeated like does not list the user twice.
				              post.addUnique("usersliked", user);
						      post.saveInBackground(new SaveCallback() {
						    	  public void done(ParseException e) {
						        	if(e==null)
						        	{	
						        		Toast.makeText(Notifications.this, "Added Like", Toast.LENGTH_SHORT).show();					        		
						        	}
						        	else
						        	{
					        	        // The save failed, so the like is undone on the page: gray
					        	        // color, the link back to likeitem:, and the count lowered
					        	        // by one.
					        	        view.loadUrl("javascript:(function(){document.getElementsByClassName('"+finalUrl+"')[0].style.color = \"#cccccc\";document.getElementsByClassName('"+finalUrl+"')[0].setAttribute('href', 'likeitem:"+finalUrl+"');var likes = document.getElementById(\"changelikes"+finalUrl+"\").innerHTML; var x = parseInt(likes, 10)-1;document.getElementById(\"changelikes"+finalUrl+"\").innerHTML=x;})()");			
										Toast.makeText(Notifications.this, "Error adding Like", Toast.LENGTH_SHORT).show();						        		
						        	}
						        }		            	
						      });				              
	 	              }
		        }
		      });
	       		Log.d("url", url);           	        	
	        }        	        
            // Optimistic unlike, the reverse of likeitem: the page changes first, then the current
            // user is removed from usersliked, and the change is undone on the page if the save
            // fails.
            if(url.toLowerCase().contains("unlike")){
	        	url=url.replace("unlike:", "");
	           final String jsUrl = jsString(url);
	           view.loadUrl("javascript:(function(){document.getElementsByClassName('"+jsUrl+"')[0].style.color = \"#cccccc\";document.getElementsByClassName('"+jsUrl+"')[0].setAttribute('href', 'likeitem:"+jsUrl+"');document.getElementById(\"image"+jsUrl+"\").setAttribute('href', 'likeitem:"+jsUrl+"'); var likes = document.getElementById(\"changelikes"+jsUrl+"\").innerHTML; var x = parseInt(likes, 10)-1;document.getElementById(\"changelikes"+jsUrl+"\").innerHTML=x;})()");        	
	           ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
		          
			    // Retrieve the object by id
	       		final String finalUrl1 = jsUrl;
	            query.getInBackground(url, new GetCallback<ParseObject>() {
		          public void done(ParseObject post, ParseException e) {
			        if (e == null) {
			              ParseUser user = ParseUser.getCurrentUser();				              
			              // removeAll drops every occurrence of the user from usersliked; when the
			              // user is not in it, the array stays as it was.
			              post.removeAll("usersliked", Arrays.asList(user));

						      post.saveInBackground(new SaveCallback() {
						    	  
						        public void done(ParseException e) {
						        	if(e==null)
						        	{
						        		Toast.makeText(Notifications.this, "removed Like", Toast.LENGTH_SHORT).show();

						        	}
						        	else
						        	{
					        	        // The save failed, so the like is restored on the page:
					        	        // red color, the unlike: link back, and the count raised
					        	        // by one.
					        	        view.loadUrl("javascript:(function(){document.getElementsByClassName('"+finalUrl1+"')[0].style.color = \"#fb0a2a\";document.getElementsByClassName('"+finalUrl1+"')[0].setAttribute('href', 'unlike:"+finalUrl1+"');var likes = document.getElementById(\"changelikes"+finalUrl1+"\").innerHTML; var x = parseInt(likes, 10) + 1 ;document.getElementById(\"changelikes"+finalUrl1+"\").innerHTML=x;})()");			
										Toast.makeText(Notifications.this, "Error removing Like", Toast.LENGTH_SHORT).show();						        		
						        	}
						        }
						      });			              
			        }
			      }
			    });	        	

	       		Log.d("url", url);           	        	
            }
	        
	        // Always true, so the WebView never loads a tapped URL itself; every link counts as
	        // handled here, including ones no branch matched.
	        return true;
	    }
	    /**
	     * Page lifecycle hooks with no added behavior; only onLoadResource calls through to the
	     * base class.
	     */
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {

	    }
	    @Override
	    public void onLoadResource(WebView view, String url) {
	        super.onLoadResource(view, url);
	    }
	    @Override
	    public void onPageFinished(WebView view, String url) {

	    }        	
}
}
