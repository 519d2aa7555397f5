/*
 * Shows the signed-in user's unpurchased prints as a photo grid, prices them, takes payment
 * through PayPal and then marks them purchased. onCreate starts the PayPal service and reads the
 * price, shipping and description from one "info" record. Only when that read succeeds does
 * parse() load the "Instagram" records whose seller is the user's object id and whose Purchased
 * field is "no". It fills the photo, seller and objectnumber lists by matching index and counts
 * the records to build paypalprice. Checkout sends that total plus shipping to PaymentActivity,
 * onActivityResult flips every matching record to Purchased "yes", and tapping a grid cell deletes
 * its record and reruns parse().
 */
package com.example.andrew.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

 public class Cart extends ActionBarActivity {


         /**
          * Object ids in the same order as photo, so a grid position picks the record to delete.
          * It is static and lives across Cart instances, so parse() clears it before refilling it.
          */
         public static ArrayList<String> objectnumber = new ArrayList<>();
         /**
          * Production environment. The same configuration goes both to the started PayPalService
          * and to every PaymentActivity intent.
          */
         private static PayPalConfiguration config = new PayPalConfiguration()
             .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
        .clientId("YOUR_PAYPAL_CLIENT_ID");
     FeedGridAdapter adapter;
     private GridView gridView;
     /**
      * Image URLs in query order. Its size is the adapter's cell count, and index i here matches
      * index i in objectnumber and seller.
      */
     private List<String> photo;
     private List<String> seller;
     private List<String> object;
     /**
      * Set only by the count callback in parse(), as count times cost with two decimals. It stays
      * null until then, and paypal() checks for that null to ignore an early checkout tap.
      */
     String paypalprice;
     String paypalcount;
     ProgressDialog progress;
     /**
      * Price per print from the "info" record. It is 0.0 until that record loads.
      */
     double cost;
     String printdescription;
     /**
      * A flat amount that paypal() adds once to the whole order, not once per print.
      */
     double shipping;
     final ParseUser currentUser = ParseUser.getCurrentUser();
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.cart);
         // The payment service is started as soon as the screen is created and stopped in
         // onDestroy.
         Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);

         gridView = (GridView) findViewById(R.id.gridview);
         seller = new ArrayList<String>();
         photo = new ArrayList<String>();
         ParseQuery<ParseObject> query = ParseQuery.getQuery("info");

