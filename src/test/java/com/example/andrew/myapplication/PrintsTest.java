/*
 * Tests the print shop: Instagram sign-in through a WebView redirect, importing photos as Parse
 * Instagram objects with padded copies, and the cart that prices and removes them. It also covers
 * checkout, which sends a PayPal payment and marks prints purchased, and the item, purchased and
 * settings screens. Prints are Instagram-class objects keyed by seller and a Purchased flag of
 * "no" or "yes"; prints() queries them newest first. redirectOf and instagramToken carry a token
 * from the sign-in page to the import screen, and openImport bundles that path for the import
 * tests. buyerWithTwoPrints signs up a new user so cart totals do not depend on prints left by
 * other tests.
 */
package com.example.andrew.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/** The prints: Instagram sign-in and import, the cart, payment and the purchase screens. */
public class PrintsTest extends AppTestBase {

    /** The Instagram stand-in's answer to the authorize URL: where it sends the WebView. */
    static String redirectOf(String authorize) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(authorize).openConnection();
        // Redirects are not followed, so the 302 itself and its Location header, which carries the
        // token, can be read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    static String instagramToken(Activity instagram) throws Exception {
        WebView web = (WebView) instagram.findViewById(R.id.webView);
        // Tapping the redirect URL in the WebView plays the navigation the sign-in page would
        // make; the screen must answer by starting the import.
        tap(web, redirectOf(shadowOf(web).getLastLoadedUrl()));
        Intent opened = waitForStarted(instagram);
        assertEquals(InstagramImport.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("token");
    }

    @Test
    public void instagramSignInOpensTheImportWithTheToken() throws Exception {
        signIn("alice", "alice-pass");
        Activity instagram = Robolectric.buildActivity(Instagram.class).setup().get();
        String redirect = redirectOf(shadowOf((WebView) instagram.findViewById(R.id.webView)).getLastLoadedUrl());
        tap((WebView) instagram.findViewById(R.id.webView), redirect);
        Intent opened = waitForStarted(instagram);
        assertEquals(InstagramImport.class.getName(), opened.getComponent().getClassName());
        // The token is everything after "#access_token=", which is 14 characters long, so a
        // redirect ending in #access_token=abc must yield "abc".
        assertEquals(redirect.substring(redirect.indexOf("#access_token=") + 14), opened.getStringExtra("token"));
    }

    /** Signs in and opens the import with a new Instagram token, once its grid has the media. */
    static ActivityController<InstagramImport> openImport() throws Exception {
        signIn("alice", "alice-pass");
        String token = instagramToken(Robolectric.buildActivity(Instagram.class).setup().get());
        ActivityController<InstagramImport> importer = Robolectric.buildActivity(InstagramImport.class, new Intent().putExtra("token", token)).setup();
        // Waiting for an adapter is how these tests know the media list has been fetched.
        waitFor(() -> ((GridView) importer.get().findViewById(R.id.gridview)).getAdapter() != null);
        return importer;
    }

    @Test
    public void importShowsEveryPageAndATapAddsAPaddedPrint() throws Exception {
        InstagramImport importer = openImport().get();
        GridView grid = (GridView) importer.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        waitFor(() -> fetchedUser().getParseFile("instagram_profile_photo") != null);
        assertEquals("alice_on_instagram", fetchedUser().getString("instagram_username"));

        int before = prints("no").size();
        // Two quick taps: the second lands while the first add is still running, so it gets the
        // wait toast and is not queued.
        grid.performItemClick(cell(grid, 0), 0, 0);
        grid.performItemClick(cell(grid, 1), 1, 0);
        assertEquals("Please wait adding previous image.", ShadowToast.getTextOfLatestToast());
        TextView status = (TextView) importer.findViewById(R.id.uploadstatus);
        // The status counts added out of requested. "Added: 1 of 1" confirms only the first tap
        // counted, and the added photo leaves the grid, taking it from 3 cells to 2.
        waitFor(() -> status.getText().toString().equals("Added: 1 of 1"));
        assertEquals(2, grid.getAdapter().getCount());

        List<ParseObject> prints = prints("no");
        assertEquals(before + 1, prints.size());
        ParseObject print = prints.get(0);
        Bitmap photo = download(print.getParseFile("photo").getUrl());
        Bitmap padded = download(print.getParseFile("padded").getUrl());
        // The padded copy is 40 pixels wider and 120 taller than the photo, so a 640 by 640 photo
        // gives 680 by 760.
        assertEquals(photo.getWidth() + 40, padded.getWidth());
        assertEquals(photo.getHeight() + 120, padded.getHeight());

        // The done menu item moves on to the cart.
        shadowOf(importer).clickMenuItem(R.id.done);
        assertStarted(importer, Cart.class);
    }

