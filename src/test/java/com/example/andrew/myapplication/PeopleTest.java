/*
 * Exercises the people screens as alice: her own profile page, the followers, following, search,
 * notifications and users-liked lists, following and unfollowing, and the photo flow for her
 * profile icon. The list screens render HTML into a WebView, and the tests read that page and tap
 * its custom-scheme links (user:, followuser:, unfollowuser:, objectid:, pageowner) to drive them.
 * Which page a screen shows comes from shared preferences, so tests set user_page_guid or
 * pass_user_page_username before building an activity and then check what the screen wrote back
 * there. Follow state is checked against the REST friend list rather than the screen.
 */
package com.example.andrew.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.desmond.squarecamera.CameraActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens of users, from the REST API stand-in, as alice (guid 101), who follows bob (102) and is followed by carol (103). */
public class PeopleTest extends AppTestBase {

    /**
     * Uses commit, so the value is written before the next activity is built and reads it.
     */
    static void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    static WebView web(Activity screen) {
        return (WebView) screen.findViewById(R.id.webView2);
    }

    /** A row of the list: the user's link and the follow button its isFriend gives. */
    static String row(String guid, String username, String button) {
        // Builds the exact HTML a list row must contain, and button picks the link scheme:
        // "Follow" gives a followuser: link and anything else, such as "UnFollow", gives
        // unfollowuser:. For example, row("103", "carol", "Follow") expects href='followuser:103'
        // after carol's icon and name.
        return "<a href='user:" + guid + "'>" + "<img style='width:150px;height:150px;vertical-align:middle' src='http://rest-api.example/icons/"
                + username + ".png'></a><span style='font-size: 45px;padding-left: 27px;'>" + username + "</span><a class='followlink" + guid
                + "' style='text-decoration: none;' href='" + (button.equals("Follow") ? "followuser:" : "unfollowuser:") + guid + "'>";
    }

    @Test
    public void theOwnPageShowsTheSignedInUserAndTheirPeople() throws Exception {
        signIn("alice", "alice-pass");
        // Gives alice a profile icon so her user page has an image to load, which the wait below
        // checks.
        ParseUser.getCurrentUser().put("profileicon", photo(Color.GREEN));
        ParseUser.getCurrentUser().save();
        // Preferences point at bob, yet the profile button must still open alice's own page, as
        // the username check after it proves.
        setPref("pass_user_page_username", "bob");
        setPref("user_page_guid", "102");
        Activity feed = Robolectric.buildActivity(Feed.class).setup().get();
        feed.findViewById(R.id.profilebutton).performClick();
        Activity user = Robolectric.buildActivity(User.class, assertStarted(feed, User.class)).setup().get();
        waitFor(() -> ((TextView) user.findViewById(R.id.username)).getText().toString().equals("alice") && loaded(user, R.id.usericon));
        user.findViewById(R.id.followers).performClick();
        String followers = page(web(Robolectric.buildActivity(Followers.class, assertStarted(user, Followers.class)).setup().get()));
        // Opened from alice's page, the followers screen lists carol (103), who follows her, and
        // not bob (102), whom she follows.
        assertTrue(followers.contains("user:103") && !followers.contains("user:102"));
        user.findViewById(R.id.following).performClick();
        assertStarted(user, Following.class);

        // Set to bob again, because the search screen's profile button must also ignore this
        // stored username and show alice.
        setPref("pass_user_page_username", "bob");
        Activity search = Robolectric.buildActivity(Search.class).setup().get();
        search.findViewById(R.id.profile_button).performClick();
        Activity own = Robolectric.buildActivity(User.class, assertStarted(search, User.class)).setup().get();
        waitFor(() -> ((TextView) own.findViewById(R.id.username)).getText().toString().equals("alice"));
    }

    @Test
    public void followersAndFollowingListThePageOwnersPeople() {
        signIn("alice", "alice-pass");
        setPref("user_page_guid", "101");
        String followers = page(web(Robolectric.buildActivity(Followers.class).setup().get()));
        assertTrue(followers.contains(row("103", "carol", "Follow")));
        assertFalse(followers.contains("user:102"));
        String following = page(web(Robolectric.buildActivity(Following.class).setup().get()));
        assertTrue(following.contains(row("102", "bob", "UnFollow")));
        assertFalse(following.contains("user:103"));
    }

    @Test
    public void followAndUnfollowChangeWhoTheUserFollows() {
        signIn("alice", "alice-pass");
        setPref("user_page_guid", "101");
        Activity followers = Robolectric.buildActivity(Followers.class).setup().get();
        page(web(followers));
        tap(web(followers), "followuser:103");
        // Follow state is read from the REST friend list; after following carol, the friends of
        // entity 101 include owner guid 103.
        waitFor(() -> rest("user.friend.get_friends&entity_guid=101").contains("\"owner_guid\":\"103\""));
        // A fresh following screen then shows carol with an UnFollow link, so the list reflects
        // the new friendship.
        assertTrue(page(web(Robolectric.buildActivity(Following.class).setup().get())).contains(row("103", "carol", "UnFollow")));
        tap(web(followers), "unfollowuser:103");
        waitFor(() -> !rest("user.friend.get_friends&entity_guid=101").contains("\"owner_guid\":\"103\""));
    }

