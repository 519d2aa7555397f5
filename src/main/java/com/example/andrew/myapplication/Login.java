/*
 * Runs two sign-ins in series: a background Parse login, then, only if it yields a user, a Volley
 * POST to auth.gettoken with the same credentials. The reply's result object supplies the token
 * and guid, which are committed before Instructions opens. A failure at either step shows a toast
 * and leaves the form on screen.
 */
package com.example.andrew.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.ui.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: signs in to Parse, then gets the REST API's token and the user's guid, which the
 * other screens read from the default SharedPreferences as mhtoken and user_guid.
 */
public class Login extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        final EditText username = (EditText) findViewById(R.id.username);
        final EditText password = (EditText) findViewById(R.id.password);
        Button login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = username.getText().toString();
                final String pass = password.getText().toString();
                // Blank fields stop here, before any network call.
                if (name.isEmpty() || pass.isEmpty()) {
                    Toast.makeText(Login.this, "Please enter your username and password", Toast.LENGTH_SHORT).show();
                    return;
                }
                ParseUser.logInInBackground(name, pass, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        // A null user gets the same toast whatever the cause; e is not read.
                        if (user == null) {
                            Toast.makeText(Login.this, "Sorry, wrong username or password", Toast.LENGTH_SHORT).show();
                        } else {
                            // If the REST API then rejects these credentials, the Parse session
                            // stays signed in but this screen stays open.
                            gettoken(name, pass);
                        }
                    }
                });
            }
        });
    }

    private void gettoken(String name, String pass) {
        // Both values are URI-encoded, so a password such as a&b stays one parameter instead of
        // splitting into two.
        StringRequest myReq = new StringRequest(Request.Method.POST,
                "https://api.example/services/api/rest/json/?method=auth.gettoken&username=" + Uri.encode(name) + "&password=" + Uri.encode(pass) + "&api_key=YOUR_API_KEY",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply without result, auth_token or user_guid throws JSONException
                            // before commit, so nothing is written to the prefs.
                            JSONObject result = new JSONObject(response).getJSONObject("result");
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            editor.putString("mhtoken", result.getString("auth_token"));
                            editor.putString("user_guid", result.getString("user_guid"));
                            // commit writes synchronously, so the values are stored before the
                            // next screen reads them.
                            editor.commit();
                            // Finishing first drops the sign-in screen from the back stack, so
                            // Back from Instructions does not return here.
                            finish();
                            startActivity(new Intent(Login.this, Instructions.class));
                        } catch (JSONException e) {
                            Toast.makeText(Login.this, "Sorry, wrong username or password", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Http Post Response:", "PRE sat" + error);
                        Toast.makeText(Login.this, "Sorry, couldn't sign in", Toast.LENGTH_SHORT).show();
                    }
                });
        // Goes on the shared app-wide queue; Volley delivers both listeners on the main thread, so
        // they can toast and start activities directly.
        MyVolley.getRequestQueue(getApplicationContext()).add(myReq);
    }
}
