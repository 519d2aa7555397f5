/*
 * Signs alice in, opens the instructions screen and checks two things in order. First, an
 * installation subscribed to a channel named after the Parse user's object id must reach the
 * server. Second, once the instruction image has loaded, the import button must start the
 * Instagram screen.
 */
package com.example.andrew.myapplication;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

public class InstructionsTest extends AppTestBase {

    @Test
    public void subscribesTheUsersChannelAndImportOpensInstagram() throws Exception {
        Activity instructions = Robolectric.buildActivity(Instructions.class, signIn("alice", "alice-pass")).setup().get();
        String channel = ParseUser.getCurrentUser().getObjectId();
        // The where clause is JSON with quotes and braces going into a query string, so it is
        // URL-encoded; it matches installations whose channels include the user's id.
        String where = URLEncoder.encode("{\"channels\":{\"$all\":[\"" + channel + "\"]}}", "UTF-8");
        waitFor(() -> {
            try {
                return server("installations?where=" + where).getJSONArray("results").length() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONArray found = server("installations?where=" + where).getJSONArray("results");
        assertEquals(channel, found.getJSONObject(0).getJSONArray("channels").getString(0));

        waitFor(() -> loaded(instructions, R.id.instructionimage));

        instructions.findViewById(R.id.importbutton).performClick();
        assertStarted(instructions, Instagram.class);
    }
}
