package com.example.andrew.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class FeedTest extends AppTestBase {

    @Test
    public void homeButtonsAndMenuOpenTheirScreens() {
        signIn("alice", "alice-pass");
        Activity feed = Robolectric.buildActivity(Feed.class).setup().get();
        feed.findViewById(R.id.camerabutton).performClick();
        assertStarted(feed, FirstSnap.class);
        feed = Robolectric.buildActivity(Feed.class).setup().get();
        feed.findViewById(R.id.profilebutton).performClick();
        assertStarted(feed, User.class);
        feed = Robolectric.buildActivity(Feed.class).setup().get();
        feed.findViewById(R.id.refreshpage).performClick();
        assertStarted(feed, Feed.class);
        feed = Robolectric.buildActivity(Feed.class).setup().get();
        shadowOf(feed).clickMenuItem(R.id.action_settings);
        assertStarted(feed, Settings.class);
    }
}
