/*
 * Gives every test helpers that drive real app screens and a live local parse-server, and every
 * result is polled rather than assumed. waitFor is the core: it pumps the main looper so that
 * Parse and Volley callbacks posted there run. The start, sign-in, result and page helpers are
 * built on waitFor. Parse is reset after each test so the next one starts clean.
 */
package com.example.andrew.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.ParseReset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The app under Robolectric as its host, against the backend and stand-ins that backend/services.sh
 * starts. The app's own Application (App) initializes Parse for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /** Runs the main looper, as the host would, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Thirty seconds of wall time, not looper time, bound the wait; after that the test fails
        // instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling the looper for 20 ms runs the callbacks due by then, and the real sleep gives
            // background network threads time to post theirs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the satisfied condition queued, so callers see its follow-up
        // work done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, once it has started one. */
    static Intent waitForStarted(Activity activity) {
        // peek leaves the intent queued, so the check can repeat; get then removes it, so a second
        // call waits for the next start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent assertStarted(Activity activity, Class<?> screen) {
        Intent started = waitForStarted(activity);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Signs in through the launcher, as a user would, and returns the screen it opens. */
    static Intent signIn(String username, String password) {
        // setup runs create, start and resume, so the click listener is wired before the fields
        // are filled.
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // A rejected sign-in starts nothing, so this wait times out and fails the test.
        return waitForStarted(login);
    }

    /** A GET on parse-server with the master key, as a JSON object. */
    static JSONObject server(String path) throws Exception {
        // The master-key header lets the test read rows whatever their access rules.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "snaps-app");
        c.setRequestProperty("X-Parse-Master-Key", "snaps-master-key");
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // response as one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Ends the signed-in user's session on parse-server, as an expiry would; the app still holds it. */
    static void endSession() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/logout").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "snaps-app");
        c.setRequestProperty("X-Parse-Client-Key", "snaps-client-key");
        c.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
        assertEquals(200, c.getResponseCode());
    }

    /** A photo saved on parse-server: a solid square of the given colour. */
    static ParseFile photo(int color) throws ParseException {
        // A 64 by 64 bitmap of one colour compresses to a small lossless PNG; the quality argument
        // has no effect for PNG.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ParseFile file = new ParseFile("photo.png", png.toByteArray());
        // save blocks until the upload finishes, so the returned file already has its server URL.
        file.save();
        return file;
    }

    /** A shown image post by the signed-in user, made from the original post when one is given. */
    static ParseObject post(String hashtag, String originalpostid) throws ParseException {
        ParseObject post = new ParseObject("Instagram");
        post.put("hashtag", hashtag);
        // seller holds the objectId string and user the pointer; Purchased filters on the string.
        post.put("seller", ParseUser.getCurrentUser().getObjectId());
        post.put("user", ParseUser.getCurrentUser());
        post.put("photo", photo(Color.BLUE));
        post.put("type", "image");
        post.put("view", "show");
        if (originalpostid != null) {
            post.put("originalpostid", originalpostid);
        }
        post.save();
        return post;
    }

    /** A post by bob with a comment by carol, each saved as its owner; carol stays signed in on Parse. */
    static ParseObject bobsPostWithCarolsComment() throws ParseException {
        // logIn blocks and replaces the current user, so the post belongs to the first account and
        // the comment to the second.
        ParseUser.logIn("bob", "bob-pass");
        ParseObject post = post("by-bob", null);
        ParseUser.logIn("carol", "carol-pass");
        ParseObject comment = new ParseObject("Comment");
        comment.put("content", "carol-on-bob");
        comment.put("user", ParseUser.getCurrentUser());
        comment.put("parentid", post.getObjectId());
        // The unsaved comment is appended to the post's comment array; saving the post saves the
        // comment too, giving it an objectId.
        post.add("comment", comment);
        post.save();
        return post;
    }

    /** Whether the screen's image view shows an image that it loaded. */
    static boolean loaded(Activity screen, int id) {
        // No drawable, or a layout drawable that is not a bitmap, gives false.
        return ((ImageView) screen.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    /** Runs the activity that the screen started for a result, and hands that result back. */
    static void runForResult(Activity screen, Class<? extends Activity> expected) {
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Robolectric records a for-result start in both queues; dropping the plain copy keeps a
        // later waitForStarted from returning this request.
        shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        // The expected activity runs for real on the request's intent, and the wait lasts until it
        // calls finish.
        Activity started = Robolectric.buildActivity(expected, request.intent).setup().get();
        waitFor(started::isFinishing);
        // Hands the finished activity's result code and data to the screen's onActivityResult.
        shadowOf(screen).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** The page that the screen's WebView shows last. */
    static String page(WebView webView) {
        // Waits for the first loadDataWithBaseURL, then returns the page loaded last at that
        // moment; callers poll this to see later reloads.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on a link of the screen's page. */
    static void tap(WebView webView, String url) {
        // Calls the screen's own WebViewClient directly, as a link tap would; its return value is
        // ignored.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Lays the grid out as the screen would, so that its adapter makes its cells. */
    static View cell(GridView grid, int position) {
        // Exact 960 by 1600 specs force a full layout, so getView runs and child views exist;
        // positions count from the first visible child.
        grid.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 960, 1600);
        return grid.getChildAt(position);
    }

    /** A call on the REST API stand-in as the signed-in user; the JVM's proxy setting sends it there. */
    static String rest(String method) {
        // The method string is pasted in unencoded, so callers add further parameters with their
        // own ampersands, as entity_guid is added.
        try (Scanner in = new Scanner(new URL("https://api.example/services/api/rest/json/?method=" + method + "&auth_token=" + pref("mhtoken")).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the same default preferences that the app writes, and returns null when the key is
     * absent.
     */
    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }
}
