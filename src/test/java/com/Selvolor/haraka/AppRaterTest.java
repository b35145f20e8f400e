/*
 * Robolectric tests for the rating prompt, driven through AppRater.showToRate on a fresh
 * MainActivity and observed through the last_prompt_time preference, the latest dialog and the
 * next started activity. The first call only records a time, and backdating that time decides when
 * the prompt appears. Clicking the prompt's positive button decides which store intent starts.
 */
package com.Selvolor.haraka;

import static com.Selvolor.haraka.MainActivityTest.latestDialog;
import static com.Selvolor.haraka.MainActivityTest.start;
import static com.Selvolor.haraka.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own started activity from
     * MainActivityTest.start.
     */
    private final MainActivity activity = start();

    private final SharedPreferences prefs = activity.getSharedPreferences("app_rater_prefs", Context.MODE_PRIVATE);

    /** Moves the recorded time of the first call or the last prompt back by the given days. */
    private void daysPass(long firstCall, int days) {
        // The product days * 24 * 60 * 60 is int arithmetic until the 1000L widens it; for 7 days
        // that is 604800 seconds, so the stored time becomes firstCall minus 604800000 ms.
        prefs.edit().putLong("last_prompt_time", firstCall - days * 24 * 60 * 60 * 1000L).commit();
    }

    @Test
    public void promptsOnlyOnceSevenDaysHavePassedSinceTheFirstCallOrTheLastPrompt() {
        AppRater.showToRate(activity);
        long firstCall = prefs.getLong("last_prompt_time", 0);
        assertNull(ShadowDialog.getLatestDialog());
        daysPass(firstCall, 6);
        AppRater.showToRate(activity);
        assertNull(ShadowDialog.getLatestDialog());

        // Six days back shows no dialog and seven does, so the threshold lies between them; the
        // later assertion shows the prompt writes a time no earlier than the first call.
        daysPass(firstCall, 7);
        AppRater.showToRate(activity);
        assertEquals("قيم التطبيق| سنكون شاكرين لك لتقيمك لتطبيقنا", text(latestDialog()));
        assertTrue(prefs.getLong("last_prompt_time", 0) >= firstCall);
    }

    @Test
    public void thePromptOpensTheStoreElseItsWebPage() {
        AppRater.showToRate(activity);
        daysPass(prefs.getLong("last_prompt_time", 0), 7);
        AppRater.showToRate(activity);
        Dialog dialog = latestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.Selvolor.haraka", market.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags());

        String web = "https://play.google.com/store/apps/details?id=com.Selvolor.haraka";
        // With activity checking on, an intent that no registered activity resolves fails to
        // start, and only the web URL is registered, so the second click must fall back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNullOrFinishingActivityIsIgnored() {
        AppRater.showToRate(null);
        activity.finish();
        AppRater.showToRate(activity);
        // Neither call may write the preference, so both the null case and the finishing case
        // return before any time is recorded.
        assertFalse(prefs.contains("last_prompt_time"));
    }
}
