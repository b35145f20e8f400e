/*
 * Robolectric tests that call the object registered under App on MainActivity's WebView directly,
 * as page script would, and check its JSON answers, the dialogs it shows and the intents it
 * starts. Json takes a command string with an fct field and returns a JSON string, which the tests
 * parse to compare fields. Shared state lives in the activity's mInterstitialAd field, its
 * preferences and its values file, which a second start() reads back.
 */
package com.Selvolor.haraka;

import static com.Selvolor.haraka.MainActivityTest.latestDialog;
import static com.Selvolor.haraka.MainActivityTest.start;
import static com.Selvolor.haraka.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Calls the "App" bridge as the page does. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private MainActivity activity = start();
    /**
     * Fetched from the shadow WebView's registry, so it is the instance the page would reach.
     */
    private MainActivity.WebViewJavaScriptInterface app = app(activity);

    private static MainActivity.WebViewJavaScriptInterface app(MainActivity activity) {
        return (MainActivity.WebViewJavaScriptInterface) shadowOf(activity.browser).getJavascriptInterface("App");
    }

    private JSONObject json(String command) throws Exception {
        return new JSONObject(app.Json(command));
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchShowsTheLoadedInterstitialOnceAndLoadsTheNextOneElseOnlyAsksTheCore() throws Exception {
        InterstitialAd shown = activity.mInterstitialAd;
        assertNotNull(shown);
        assertEquals("{}", json("{\"fct\":\"search\",\"text\":\"x\"}").getJSONObject("results").toString());
        // InterstitialAd.load posts its answer to the main looper, so the replacement ad appears
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.mInterstitialAd);
        assertNotSame(shown, activity.mInterstitialAd);

        // With no ad loaded, search still answers and no ad is loaded in its place, so the field
        // stays null.
        activity.mInterstitialAd = null;
        assertEquals("search", json("{\"fct\":\"search\",\"text\":\"x\"}").getString("fct"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.mInterstitialAd);

        activity.mInterstitialAd = shown;
        // Removing the active network makes the next load answer with onAdFailedToLoad, and the
        // assertion shows that this failure leaves the field null even though an ad was set before
        // the search.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        json("{\"fct\":\"search\",\"text\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.mInterstitialAd);
    }

    @Test
    public void theCoreKeepsValuesSearchesThemAndSurvivesARestart() throws Exception {
        JSONObject saved = json("{\"fct\":\"setValue\",\"key\":\"city\",\"value\":\"الرباط\"}");
        // The setValue answer echoes the command unchanged; the call also writes last_prompt_time
        // without showing the rating dialog.
        assertEquals("{\"fct\":\"setValue\",\"key\":\"city\",\"value\":\"الرباط\"}", saved.toString());
        assertTrue(activity.getSharedPreferences("app_rater_prefs", Context.MODE_PRIVATE).contains("last_prompt_time"));
        assertNull(ShadowDialog.getLatestDialog());
        json("{\"fct\":\"setValue\",\"key\":\"school\",\"value\":\"x\"}");

        // Search matches part of a value (رباط within الرباط) or part of a key (scho, cit) and
        // returns only the matching key and value pairs.
        assertEquals("{\"city\":\"الرباط\"}", json("{\"fct\":\"search\",\"text\":\"رباط\"}").getJSONObject("results").toString());
        assertEquals("{\"school\":\"x\"}", json("{\"fct\":\"search\",\"text\":\"scho\"}").getJSONObject("results").toString());

        // A second activity from start() finds the city value, so stored values outlive the
        // activity that stored them.
        assertEquals("{\"city\":\"الرباط\"}", new JSONObject(app(start()).Json("{\"fct\":\"search\",\"text\":\"cit\"}"))
                .getJSONObject("results").toString());
    }

    @Test
    public void malformedOrUnknownCommandsGetTheCoresErrorAnswer() throws Exception {
        // Text that is not JSON and an object without fct both produce an error field; an unknown
        // fct is named in the error message.
        assertTrue(json("not json").has("error"));
        assertTrue(json("{\"text\":\"x\"}").has("error"));
        assertEquals("unknown fct: delete", json("{\"fct\":\"delete\"}").getString("error"));
    }

    @Test
    public void aFullDiskShowsTheStorageError() throws Exception {
        // Linking the values file path from getInfos to /dev/full makes writes fail for lack of
        // space, which the bridge answers with the storage error and a dialog.
        Files.createSymbolicLink(Paths.get(activity.getInfos("")), Paths.get("/dev/full"));
        assertEquals("storage", json("{\"fct\":\"setValue\",\"key\":\"k\",\"value\":\"v\"}").getString("error"));
        assertEquals("خطأ|لا توجد مساحة كافية لاشتغال التطبيق", text(latestDialog()));
    }

    @Test
    public void acceptedContractIsKeptSoTheNextStartDoesNotAskForIt() {
        // On a first start the page is told to show the contract; once its positive button is
        // clicked, a restarted activity loads the page but runs no script, so the acceptance is
        // kept across starts.
        assertEquals("App.showContrat();", shadowOf(activity.browser).getLastEvaluatedJavascript());
        app.showContrat();
        Dialog dialog = latestDialog();
        assertEquals("CONTRAT D'UTILISATION|" + activity.getString(R.string.app_contrat), text(dialog));
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowWebView restarted = shadowOf(start().browser);
        assertNotNull(restarted.getLastLoadDataWithBaseURL());
        assertNull(restarted.getLastEvaluatedJavascript());
    }

    @Test
    public void linksStartTheirIntents() {
        app.openlink("https://example.com/page", "");
        assertEquals(Uri.parse("https://example.com/page"), nextStarted().getData());

        app.openGmail("42");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:contact@mail.example", mail.getDataString());
        assertEquals("تطبيق المعين في الحركة الانتقالية: ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body puts four newlines before the user code; the WhatsApp URL carries that
        // same text percent-encoded.
        assertEquals("\n\n\n\nرمز المستخدم:\n42", mail.getStringExtra(Intent.EXTRA_TEXT));

        app.openWhatsapp("42");
        assertEquals("https://wa.me/+15550100000?text=%0A%0A%0A%0A%D8%B1%D9%85%D8%B2%20%D8%A7%D9%84%D9%85%D8%B3%D8%AA%D8%AE%D8%AF%D9%85%3A%0A42",
                nextStarted().getDataString());

        app.openTel();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100000", dial.getDataString());

        app.rate();
        assertEquals("market://details?id=com.Selvolor.haraka", nextStarted().getDataString());

        // Without the Facebook package the web address opens; once com.facebook.katana is
        // installed, the same page opens through the fb scheme.
        app.openFacebook("");
        assertEquals("https://facebook.com/000000000000000", nextStarted().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        app.openFacebook("");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/000000000000000", nextStarted().getDataString());
    }

    @Test
    public void withoutAHandlerMailAndStoreShowAMessageAndWhatsappDoesNothing() {
        // Activity checking turns an unresolvable intent into a failed start; WhatsApp lets that
        // pass silently, while mail and the store each answer with an error dialog.
        shadowOf(activity.getApplication()).checkActivities(true);
        app.openWhatsapp("42");
        assertNull(ShadowDialog.getLatestDialog());
        app.openGmail("42");
        assertEquals("خطأ|لا يوجد أي تطبيق للبريد الالكتروني", text(latestDialog()));
        app.rate();
        assertEquals("خطأ|لا يوجد أي تطبيق للبلاي ستور", text(latestDialog()));
    }
}