// Retrieve the object by id
        query.getInBackground("QFpWBjpQa1", new GetCallback<ParseObject>() {
        public void done(ParseObject object, ParseException e) {
        if (e == null) {

        String price = object.getString("price");
             // Double.parseDouble throws if the stored string is missing or not a number, so the
             // price and shipping fields must hold plain numeric text.
             cost = Double.parseDouble(price);
         String shipcost = object.getString("shipping");
         shipping = Double.parseDouble(shipcost);
         printdescription = object.getString("printdescription");

         System.out.println("You made it! " + price);
         // parse() runs only here, after cost and shipping are assigned, so its count callback
         // multiplies by the loaded price rather than the default 0.
         parse();
        } else {
            Toast.makeText(Cart.this, "Sorry Something happened.", Toast.LENGTH_SHORT).show();
        }
        }
        });



         Button checkout = (Button) findViewById(R.id.checkout);
         // MULTIPLY tints the button's existing background with the green instead of replacing the
         // drawable.
         checkout.getBackground().setColorFilter(Color.parseColor("#8dc035"), PorterDuff.Mode.MULTIPLY);
         checkout.setTextColor(Color.parseColor("#ffffff"));
         checkout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 // Does nothing until the count callback has set paypalprice.
                 paypal();

                 Log.d("PAYPAL", "paypal");
             }
         });


         Button purchased = (Button) findViewById(R.id.purchased);

         purchased.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Intent myIntent = new Intent(Cart.this, Purchased.class);
                 // Finishing first drops Cart from the back stack, so Back from Purchased does not
                 // return here.
                 finish();
                 startActivity(myIntent);
             }
         });

         Button cart = (Button) findViewById(R.id.cart);
         cart.getBackground().setColorFilter(Color.parseColor("#55ACEE"), PorterDuff.Mode.MULTIPLY);
         cart.setTextColor(Color.parseColor("#ffffff"));
         cart.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

             }
         });

         Button instagram = (Button) findViewById(R.id.instagram);
         instagram.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Intent myIntent = new Intent(Cart.this, Instagram.class);
                 finish();
                 startActivity(myIntent);
             }
         });


     }

     /**
      * Reloads the cart from the server. The lists are cleared first so that a reload after a
      * deletion does not append duplicates. Two queries with the same filters run independently:
      * the find query fills the grid lists, and the count query sets the price label and
      * paypalcount and paypalprice. Either may finish first.
      */
     private void parse() {
         objectnumber.clear();

         photo.clear();
         seller.clear();
         // Requires a Callback
         final ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
         // The "seller" column is compared with the current user's object id, so only this user's
         // records appear.
         query.whereEqualTo("seller", currentUser.getObjectId());
         query.whereEqualTo("Purchased", "no");
         query.findInBackground(new FindCallback<ParseObject>() {
             public void done(final List<ParseObject> prints, ParseException e) {
                 if (e == null) {

                     Log.d("score", "Object Ids: " + prints);
                     for (int i = 0; i < prints.size(); i++) {
                         String hashtag = prints.get(i).getString("hashtag");
                         String sellerid = prints.get(i).getString("seller");
                         Log.d("hashtag", "hastag: " + hashtag);
                         Log.d("seller", "seller: " + sellerid);

                         ParseFile picture = prints.get(i).getParseFile("photo");
                         final String objectids = prints.get(i).getObjectId();
                         // Added in the same loop pass as the URL, which keeps the indexes of
                         // objectnumber and photo aligned.
                         objectnumber.add(objectids);


                         seller.add(sellerid);
                         // Only the file URL is kept. The adapter downloads the image later with
                         // Picasso.
                         photo.add(picture.getUrl());

                         Log.d("photo", "photo: " + photo.get(i));
                         Log.d("photo", "photo size: " + photo.size());


                     }
                     // Detaching and attaching a new adapter makes the grid rebuild every cell
                     // from the refilled lists.
                     gridView.setAdapter(null);
                     adapter = new FeedGridAdapter(Cart.this);
                     gridView.setAdapter(adapter);

                 } else {
                     Log.d("score", "Error: " + e.getMessage());
                 }
             }


         });

         ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Instagram");
         query2.whereEqualTo("seller", currentUser.getObjectId());
         query2.whereEqualTo("Purchased", "no");
         query2.countInBackground(new CountCallback() {
             public void done(int count, ParseException e) {
                 if (e == null) {
                     // For example, count 3 at cost 4.5 gives 13.5, so paypalprice is "13.50" and
                     // the label reads "   3 Prints $4.50 each TOTAL $13.50".
                     double price = count * cost;
                     paypalcount =  String.valueOf(count);
                     paypalprice =  String.format("%.2f", price);
                     TextView photocount = (TextView) findViewById(R.id.photocount);
                     photocount.setText("   " +count + " Prints " + "$" + String.format("%.2f", cost) + " each" + " TOTAL $" + String.format("%.2f", price));
                     Log.d("photocount", "photocount: " + count);
                 } else {
                     Toast.makeText(Cart.this, "Sorry Something happened.", Toast.LENGTH_SHORT).show();
                 }
             }
         });

     }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         getMenuInflater().inflate(R.menu.menu_main, menu);
         return true;
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         boolean result;

         int id = item.getItemId();

         // Opens Settings on top of this screen. Any other item goes to the default handling.
         if (id == R.id.action_settings) {
             Log.d("Settings", "Settings clicked");
             Intent myIntent = new Intent(Cart.this, Settings.class);
             startActivity(myIntent);
             result = true;
         } else
             result = super.onOptionsItemSelected(item);
         return result;
     }
    @Override
     public void onRestart() {
        super.onRestart();

        finish();
        startActivity(getIntent());
    }


     /**
      * Builds the payment from the values the callbacks have stored. For example, paypalprice
      * "13.50" with shipping 2.0 gives an amount of "15.50". The description is paypalcount, then
      * printdescription joined with no separator, then " + $2.00 shipping". The request code is 0,
      * and onActivityResult does not check it.
      */
     public void paypal() {
         if (paypalprice == null) {
             return;
         }
         double value = Double.parseDouble(paypalprice);

         String includeshipping = String.format("%.2f", value + shipping);

         String descriptionwithshipping;
         // A shipping value of exactly 0 leaves the shipping text out of the description.
         if (shipping == 0) {
            descriptionwithshipping = "";

         } else {
            descriptionwithshipping = " + $" + String.format("%.2f", shipping) + " shipping";

         }
         // The amount passes through a formatted string into BigDecimal, so it has exactly two
         // decimal places.
         PayPalPayment payment = new PayPalPayment(new BigDecimal(includeshipping), "USD", paypalcount + printdescription + descriptionwithshipping, PayPalPayment.PAYMENT_INTENT_SALE);
         Intent intent = new Intent(this, PaymentActivity.class);
         intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
         intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
         startActivityForResult(intent, 0);


     }
    @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmation with RESULT_OK is the only result that changes data. Cancellation and an
        // invalid payment are only logged.
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm =
                    data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                try {
                    Log.i("paymentExample", confirm.toJSONObject().toString(4));
                    Toast.makeText(this, "Payment Recieved", Toast.LENGTH_SHORT).show();
                    final ParseUser currentUser = ParseUser.getCurrentUser();

                    final Calendar cal = Calendar.getInstance();
                    // Only the time of day is stored in PurchasedTime, with no date part.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    final String purchasedtime = sdf.format(cal.getTime());


                    // Requires a Callback

                    final ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
                    // The records are queried again instead of reusing objectnumber, so whatever
                    // is unpurchased when the payment is confirmed gets marked.
                    query.whereEqualTo("seller", currentUser.getObjectId());
                    query.whereEqualTo("Purchased", "no");
                    query.findInBackground(new FindCallback<ParseObject>() {
                        public void done(final List<ParseObject> prints, ParseException e) {
                            if (e == null) {

                                Log.d("score", "Object Ids: " + prints);
                                for (int i = 0; i < prints.size(); i++) {
                                    prints.get(i).put("Purchased", "yes");
                                    prints.get(i).put("PurchasedTime", purchasedtime);


                                }
                                // All the changed records are saved in one batch. The app moves to
                                // PurchaseShare only when the save succeeds. On an error only a
                                // toast is shown and the user stays on this screen.
                                ParseObject.saveAllInBackground(prints, new SaveCallback() {
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            Intent myIntent = new Intent(Cart.this, PurchaseShare.class);
                                            finish();
                                            startActivity(myIntent);
                                        } else {
                                            Toast.makeText(Cart.this, "Sorry Something happened.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });


                            } else {
                                Log.d("score", "Error: " + e.getMessage());
                            }

                        }


                    });



                } catch (JSONException e) {
                    // toString(4) on the confirmation JSON is the call that can throw here. When
                    // it does, nothing is marked purchased.
                    Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("paymentExample", "The user canceled.");
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }
    }

    @Override
     public void onDestroy() {
        // Stops the service that onCreate started.
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }


     
         /**
          * Reads the outer photo list directly instead of holding its own copy. getItem returns
          * null and getItemId returns 0, so the click handler finds its record by position in
          * objectnumber.
          */
         class FeedGridAdapter extends BaseAdapter {
         private Context mContext;



         public FeedGridAdapter(Context c) {
             mContext = c;
         }

         @Override
         public int getCount() {
             // The grid has one cell per photo URL, and none when the list is empty.
             return photo.size();
         }

         @Override
         public Object getItem(int position) {
             return null;
         }

         @Override
         public long getItemId(int position) {
             return 0;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {

             Log.d("URL", "1");
             Log.d("URL", "2");
             ImageView imageView;
             // if it's not recycled, initialize some attributes
             if (convertView == null) {
                 Log.d("URL", "3");
                 imageView = new ImageView(mContext);
                 Log.d("URL", "4");
                 WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                 Log.d("URL", "5");
                 Display display = wm.getDefaultDisplay();
                 Log.d("URL", "5");
                 Point size = new Point();
                 Log.d("URL", "6");
                 display.getSize(size);
                 Log.d("URL", "7");

                 // Three square cells fill the screen width. For example, a width of 1080 px gives
                 // 360×360 cells.
                 int width = size.x / 3;
                 Log.d("URL", "8");
                 Log.d("URL", "9");

                 imageView.setLayoutParams(new GridView.LayoutParams(width, width));
                 Log.d("URL", "10");
             } else {
                 // A recycled cell keeps its size. The Picasso load below replaces its old image.
                 imageView = (ImageView) convertView;
             }
              Log.d("URL", "bbbbb");

             String url =  photo.get(position);
             Log.d("URL", "aaaaa");
             Log.d("URL", url);
             // Picasso downloads the image in the background and sets it into the view when it
             // arrives.
             Picasso.with(mContext)
                     .load(url)
                     .into(imageView);
             // Every getView call installs a new listener on the whole grid, replacing the
             // previous one. The listener looks up the tapped position in objectnumber when it
             // runs.
             gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                 @Override
                 public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {



                     new AlertDialog.Builder(Cart.this)
                             .setTitle("Remove Snap?")
                             .setMessage("Are you sure you want to remove this Snap from your album?")

                             .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int whichButton) {
                                     // Shows the object id of the tapped record.
                                     Toast.makeText(Cart.this, objectnumber.get(position), Toast.LENGTH_SHORT).show();
                                     ParseQuery<ParseObject> query = ParseQuery.getQuery("Instagram");
                                     // Fetches the record by its id and then deletes it. If the
                                     // fetch fails, nothing is shown.
                                     query.getInBackground(objectnumber.get(position), new GetCallback<ParseObject>() {

                                         public void done(ParseObject imageobject, ParseException e) {
                                             if (e == null) {

                                                 imageobject.deleteInBackground(new DeleteCallback() {
                                                     public void done(ParseException e) {
                                                         if (e == null) {
                                                             // Reloading after a deletion refreshes both the grid
                                                             // and the count and total, so the next checkout
                                                             // charges for the remaining prints.
                                                             parse();
                                                             Toast.makeText(Cart.this, "Deleted", Toast.LENGTH_SHORT).show();
                                                         } else {
                                                             Toast.makeText(Cart.this, "Sorry Something happened.", Toast.LENGTH_SHORT).show();
                                                         }
                                                     }
                                                 });
                                             }
                                         }
                                     });


                                 }
                             })
                             .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int whichButton) {
                                     // Declining closes the dialog and only shows a toast. No data
                                     // changes.
                                     Toast.makeText(Cart.this, "No", Toast.LENGTH_SHORT).show();
                                 }
                             })
                             .setIcon(android.R.drawable.ic_dialog_alert)
                             .show();
                 }
             });


             Log.d("URL", "12");
             return imageView;
         }

     }

}
