/*
 * Stand-in for the SquareCamera library's camera screen (a device, not to be had here): it takes
 * no picture but writes a plain placeholder photo, one solid-colour square, and returns
 * RESULT_OK with its Uri.
 */
package com.desmond.squarecamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {
    static final int SIZE = 640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap photo = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0x3f, 0x72, 0x9b));
        File file = new File(getCacheDir(), "squarecamera.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            Log.e("CameraActivity", "could not write the photo", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
