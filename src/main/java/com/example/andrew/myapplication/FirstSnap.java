/*
 * Takes a photo with a square camera screen, passes it through an image editor, shows the edited
 * PNG and posts it to Parse with a hashtag. Tapping the image starts the camera under
 * REQUEST_CAMERA. A successful camera result sends its Uri to the editor under ADOBE_EDITER, which
 * is told to write YourImage.png to external storage. The editor's OK result reads that file back,
 * builds the ParseFile and stores its size in fields. The post button then uploads those fields
 * through loadpage, so posting relies on the editor step having run first.
 */
package com.example.andrew.myapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.desmond.squarecamera.CameraActivity;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class FirstSnap extends ActionBarActivity {
    String hashtagstring = "";
    ProgressDialog pd;
    /**
     * Holds the PNG bytes of the last edited image, set in the editor branch of onActivityResult
     * and uploaded by loadpage.
     */
    ParseFile file;
    /**
     * Pixel width and height of the edited file, taken from a bounds-only decode and sent as
     * strings with the post.
     */
    int width;
    int height;
    /**
     * Request codes that tell the camera result from the editor result in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int ADOBE_EDITER = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstsnap);
        Log.d("NEWSPOT", "NEWSPOT");
        ImageView image = (ImageView) findViewById(R.id.imageView4);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startCustomCameraIntent = new Intent(FirstSnap.this, CameraActivity.class);
                startActivityForResult(startCustomCameraIntent, REQUEST_CAMERA);
            }
        });

        final Button post = (Button) findViewById(R.id.button);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog is kept in a field so the save callback can dismiss it on success or
                // on failure.
                pd = new ProgressDialog(FirstSnap.this);
                pd.setMessage("Posting Snap");
                pd.show();
                loadpage();

            }
        });
    } // protected void onCreate(Bundle savedInstanceState)

    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Asks the content resolver for the DATA column of the Uri and returns its first row's value.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public void loadpage() {
        final EditText edit_text = (EditText) findViewById(R.id.editText);
        // Needs a signed-in user; that user's object id is stored as the seller and the user
        // itself is stored as a pointer.
        final ParseObject pobj = ParseUser.getCurrentUser();
        Log.d("Parseerror: ", "USERID: " + pobj.getObjectId());
        ParseObject uploadphoto = new ParseObject("Instagram");
        uploadphoto.put("hashtag", edit_text.getText().toString());
        uploadphoto.put("seller", pobj.getObjectId());
        uploadphoto.put("user", ParseUser.getCurrentUser());
        uploadphoto.put("photo", file);
        uploadphoto.put("type", "image");
        uploadphoto.put("view", "show");
        uploadphoto.put("postwidth" , String.valueOf(width));
        uploadphoto.put("postheight" , String.valueOf(height));
        // Both outcomes dismiss the dialog, but only success leaves for Feed; on failure the
        // screen stays so the user can post again.
        uploadphoto.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if (e == null) {
                    pd.dismiss();
                    Toast.makeText(FirstSnap.this, "Photo Posted! ", Toast.LENGTH_SHORT).show();
                    Intent myIntent = new Intent(FirstSnap.this, Feed.class);
                    finish();
                    startActivity(myIntent);

                } else {
                    pd.dismiss();
                    Toast.makeText(FirstSnap.this, "Sorry couldn't upload", Toast.LENGTH_SHORT).show();
                    Log.d("Parseerror: ", "" + e.getMessage());
                }
            }
        });

    }//Edn of Loadpage


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Ran on activityrequestCode" + requestCode + "resultCode" + resultCode);
        // The editor has already written its output to the path given in withOutput, so this
        // branch reads that same file back.
        if (requestCode == ADOBE_EDITER && resultCode == RESULT_OK) {
            System.out.println("length: 2");
            String fileToStore = "YourImage.png";
            String filefullpath = Environment.getExternalStorageDirectory() + "/" + fileToStore;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Used only by decodeFile below, which then fills outWidth and outHeight without
            // decoding pixels.
            options.inJustDecodeBounds = true;
            final File finaleditedpic = new File(filefullpath);
            Uri fileUri = Uri.fromFile(finaleditedpic);
            Bitmap image = null;
            try {
                // If the read fails, the method returns here, so the fields keep their earlier
                // values and super.onActivityResult is not called.
                image = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(FirstSnap.this, "Sorry couldn't upload", Toast.LENGTH_SHORT).show();
                return;
            }

            final ImageView post_image = (ImageView) findViewById(R.id.imageView4);
            post_image.setImageBitmap(image);
            // The decoded bitmap is compressed to PNG again for upload, rather than uploading the
            // file's own bytes.
            byte[] pfArray = getBytesFromBitmap(image);
            long lengthbmp = pfArray.length;
            System.out.println("length: " + lengthbmp);
            file = new ParseFile("resume.png", pfArray);
            // For example, a 1920 x 1080 output gives width 1920 and height 1080 without
            // allocating a bitmap.
            BitmapFactory.decodeFile(filefullpath, options);
            width = options.outWidth;
            Log.d("width: " , String.valueOf(width));
            height = options.outHeight;
            Log.d("height: " , String.valueOf(height));

            LinearLayout layoutsnap = (LinearLayout) findViewById(R.id.layoutsnap);
            // Shows the posting form and swaps the prompt texts now that an image is ready.
            layoutsnap.setVisibility(View.VISIBLE);

            TextView textView15 = (TextView) findViewById(R.id.textView15);
            textView15.setVisibility(View.INVISIBLE);
            TextView textView16 = (TextView) findViewById(R.id.textView16);
            textView16.setVisibility(View.INVISIBLE);
            TextView textView17 = (TextView) findViewById(R.id.textView17);
            textView17.setVisibility(View.VISIBLE);
        }


        // If the camera returns no image Uri, the screen falls back to Feed.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            System.out.println("length: OK");
            if (data == null || data.getData() == null) {
                Intent myIntent = new Intent(FirstSnap.this, Feed.class);
                finish();
                startActivity(myIntent);
            } else {
                Uri photoUri = data.getData();
                String fileToStore = "YourImage.png";
                String filefullpath = Environment.getExternalStorageDirectory() + "/" + fileToStore;
                final File finaleditedpic = new File(filefullpath);
                Uri fileUri = Uri.fromFile(finaleditedpic);

                // The editor writes a PNG of up to 5 megapixels at quality 90 to fileUri, the same
                // path the ADOBE_EDITER branch later reads.
                Intent newIntent = new AviaryIntent.Builder(this)
                        .setData(photoUri)
                        .withOutput(fileUri)
                        .withOutputFormat(Bitmap.CompressFormat.PNG)
                        .withOutputSize(MegaPixels.Mp5)
                        .withOutputQuality(90)
                        .build();
                // The editor's result comes back into this method under ADOBE_EDITER.
                startActivityForResult(newIntent, ADOBE_EDITER);
            }


        }
        // A cancel from the camera or from the editor leaves for Feed. On a cancel, neither
        // branch above runs.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_CANCELED) {
            Intent myIntent = new Intent(FirstSnap.this, Feed.class);
            finish();
            startActivity(myIntent);
        }

        if (requestCode == ADOBE_EDITER && resultCode == RESULT_CANCELED) {
            Intent myIntent = new Intent(FirstSnap.this, Feed.class);
            finish();
            startActivity(myIntent);
        }

        // Reached on every path except the early return after a failed read.
        super.onActivityResult(requestCode, resultCode, data);
    } //protected void onActivityResult
}
