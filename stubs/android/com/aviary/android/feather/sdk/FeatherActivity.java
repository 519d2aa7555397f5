/*
 * Stand-in for the Aviary photo editor SDK (not to be had). It makes no edits: it decodes the image
 * at the Intent's data (file, content or http), scales it down to at most the asked megapixels,
 * writes it in the asked format and quality to the output Uri and returns RESULT_OK with that Uri.
 */
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        // Unlike the real Aviary editor, which shows an editing screen and waits for the user,
        // this stub shows nothing and finishes by itself once the background copy ends, with no
        // user step.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Uri output = request.getParcelableExtra(AviaryIntent.EXTRA_OUTPUT);
                boolean written = false;
                try {
                    written = edit(request, output);
                } catch (IOException e) {
                    Log.e("FeatherActivity", "could not edit " + request.getData(), e);
                }
                final boolean ok = written;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(ok ? RESULT_OK : RESULT_CANCELED, ok ? new Intent().setData(output) : null);
                        finish();
                    }
                });
            }
        }).start();
    }

    private boolean edit(Intent request, Uri output) throws IOException {
        Uri data = request.getData();
        Bitmap image;
        try (InputStream in = data.getScheme().startsWith("http")
                ? new URL(data.toString()).openStream()
                : getContentResolver().openInputStream(data)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null || output == null) {
            return false;
        }
        long maxPixels = request.getIntExtra(AviaryIntent.EXTRA_OUTPUT_MEGAPIXELS, 5) * 1000000L;
        long pixels = (long) image.getWidth() * image.getHeight();
        if (pixels > maxPixels) {
            double scale = Math.sqrt((double) maxPixels / pixels);
            image = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), true);
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                request.getStringExtra(AviaryIntent.EXTRA_OUTPUT_FORMAT) == null ? "JPEG" : request.getStringExtra(AviaryIntent.EXTRA_OUTPUT_FORMAT));
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(new File(output.getPath()))
                : getContentResolver().openOutputStream(output)) {
            return image.compress(format, request.getIntExtra(AviaryIntent.EXTRA_OUTPUT_QUALITY, 90), out);
        }
    }
}
