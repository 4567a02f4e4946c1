/*
 * Checks that genQrCode writes a non-empty PNG at the item's path and name under the page bundle
 * folder, and leaves an existing file alone unless the item sets isForce.
 */
package com.beldanix.sdk.service.bizpad;

import static com.beldanix.sdk.AppTestSupport.invoke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.entry.MainActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QR codes for the page's resources. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeJobTest {

    @Test
    public void qrCodesAreWrittenAndRewrittenOnlyWhenForced() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        JSONObject item = new JSONObject().put("path", "qr").put("name", "q.png").put("content", "https://example.org/x");
        // isCreateComplete in the reply reports that the batch finished.
        assertTrue(new JSONObject(invoke("genQrCode", new JSONObject().put("data", new JSONArray().put(item)))).getBoolean("isCreateComplete"));
        File qr = new File(activity.getFilesDir(), "page/eastnb/qr/q.png");
        assertTrue(qr.length() > 0);

        // Back-dating the file makes a rewrite visible: an unforced call keeps the time at 1000,
        // and a forced one changes it.
        qr.setLastModified(1000);
        invoke("genQrCode", new JSONObject().put("data", new JSONArray().put(item)));
        assertEquals(1000, qr.lastModified());
        // put changes item in place, so isForce true becomes part of the item sent.
        invoke("genQrCode", new JSONObject().put("data", new JSONArray().put(item.put("isForce", true))));
        assertFalse(qr.lastModified() == 1000);
    }
}
