/*
 * Checks the Comments screen against both sources it merges: Parse Comment rows and the REST API's
 * entities.get_comments. Each test first signs in through Login so that the REST token is in
 * prefs. openComments then passes the post id both as the objectid extra and as the entity_guid
 * pref before building the activity.
 */
package com.example.andrew.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

public class CommentsTest extends AppTestBase {

    static Comments openComments(String postId) {
        // commit, not apply, so the pref is stored before Comments reads it in onCreate.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("entity_guid", postId).commit();
        return Robolectric.buildActivity(Comments.class, new Intent().putExtra("objectid", postId)).setup().get();
    }

    @Test
    public void postingAddsTheCommentToParseAndTheRestApiAndReloads() throws Exception {
        signIn("alice", "alice-pass");
        String id = post("commented", null).getObjectId();
        Comments comments = openComments(id);
        // The random suffix keeps the text unique across runs against the same server, and the
        // ampersand checks that HTML encoding on the page keeps it intact.
        String text = "Lovely & calm " + UUID.randomUUID();
        ((EditText) comments.findViewById(R.id.commenttext)).setText(text);
        comments.findViewById(R.id.commentbutton).performClick();

        // Posting restarts Comments for the same post instead of updating in place, so the reload
        // intent must carry the same objectid.
        Intent reload = waitForStarted(comments);
        assertEquals(id, reload.getStringExtra("objectid"));
        // The Parse save may land after the reload starts, so the test polls until exactly one
        // comment exists.
        waitFor(() -> {
            try {
                return ParseQuery.getQuery("Comment").whereEqualTo("parentid", id).count() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        ParseObject saved = ParseQuery.getQuery("Comment").whereEqualTo("parentid", id).getFirst();
        assertEquals(text, saved.getString("content"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getParseUser("user").getObjectId());
        // The REST API copy is checked separately, through the signed-in user's token.
        waitFor(() -> rest("entities.get_comments&entity_guid=" + id).contains(text));

        Activity reloaded = Robolectric.buildActivity(Comments.class, reload).setup().get();
        // The reloaded page must show the text HTML-encoded, so its ampersand appears as &amp;.
        waitFor(() -> page((WebView) reloaded.findViewById(R.id.webView2)).contains(TextUtils.htmlEncode(text)));
    }

    @Test
    public void listsTheCommentsOfAnotherUsersPost() throws Exception {
        ParseObject post = bobsPostWithCarolsComment();
        // The current user here is the commenter, because the fixture signs that account in last.
        String carol = ParseUser.getCurrentUser().getObjectId();
        signIn("alice", "alice-pass");
        WebView web = (WebView) openComments(post.getObjectId()).findViewById(R.id.webView2);
        // A Parse comment's author links as user: followed by their objectId.
        waitFor(() -> page(web).contains("<a href=\"user:" + carol + "\">") && page(web).contains("carol-on-bob"));
        // The REST API has no comments on it: once its empty answer is in too, the page still shows carol's.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertTrue(page(web).contains("carol-on-bob"));
    }

    @Test
    public void theRestApisCommentersLinkToTheirPages() {
        signIn("alice", "alice-pass");
        Comments comments = openComments("post-alice-1");
        WebView web = (WebView) comments.findViewById(R.id.webView2);
        waitFor(() -> page(web).contains("Lovely light"));
        // The post has no Parse comments: once their empty answer is in too, the page still shows these.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertTrue(page(web).contains("Lovely light"));
        // The tap repeats on each poll until the screen records a start.
        waitFor(() -> {
            tap(web, "user:103");
            return shadowOf(comments).peekNextStartedActivity() != null;
        });
        assertStarted(comments, User.class);
        // Tapping a REST commenter stores their guid and profile fields in prefs, which the prefs
        // branch in User reads.
        assertEquals("103", pref("user_page_guid"));
        assertEquals("carol", pref("pass_user_page_username"));
        assertEquals("Mountains and lakes", pref("pass_user_page_description"));
        assertTrue(pref("pass_user_page_icon").endsWith("/carol.png"));
    }
}
