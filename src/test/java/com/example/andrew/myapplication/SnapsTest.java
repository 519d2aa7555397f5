/*
 * Tests the post screen, which shows a post, the posts made from it, its likes and its comments as
 * HTML in a WebView driven by custom-scheme links. openSnaps signs in and saves a new original
 * post, a second post that points at it by object id, and four comments. It then opens the screen
 * on the original and waits for its page; the original and snap fields keep those posts for the
 * assertions. Likes are checked through the post's usersliked list, and edits through a count of
 * posts whose originalpostid matches.
 */
package com.example.andrew.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SnapsTest extends AppTestBase {

    private ParseObject original;
    private ParseObject snap;

    private ActivityController<Snaps> openSnaps() throws Exception {
        signIn("alice", "alice-pass");
        // A random caption sets this post apart from posts saved by earlier tests.
        original = post("caption-" + UUID.randomUUID(), null);
        // The empty-caption post passes the original's id, which makes it a post made from the
        // original.
        snap = post("", original.getObjectId());
        List<ParseObject> comments = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            ParseObject comment = new ParseObject("Comment");
            comment.put("content", "comment-" + i);
            comment.put("user", ParseUser.getCurrentUser());
            comments.add(comment);
        }
        // The comments are saved as one batch with saveAll, then attached to the original as a
        // list.
        ParseObject.saveAll(comments);
        original.put("comment", comments);
        original.save();
        ActivityController<Snaps> snaps = Robolectric.buildActivity(Snaps.class, new Intent().putExtra("objectid", original.getObjectId())).setup();
        // Waiting for the page here means every test starts with the links already rendered.
        page(web(snaps.get()));
        return snaps;
    }

    private static WebView web(Activity snaps) {
        return (WebView) snaps.findViewById(R.id.webView2);
    }

    @Test
    public void showsThePostAndThePostsMadeFromIt() throws Exception {
        Snaps snaps = openSnaps().get();
        String page = page(web(snaps));
        assertTrue(page.contains(original.getParseFile("photo").getUrl()));
        assertTrue(page.contains(snap.getParseFile("photo").getUrl()));
        assertTrue(page.contains(original.getString("hashtag")));
        assertTrue(page.contains(">alice<"));
        // The like counter is a div whose id is changelikes plus the post id, and it starts at 0
        // for a new post.
        assertTrue(page.contains("id=\"changelikes" + original.getObjectId() + "\" style=\"float:left;\">0</div>"));
        assertTrue(page.contains("comment-1") && page.contains("comment-2") && page.contains("comment-3"));
        // Only three of the four comments are shown inline; the rest sit behind a "more comments"
        // link using the comment: scheme.
        assertFalse(page.contains("comment-4"));
        assertTrue(page.contains("href=\"comment:" + original.getObjectId() + "\">more comments</a>"));
    }

    @Test
    public void showsAnotherUsersPostWithItsCommentersAndOpensTheirPages() throws Exception {
        ParseObject post = bobsPostWithCarolsComment();
        signIn("alice", "alice-pass");
        Snaps snaps = Robolectric.buildActivity(Snaps.class, new Intent().putExtra("objectid", post.getObjectId())).setup().get();
        String page = page(web(snaps));
        assertTrue(page.contains(">bob</div>"));
        // Each commenter's name is shown before their text, so carol's comment on bob's post
        // appears under her name.
        assertTrue(page.contains("<b>carol&nbsp;</b></font></a><font style=\"color:#000000;font-size: 30px;\">carol-on-bob<"));

        // The post owner's link uses their object id, and following it opens bob's user page.
        tap(web(snaps), "user:" + post.getParseUser("user").getObjectId());
        Activity user = Robolectric.buildActivity(User.class, assertStarted(snaps, User.class)).setup().get();
        waitFor(() -> ((TextView) user.findViewById(R.id.username)).getText().toString().equals("bob"));
    }

    @Test
    public void linksOpenCommentsSnapsUserAndUsersLiked() throws Exception {
        Snaps snaps = openSnaps().get();
        String id = original.getObjectId();
        tap(web(snaps), "comment:" + id);
        Intent comments = waitForStarted(snaps);
        assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
        assertEquals(id, comments.getStringExtra("objectid"));
        // Opening comments also stores the post id as entity_guid.
        assertEquals(id, pref("entity_guid"));

        tap(web(snaps), "snap:" + snap.getObjectId());
        // A snap: link starts a screen with that post's objectid.
        assertEquals(snap.getObjectId(), waitForStarted(snaps).getStringExtra("objectid"));

        tap(web(snaps), "user:" + ParseUser.getCurrentUser().getObjectId());
        assertStarted(snaps, User.class);

        tap(web(snaps), "usersliked:" + snap.getObjectId());
        assertStarted(snaps, UsersLiked.class);
        // usersliked: stores the post id as entity_guid, the key the users-liked list reads.
        assertEquals(snap.getObjectId(), pref("entity_guid"));
    }

    @Test
    public void likeAndUnlikeChangeWhoLikedThePost() throws Exception {
        Snaps snaps = openSnaps().get();
        String id = original.getObjectId();
        tap(web(snaps), "likeitem:" + id);
        // Likers are read from the server each time, so the wait ends only once the like is saved.
        waitFor(() -> likers(id).contains(ParseUser.getCurrentUser().getObjectId()));
        Snaps reopened = Robolectric.buildActivity(Snaps.class, new Intent().putExtra("objectid", id)).setup().get();
        String page = page(web(reopened));
        // Reopened, the page offers unlike: links for this post, on both the text link and the
        // image.
        assertTrue(page.contains("<a href=\"unlike:" + id + "\" class=\"" + id + "\"") && page.contains("<a href=\"unlike:" + id + "\" id=\"image" + id));
        tap(web(reopened), "unlike:" + id);
        waitFor(() -> likers(id).isEmpty());

        // The list screens' handlers do the same with a save of their own.
        Activity followers = Robolectric.buildActivity(Followers.class).setup().get();
        tap(web(followers), "likeitem:" + id);
        waitFor(() -> likers(id).contains(ParseUser.getCurrentUser().getObjectId()));
        tap(web(followers), "unlike:" + id);
        waitFor(() -> likers(id).isEmpty());
    }

    static List<String> likers(String postId) {
        List<String> ids = new ArrayList<>();
        try {
            List<ParseObject> users = ParseQuery.getQuery("Instagram").get(postId).getList("usersliked");
            // usersliked may be null on a post nobody has liked, which yields an empty list.
            for (int i = 0; users != null && i < users.size(); i++) {
                ids.add(users.get(i).getObjectId());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    @Test
    public void paintPostsAnEditedSnapOfTheOriginal() throws Exception {
        Snaps snaps = openSnaps().get();
        String id = original.getObjectId();
        // The paint link carries three comma-separated values: the snap's photo URL, the
        // original's id and the snap's id.
        tap(web(snaps), "paint:" + snap.getParseFile("photo").getUrl() + "," + id + "," + snap.getObjectId());
        runForResult(snaps, FeatherActivity.class);
        // Two posts then point at the original, the snap from openSnaps and the edited one, so the
        // count rises from 1 to 2.
        waitFor(() -> count(id) == 2);
    }

    @Test
    public void aRecreatedScreenKeepsItsPostAndTheEditInProgress() throws Exception {
        ActivityController<Snaps> snaps = openSnaps();
        String id = original.getObjectId();
        tap(web(snaps.get()), "paint:" + snap.getParseFile("photo").getUrl() + "," + id + "," + snap.getObjectId());
        // Recreating mid-edit must keep the post being shown and the pending paint request, so the
        // edit result still gets posted.
        snaps.recreate();
        waitFor(() -> page(web(snaps.get())).contains(snap.getParseFile("photo").getUrl()));
        runForResult(snaps.get(), FeatherActivity.class);
        waitFor(() -> count(id) == 2);
        // The recreated screen must start nothing more once the edit result is handled.
        assertNull(shadowOf(snaps.get()).getNextStartedActivity());
    }

    static int count(String originalpostid) {
        try {
            return ParseQuery.getQuery("Instagram").whereEqualTo("originalpostid", originalpostid).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pullToRefreshReloadsAndMenuOpensSettings() throws Exception {
        Snaps snaps = openSnaps().get();
        ParseObject later = post("", original.getObjectId());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) snaps.findViewById(R.id.swipe);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The post saved after opening appears only after the refresh.
        waitFor(() -> page(web(snaps)).contains(later.getParseFile("photo").getUrl()));

        shadowOf(snaps).clickMenuItem(R.id.action_settings);
        assertStarted(snaps, Settings.class);
    }
}
