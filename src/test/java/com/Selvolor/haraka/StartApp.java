/*
 * Starts MainActivity once through MainActivityTest.start and prints, rather than asserts, the
 * theme name, the object under App, the page data with its base URL, the last script run and each
 * shown dialog as title|message.
 */
package com.Selvolor.haraka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts MainActivity under Robolectric as the launcher does and prints what it shows:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = MainActivityTest.start();
        ShadowWebView webView = shadowOf(activity.browser);
        System.out.println("Theme: " + activity.getResources().getResourceEntryName(activity.getThemeResId()));
        System.out.println("Bridge \"App\": " + webView.getJavascriptInterface("App"));
        System.out.println("Page, loaded against " + webView.getLastLoadDataWithBaseURL().baseUrl + ":");
        System.out.println(webView.getLastLoadDataWithBaseURL().data);
        // Prints null when no script has been evaluated in the page.
        System.out.println("Last script run in the page: " + webView.getLastEvaluatedJavascript());
        // The loop lists every dialog shown since the test began, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog (title|message): " + MainActivityTest.text(dialog));
        }
    }
}
