/*
 * Drives FirstSnap through its capture flow with the camera and editor activities run for real
 * through runForResult, then checks the Instagram row saved on Parse. The second test cancels the
 * camera instead and expects a return to Feed.
 */
package com.example.andrew.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.desmond.squarecamera.CameraActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class FirstSnapTest extends AppTestBase {

    @Test
    public void cameraThenEditorThenPostSavesTheSnap() throws Exception {
        signIn("alice", "alice-pass");
        FirstSnap snap = Robolectric.buildActivity(FirstSnap.class).setup().get();
        snap.findViewById(R.id.imageView4).performClick();
        // Order matters: the camera result must come back before FirstSnap starts the editor, and
        // runForResult handles one request at a time.
        runForResult(snap, CameraActivity.class);
        runForResult(snap, FeatherActivity.class);
        assertEquals(View.VISIBLE, snap.findViewById(R.id.layoutsnap).getVisibility());
        assertEquals(View.VISIBLE, snap.findViewById(R.id.textView17).getVisibility());
        assertNotNull(((ImageView) snap.findViewById(R.id.imageView4)).getDrawable());
        // FirstSnap's own width and height fields must both read 640; the row stores them as
        // strings, as checked below.
        assertEquals(640, snap.width);
        assertEquals(640, snap.height);

        // A random hashtag lets the query below find this run's post among earlier ones.
        String hashtag = "#snap-" + UUID.randomUUID();
        ((EditText) snap.findViewById(R.id.editText)).setText(hashtag);
        snap.findViewById(R.id.button).performClick();
        assertStarted(snap, Feed.class);
        // The expected toast text keeps its trailing space.
        assertEquals("Photo Posted! ", ShadowToast.getTextOfLatestToast());

        ParseObject post = ParseQuery.getQuery("Instagram").whereEqualTo("hashtag", hashtag).getFirst();
        String me = ParseUser.getCurrentUser().getObjectId();
        assertEquals(me, post.getString("seller"));
        assertEquals(me, post.getParseUser("user").getObjectId());
        assertEquals("image", post.getString("type"));
        assertEquals("show", post.getString("view"));
        assertEquals("640", post.getString("postwidth"));
        assertEquals("640", post.getString("postheight"));
        assertNotNull(post.getParseFile("photo").getUrl());
    }

    @Test
    public void aCameraCancelGoesHome() {
        signIn("alice", "alice-pass");
        FirstSnap snap = Robolectric.buildActivity(FirstSnap.class).setup().get();
        snap.findViewById(R.id.imageView4).performClick();
        // Here the camera does not run; its request is answered directly as cancelled with no
        // data.
        Intent camera = shadowOf(snap).getNextStartedActivityForResult().intent;
        // Drops the plain-started copy of the camera request so that assertStarted sees the next
        // start.
        shadowOf(snap).getNextStartedActivity();
        shadowOf(snap).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertStarted(snap, Feed.class);
        // Nothing starts after Feed, so the cancel opens no editor.
        assertNull(shadowOf(snap).getNextStartedActivity());
    }
}