    @Test
    public void theImportKeepsItsTokenWhenRecreatedAndAnUnknownTokenShowsNoPhotos() throws Exception {
        ActivityController<InstagramImport> importer = openImport();
        // recreate destroys and rebuilds the activity; the grid filling again with 3 items shows
        // the token survived the rebuild.
        importer.recreate();
        GridView grid = (GridView) importer.get().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());

        // A token the Instagram service does not accept still yields an adapter, just an empty
        // one, instead of leaving the grid unset.
        InstagramImport stale = Robolectric.buildActivity(InstagramImport.class, new Intent().putExtra("token", "expired")).setup().get();
        GridView empty = (GridView) stale.findViewById(R.id.gridview);
        waitFor(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getAdapter().getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedAddSaysSoAndFreesTheGrid() throws Exception {
        InstagramImport importer = openImport().get();
        GridView grid = (GridView) importer.findViewById(R.id.gridview);

        // A photo that is gone from Instagram.
        Field photos = InstagramImport.class.getDeclaredField("photo");
        photos.setAccessible(true);
        ((List<String>) photos.get(importer)).set(0, "https://api.instagram.com/media/deleted.png");
        grid.performItemClick(cell(grid, 0), 0, 0);
        // checkifloading returns to "no" when an add ends, whether it worked or not, and that is
        // what frees the grid for the next tap; the progress dialog must be cleared as well.
        waitFor(() -> importer.checkifloading.equals("no"));
        assertEquals("Sorry couldn't add", ShadowToast.getTextOfLatestToast());
        assertNull(importer.proDialog);

        // A save that fails: the session has ended on the server.
        endSession();
        // Even here the loading flag must return to no and the dialog be cleared, or the grid
        // would refuse every later tap with the wait toast.
        grid.performItemClick(cell(grid, 1), 1, 0);
        waitFor(() -> importer.checkifloading.equals("no"));
        assertNull(importer.proDialog);
    }

    static ParseUser fetchedUser() {
        // Returns a copy fetched from the server; the checked exception becomes an AssertionError
        // so the helper fits inside waitFor lambdas.
        try {
            return ParseUser.getCurrentUser().fetch();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static List<ParseObject> prints(String purchased) throws Exception {
        // Selects the current user's prints with the given Purchased flag, newest first, so get(0)
        // is the most recent add.
        return ParseQuery.getQuery("Instagram").whereEqualTo("seller", ParseUser.getCurrentUser().getObjectId())
                .whereEqualTo("Purchased", purchased).orderByDescending("createdAt").find();
    }

    static Bitmap download(String url) throws Exception {
        return BitmapFactory.decodeStream(new URL(url).openStream());
    }

    /** A new Parse user with two prints in the cart. */
    static void buyerWithTwoPrints() throws Exception {
        ParseUser buyer = new ParseUser();
        buyer.setUsername("buyer-" + UUID.randomUUID());
        buyer.setPassword("secret");
        buyer.signUp();
        // The buyer is new, so the cart tests below count exactly these two green prints.
        for (int i = 0; i < 2; i++) {
            ParseObject print = new ParseObject("Instagram");
            print.put("Purchased", "no");
            print.put("seller", buyer.getObjectId());
            print.put("photo", photo(Color.GREEN));
            print.save();
        }
    }

    static TextView countOf(Activity cart, String expected) {
        TextView count = (TextView) cart.findViewById(R.id.photocount);
        // Waits until the count text matches exactly, leading spaces included, then returns the
        // view.
        waitFor(() -> count.getText().toString().equals(expected));
        return count;
    }

    @Test
    public void cartCountsThePrintsAndATapCanRemoveOne() throws Exception {
        buyerWithTwoPrints();
        Cart cart = Robolectric.buildActivity(Cart.class).setup().get();
        // Two prints at $4.99 each come to $9.98.
        countOf(cart, "   2 Prints $4.99 each TOTAL $9.98");
        GridView grid = (GridView) cart.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        grid.performItemClick(cell(grid, 0), 0, 0);
        // The negative button keeps the print; the "No" toast marks that the dialog was answered,
        // and both prints remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "No".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, prints("no").size());

        grid.performItemClick(cell(grid, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a yes, one print remains and the total drops to $4.99.
        countOf(cart, "   1 Prints $4.99 each TOTAL $4.99");
        assertEquals(1, prints("no").size());

        cart.findViewById(R.id.purchased).performClick();
        assertStarted(cart, Purchased.class);
        // Built again so the Instagram button is checked on a new screen.
        cart = Robolectric.buildActivity(Cart.class).setup().get();
        cart.findViewById(R.id.instagram).performClick();
        assertStarted(cart, Instagram.class);
    }

    @Test
    public void checkoutPaysTotalAndShippingAndMarksThePrintsPurchased() throws Exception {
        buyerWithTwoPrints();
        Cart cart = Robolectric.buildActivity(Cart.class).setup().get();
        countOf(cart, "   2 Prints $4.99 each TOTAL $9.98");
        cart.findViewById(R.id.checkout).performClick();
        Intent pay = shadowOf(cart).getNextStartedActivityForResult().intent;
        PayPalPayment payment = (PayPalPayment) pay.getSerializableExtra(PaymentActivity.EXTRA_PAYMENT);
        // The payment is the total plus shipping: 2 × $4.99 = $9.98, plus $2.50, gives $12.48.
        assertEquals(new BigDecimal("12.48"), payment.amount);
        assertEquals("2 Instagram prints + $2.50 shipping", payment.shortDescription);

        // The stand-in answers unpaid, and nothing changes.
        Activity paypal = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paypal).getResultCode());
        shadowOf(cart).receiveResult(pay, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
        // Taking the next started activity removes it from the queue, so the later wait sees only
        // what the paid result starts.
        shadowOf(cart).getNextStartedActivity();
        assertEquals(2, prints("no").size());

        // A confirmation wrapping the same payment, returned with RESULT_OK, is what the cart
        // treats as paid.
        Intent paid = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation("PAY-1", payment));
        shadowOf(cart).receiveResult(pay, Activity.RESULT_OK, paid);
        Intent thanks = waitForStarted(cart);
        assertEquals(PurchaseShare.class.getName(), thanks.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(PurchaseShare.class, thanks).setup().get();
        share.findViewById(R.id.share).performClick();
        // The share button opens a chooser rather than one fixed app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        List<ParseObject> bought = prints("yes");
        assertEquals(2, bought.size());
        // Purchased prints get a PurchasedTime as well as Purchased set to yes.
        assertNotNull(bought.get(0).getString("PurchasedTime"));
        assertEquals(0, prints("no").size());

        Activity purchased = Robolectric.buildActivity(Purchased.class).setup().get();
        GridView grid = (GridView) purchased.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        // The purchased screen then shows both bought prints.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void aCartThatCannotLoadAsksForNoPayment() throws Exception {
        buyerWithTwoPrints();
        // Ending the session makes the cart's load fail, which must show the error toast.
        endSession();
        Cart cart = Robolectric.buildActivity(Cart.class).setup().get();
        waitFor(() -> "Sorry Something happened.".equals(ShadowToast.getTextOfLatestToast()));
        cart.findViewById(R.id.checkout).performClick();
        // With nothing loaded, checkout must not start the payment screen at all.
        assertNull(shadowOf(cart).getNextStartedActivityForResult());
    }

    @Test
    public void itemShowsItsPhotoAndSeller() throws Exception {
        buyerWithTwoPrints();
        String url = prints("no").get(0).getParseFile("photo").getUrl();
        // The item screen takes its photo URL and seller name from the intent extras.
        Activity item = Robolectric.buildActivity(Item.class, new Intent().putExtra("url", url).putExtra("seller", "seller-7")).setup().get();
        assertEquals("seller-7", ((TextView) item.findViewById(R.id.seller)).getText().toString());
        waitFor(() -> ((ImageView) item.findViewById(R.id.itemimage)).getDrawable() != null);
    }

    @Test
    public void settingsSignsOutToTheSignIn() throws Exception {
        buyerWithTwoPrints();
        String name = ParseUser.getCurrentUser().getUsername();
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("Signed in as " + name, ((TextView) settings.findViewById(R.id.signedin)).getText().toString());
        settings.findViewById(R.id.signout).performClick();
        assertStarted(settings, Login.class);
        // Signing out must clear Parse's current user, not just change screens.
        assertNull(ParseUser.getCurrentUser());
    }
}