    @Test
    public void aUserLinkOpensTheirPageWithTheirDetails() {
        signIn("alice", "alice-pass");
        setPref("user_page_guid", "101");
        Activity following = Robolectric.buildActivity(Following.class).setup().get();
        page(web(following));
        tap(web(following), "user:102");
        // Tapping a user link stores that user's guid before the user page starts, and the page
        // then shows bob's name and description.
        assertEquals("102", pref("user_page_guid"));
        Activity user = Robolectric.buildActivity(User.class, assertStarted(following, User.class)).setup().get();
        assertEquals("bob", ((TextView) user.findViewById(R.id.username)).getText().toString());
        assertEquals("Street photos", ((TextView) user.findViewById(R.id.description)).getText().toString());
        waitFor(() -> loaded(user, R.id.usericon));
    }

    @Test
    public void searchListsEveryoneThenNarrowsAsTheUserTypes() {
        signIn("alice", "alice-pass");
        Activity search = Robolectric.buildActivity(Search.class).setup().get();
        String everyone = page(web(search));
        assertTrue(everyone.contains("user:101") && everyone.contains(row("102", "bob", "UnFollow")) && everyone.contains(row("103", "carol", "Follow")));
        ((EditText) search.findViewById(R.id.search)).setText("CAR");
        waitFor(() -> !page(web(search)).contains("user:102"));
        assertTrue(page(web(search)).contains(row("103", "carol", "Follow")));

        tap(web(search), "followuser:103");
        waitFor(() -> rest("user.friend.get_friends&entity_guid=101").contains("\"owner_guid\":\"103\""));
        tap(web(search), "unfollowuser:103");
        waitFor(() -> !rest("user.friend.get_friends&entity_guid=101").contains("\"owner_guid\":\"103\""));
    }

    @Test
    public void notificationsListLikesAndCommentsOnTheUsersPostsAndOpenThem() {
        signIn("alice", "alice-pass");
        Activity notifications = Robolectric.buildActivity(Notifications.class).setup().get();
        String page = page(web(notifications));
        assertTrue(page.contains("<a style='text-decoration:none;color:#000;' href='objectid:post-alice-1'>bob - liked your post</a>"));
        assertTrue(page.contains("carol - commented: Lovely light"));
        // Pins the order of the list: carol's like appears above her comment.
        assertTrue(page.indexOf("carol - liked your post") < page.indexOf("carol - commented: Lovely light"));

        tap(web(notifications), "objectid:post-alice-1");
        Intent snaps = waitForStarted(notifications);
        assertEquals(Snaps.class.getName(), snaps.getComponent().getClassName());
        assertEquals("post-alice-1", snaps.getStringExtra("objectid"));
        // Opening a post stores its id as entity_guid as well as passing it in the objectid extra.
        assertEquals("post-alice-1", pref("entity_guid"));

        tap(web(notifications), "user:102");
        assertStarted(notifications, User.class);
        // A user link on this screen passes the username, not the guid, through
        // pass_user_page_username.
        assertEquals("bob", pref("pass_user_page_username"));
    }

    @Test
    public void usersLikedListsWhoLikedThePost() {
        signIn("alice", "alice-pass");
        setPref("entity_guid", "post-alice-1");
        String page = page(web(Robolectric.buildActivity(UsersLiked.class).setup().get()));
        assertTrue(page.contains(row("102", "bob", "UnFollow")));
        assertTrue(page.contains(row("103", "carol", "Follow")));
    }

    @Test
    public void bottomButtonsOpenTheAppsMainScreens() {
        signIn("alice", "alice-pass");
        // Every listed screen has the same bottom bar. Each of the five buttons is clicked in turn
        // and must start the screen at the same index in opened; for example, buttons[2] (camera)
        // starts FirstSnap.
        Class<?>[] screens = {Comments.class, Followers.class, Following.class, Search.class, Notifications.class, UsersLiked.class};
        int[] buttons = {R.id.home_button, R.id.search_button, R.id.camera_button, R.id.notifications_button, R.id.profile_button};
        Class<?>[] opened = {Feed.class, Search.class, FirstSnap.class, Notifications.class, User.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            for (int i = 0; i < buttons.length; i++) {
                // Reset to carol's guid before every click. The last click is the profile button
                // and the pref reads 101 after the loop, so that button writes alice's own guid
                // back.
                setPref("user_page_guid", "103");
                activity.findViewById(buttons[i]).performClick();
                assertStarted(activity, opened[i]);
            }
            assertEquals("101", pref("user_page_guid"));
        }
    }

    @Test
    public void pageOwnerTakesAPhotoForTheUsersProfileIcon() throws Exception {
        signIn("alice", "alice-pass");
        // Removing the icon first means the non-null check at the end passes only if this flow
        // uploaded a new one.
        ParseUser.getCurrentUser().remove("profileicon");
        ParseUser.getCurrentUser().save();
        Activity followers = Robolectric.buildActivity(Followers.class).setup().get();
        // The pageowner link starts the camera and then the photo editor; each is run for its
        // result before the user page opens.
        tap(web(followers), "pageowner");
        runForResult(followers, CameraActivity.class);
        runForResult(followers, FeatherActivity.class);
        assertStarted(followers, User.class);
        // fetch reloads the user from the server, so the icon is checked where it was saved and
        // not in the local copy.
        assertNotNull(ParseUser.getCurrentUser().fetch().getParseFile("profileicon"));
    }
}
