/*
 * Drives the sign-in screen. A good sign-in must lead to the instructions screen, with the Parse
 * user set and the REST guid and token stored in preferences. An empty password, a wrong password
 * or a user only Parse knows must instead show a toast and start nothing.
 */
package com.example.andrew.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class LoginTest extends AppTestBase {

    @Test
    public void signInOpensInstructionsAndStoresTheRestToken() {
        assertEquals(Instructions.class.getName(), signIn("alice", "alice-pass").getComponent().getClassName());
        assertEquals("alice", ParseUser.getCurrentUser().getUsername());
        // Alice's guid in the REST data is 101, the same guid the other tests rely on.
        assertEquals("101", pref("user_guid"));
        assertFalse(pref("mhtoken").isEmpty());
    }

    @Test
    public void emptyOrRefusedInputShowsAMessageAndStays() throws Exception {
        assertSignInRefused("alice", "", "Please enter your username and password");
        assertSignInRefused("alice", "wrong-pass", "Sorry, wrong username or password");
        // Parse knows this user, the REST API does not.
        ParseUser parseOnly = new ParseUser();
        parseOnly.setUsername("parse-only-" + UUID.randomUUID());
        parseOnly.setPassword("secret");
        parseOnly.signUp();
        // Logging out leaves no current user, so the refused sign-in below starts signed out and
        // the token check after it means something.
        ParseUser.logOut();
        assertSignInRefused(parseOnly.getUsername(), "secret", "Sorry, wrong username or password");
        assertNull(pref("mhtoken"));
    }

    private void assertSignInRefused(String username, String password, String message) {
        // The toast record is reset first, so the wait below sees only the toast this attempt
        // raises and not one from an earlier call.
        ShadowToast.reset();
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }
}
