/*
 * Checks that Feed shows every Photos row from Parse in its grid, and that taps and the menu open
 * the expected screens. Rows are created before Feed starts and then read back through Parse, so
 * the test knows every url and seller pair the grid can show.
 */
package com.example.andrew.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class FeedTest extends AppTestBase {

    @Test
    public void showsEveryPhotoAndATapOpensItsItem() throws Exception {
        signIn("alice", "alice-pass");
        for (int i = 0; i < 2; i++) {
            ParseObject row = new ParseObject("Photos");
            row.put("hashtag", "#feed");
            row.put("seller", "seller-" + i);
            row.put("photo", photo(Color.RED));
            row.save();
        }
        List<String> rows = new ArrayList<>();
        // Each pair joins url and seller with a space, the same form built from the item's extras
        // below.
        for (ParseObject row : ParseQuery.getQuery("Photos").find()) {
            rows.add(row.getParseFile("photo").getUrl() + " " + row.getString("seller"));
        }
        Activity feed = Robolectric.buildActivity(Feed.class).setup().get();
        GridView grid = (GridView) feed.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        // Compared with the count of the whole table, since Feed shows every Photos row, including
        // rows left by earlier runs.
        assertEquals(rows.size(), grid.getAdapter().getCount());

        // cell lays the grid out first so that position 1 has a view to click; which row sits
        // there is not fixed, hence contains below.
        grid.performItemClick(cell(grid, 1), 1, 0);
        Intent item = waitForStarted(feed);
        assertEquals(Item.class.getName(), item.getComponent().getClassName());
        assertTrue(rows.contains(item.getStringExtra("url") + " " + item.getStringExtra("seller")));
    }

    @Test
    public void homeButtonsAndMenuOpenTheirScreens() {
        signIn("alice", "alice-pass");
        // A fresh Feed is built for each button, so each assertStarted sees only the one intent
        // that its click started.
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
