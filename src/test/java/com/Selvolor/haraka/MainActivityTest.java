/*
 * Robolectric tests for MainActivity, plus three static helpers, start, latestDialog and text,
 * that the other test classes import. The tests cover the launcher entry and theme, the hidden
 * WebView and its page, the no-network exit dialog, the base64 helpers behind evalJs, render and
 * callSystem, message boxes from other threads, the storage permission check and the first
 * interstitial load. Dialogs are compared as title|message strings, read after the main looper is
 * idled.
 */
package com.Selvolor.haraka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        // setup runs the activity through create, start, resume and visible; the idle then runs
        // what was posted to the main looper, such as the interstitial load answer, so callers see
        // settled fields.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static AlertDialog latestDialog() {
        // Idling first lets a dialog posted from another thread or a callback be shown before it
        // is read; the cast fails if the latest dialog is not an appcompat AlertDialog, and the
        // result is null when none was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog) {
        // Both views must exist in the dialog or getText throws; the joined form, for example
        // عنوان|رسالة, is what the dialog assertions compare.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return title.getText() + "|" + message.getText();
    }

    @Test
    public void launcherStartsTheHiddenWebViewWithTheNativeHomePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.Selvolor.haraka");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The manifest gives the launcher theme, while the started activity reports mytheme, so
        // the theme changes during creation.
        assertEquals(R.style.mytheme_Launcher, context.getPackageManager().getActivityInfo(launch.getComponent(), 0).theme);

        MainActivity activity = start();
        ShadowWebView webView = shadowOf(activity.browser);
        assertEquals(R.style.mytheme, activity.getThemeResId());
        assertTrue(activity.browser.getSettings().getJavaScriptEnabled());
        assertTrue(activity.browser.getSettings().getAllowContentAccess());
        assertTrue(webView.getJavascriptInterface("App") instanceof MainActivity.WebViewJavaScriptInterface);
        assertEquals("file://" + activity.getFilesDir().getPath() + "/", webView.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("App.Json(JSON.stringify(command))"));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertNull(ShadowDialog.getLatestDialog());

        // The WebView stays hidden until its client reports the page finished, then becomes
        // visible.
        assertEquals(View.GONE, activity.browser.getVisibility());
        webView.getWebViewClient().onPageFinished(activity.browser, "file:///");
        assertEquals(View.VISIBLE, activity.browser.getVisibility());
    }

    @Test
    public void withoutNetworkAnUncancelableDialogClosesTheAppAndNoAdLoads() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before setup so creation already sees no connection; the dialog
        // then cannot be cancelled, and its exit button finishes the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = controller.setup().get();

        AlertDialog dialog = latestDialog();
        assertEquals("لا يوجد انترنت|يحتاج هذا التطبيق الى الانترنت للاشتغال، المرجو التأكد من جودة الربط بالانترنت و اعادة المحاولة", text(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(activity.mInterstitialAd);
        assertEquals("خروج", dialog.getButton(Dialog.BUTTON_POSITIVE).getText());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeAndPageScriptsRunInThePageAndRenderLoadsAgainstTheFilesDirectory() {
        MainActivity activity = start();
        ShadowWebView webView = shadowOf(activity.browser);

        // evalJs takes base64 script, returns an empty string and drops newlines before
        // evaluating, so var a = 1;\nshow(a); runs as var a = 1;show(a); whereas evalJsInsideHtml
        // takes plain text and keeps its newlines.
        assertEquals("", activity.evalJs(activity.encodeBase64("var a = 1;\nshow(a);")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("var a = 1;show(a);", webView.getLastEvaluatedJavascript());

        ((MainActivity.WebViewJavaScriptInterface) webView.getJavascriptInterface("App")).evalJsInsideHtml("show(\n2)");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("show(\n2)", webView.getLastEvaluatedJavascript());

        // render also decodes base64 and removes newlines, turning <p>\nقيم</p> into <p>قيم</p>,
        // and loads against the same files directory base URL as the start page.
        activity.render(activity.encodeBase64("<p>\nقيم</p>"));
        assertEquals("<p>قيم</p>", webView.getLastLoadDataWithBaseURL().data);
        assertEquals("file://" + activity.getFilesDir().getPath() + "/", webView.getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void callSystemAnswersEachCommandAndTheStorageErrorShowsAMessage() {
        ShadowBuild.setModel("M-1");
        ShadowBuild.setDevice("D-2");
        ShadowBuild.setProduct("P-3");
        MainActivity activity = start();
        // ANDROID_ID is set after start and callSystem still returns it, so the id is read on each
        // call.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

        assertEquals("M-1", activity.callSystem(activity.encodeBase64("model")));
        assertEquals("D-2", activity.callSystem(activity.encodeBase64("device")));
        assertEquals("P-3", activity.callSystem(activity.encodeBase64("product")));
        assertEquals(Build.VERSION.SDK, activity.callSystem(activity.encodeBase64("sdk")));
        assertEquals(System.getProperty("os.version"), activity.callSystem(activity.encodeBase64("version")));
        String more = activity.callSystem(activity.encodeBase64("more"));
        // more yields a single-quoted object string; only its start and end are checked because
        // the fields between them depend on the runtime.
        assertTrue(more, more.startsWith("{'MODEL':'M-1','DEVICE':'D-2',") && more.endsWith("'VERSION':'" + Build.VERSION.SDK + "'}"));
        assertEquals("a1b2", activity.callSystem(activity.encodeBase64("id")));
        assertEquals("XXXX", activity.callSystem(activity.encodeBase64("reboot")));
        assertNull(ShadowDialog.getLatestDialog());

        // espcaeInsuff answers with the model, as model does, and also shows the storage error
        // dialog.
        assertEquals("M-1", activity.callSystem(activity.encodeBase64("espcaeInsuff")));
        assertEquals("خطأ|لا توجد مساحة كافية لاشتغال التطبيق", text(latestDialog()));
    }

    @Test
    public void base64KeepsArabicTextAndNewlinesAndGetInfosNamesTheValuesFile() {
        MainActivity activity = start();
        String text = "رمز المستخدم:\n42";
        // Unlike evalJs and render, a plain round trip keeps newlines and Arabic text.
        assertEquals(text, activity.decodeBase64(activity.encodeBase64(text)));
        // The argument does not change the result here; the path is oo inside the files directory.
        assertEquals(new File(activity.getFilesDir(), "oo").getAbsolutePath(), activity.getInfos("ignored"));
    }

    @Test
    public void messageBoxFromAnotherThreadShowsTitleMessageAndOk() throws Exception {
        MainActivity activity = start();
        // ShowMessageBox is called off the main thread; after join, latestDialog idles the main
        // looper so whatever it posted is shown and can be read.
        Thread thread = new Thread(() -> activity.ShowMessageBox("عنوان", "رسالة"));
        thread.start();
        thread.join();
        AlertDialog dialog = latestDialog();
        assertEquals("عنوان|رسالة", text(dialog));
        assertEquals("OK", dialog.getButton(Dialog.BUTTON_POSITIVE).getText());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void storagePermissionIsGrantedFromApi33AndAskedForBelow() {
        MainActivity activity = start();
        // At the SDK these tests run on, the check passes without any permission request.
        assertTrue(activity.GetStoragePermissionGranted());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        int sdk = Build.VERSION.SDK_INT;
        // Lowering SDK_INT to S_V2 by reflection makes the same check fail and request permission
        // with request code 3; granting both storage permissions then makes it pass. The finally
        // restores the static field so later tests in the same runtime do not see the lowered
        // value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            assertFalse(activity.GetStoragePermissionGranted());
            assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
            shadowOf(activity.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            assertTrue(activity.GetStoragePermissionGranted());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void anInterstitialIsLoadedWhenTheBridgeIsBuilt() {
        // A started activity already holds an interstitial, set once the posted load answer has
        // run.
        assertNotNull(start().mInterstitialAd);
    }
}
