/*
 * One Robolectric test passes values into four overloaded m calls and asserts that the platform
 * objects involved carry them: a content trigger's uri and flag, an encryption pattern's block
 * counts, a class loader's parent and a layout param's cutout mode. Each check reads the value
 * back through the object's own getter or field, so any mismatch fails the single test method.
 */
package androidx.work.impl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.job.JobInfo;
import android.media.MediaCodec;
import android.net.Uri;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilsTest {

    @Test
    public void helpersBuildAndSetTheirPlatformObjects() {
        Uri uri = Uri.parse("content://media/external");
        JobInfo.TriggerContentUri trigger = ProcessUtils$$ExternalSyntheticApiModelOutline0.m(uri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS);
        assertEquals(uri, trigger.getUri());
        assertEquals(JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS, trigger.getFlags());

        MediaCodec.CryptoInfo.Pattern pattern = ProcessUtils$$ExternalSyntheticApiModelOutline0.m(1, 9);
        assertEquals(1, pattern.getEncryptBlocks());
        assertEquals(9, pattern.getSkipBlocks());

        ClassLoader parent = getClass().getClassLoader();
        // Only the parent link of the returned loader is asserted; nothing else about it is
        // checked.
        assertSame(parent, ProcessUtils$$ExternalSyntheticApiModelOutline0.m("", parent).getParent());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The return value goes unused here; the assertion reads the field on the same params
        // object, so the value must land on that object itself.
        ProcessUtils$$ExternalSyntheticApiModelOutline0.m(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
    }
}
