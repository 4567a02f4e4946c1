/*
 * Sends two bundle requests back to back and checks that the second one is still handled once the
 * first is done. It then checks the error codes for a zip the server lacks, for a package.json
 * that is empty or absent, and for an entry without a time. It also checks that a failed download
 * is retried and that a newer time is handled again. The published bundles and helpers come from
 * BundleJobTest and run against this class's own server.
 */
package com.beldanix.sdk.service.bizpad;

import static com.beldanix.sdk.AppTestSupport.invoke;
import static com.beldanix.sdk.AppTestSupport.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldanix.sdk.ApiServerProcess;
import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.entry.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bundle that comes while another is handled, and the failures. */
@RunWith(RobolectricTestRunner.class)
public class BundleQueueTest {
    @ClassRule
    public static ApiServerProcess server = new ApiServerProcess();

    @BeforeClass
    public static void publishBundles() throws Exception {
        BundleJobTest.publishBundles(server);
    }

    @Test
    public void aSecondBundleWaitsAndFailuresAnswerTheirCodes() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        activity.getWebControl().webView.loadUrl("about:blank");
        invoke("updateBundle", new JSONObject().put("id", 1).put("time", 100).put("url", server.base + "files/bundle-1.zip"));
        // Sent without waiting for bundle 1's result, so the two requests overlap.
        invoke("updateBundle", new JSONObject().put("id", 2).put("time", 100).put("url", server.base + "files/bundle-2.zip"));
        // Waits specifically for the event carrying id 2, since bundle 1's result can come first.
        AppTestSupport.await(() -> lastEvent(activity) != null && lastEvent(activity).optJSONObject("data").optInt("id") == 2);
        assertEquals(0, lastEvent(activity).getJSONObject("data").getInt("code"));
        assertTrue(new File(activity.getFilesDir(), "page/eastnb/html/images/adv/c.jpg").exists());

        // A zip the server doesn't have answers -2.
        assertEquals(-2, BundleJobTest.update(server, activity, 3, "missing.zip").getInt("code"));
        AppTestSupport.zip(new File(server.folder, "empty.zip"), "package.json", "");
        // An empty package.json, a zip without package.json, and an entry lacking time each answer
        // -1.
        assertEquals(-1, BundleJobTest.update(server, activity, 5, "empty.zip").getInt("code"));
        assertEquals(-1, BundleJobTest.update(server, activity, 4, "nopackage.zip").getInt("code"));
        AppTestSupport.zip(new File(server.folder, "notime.zip"), "package.json", "{\"res\":[{\"type\":\"img\",\"data\":[{\"name\":\"e.jpg\",\"action\":\"create\"}]}]}");
        assertEquals(-1, BundleJobTest.update(server, activity, 6, "notime.zip").getInt("code"));

        // a resource whose download failed is handled again, and a newer time replaces an older one
        BundleJobTest.bundle(server, "retry.zip", "d.jpg", "{\"d2.jpg\":\"" + server.base + "files/d2.jpg\"}", 1);
        // d2.jpg isn't published yet, so the extra download fails and the request answers -2.
        assertEquals(-2, BundleJobTest.update(server, activity, 7, "retry.zip").getInt("code"));
        // Once the file exists, the same id and zip are handled again instead of being treated as
        // done.
        server.publish("d2.jpg", "picture d2");
        assertEquals("d.jpg", BundleJobTest.update(server, activity, 7, "retry.zip").getJSONArray("resultList").getJSONObject(0).getString("resId"));
        BundleJobTest.bundle(server, "bundle-3.zip", "a.jpg", "{}", 2);
        // a.jpg comes again at time 2, against bundle-1's time 1, so it is reported again as a
        // result.
        assertEquals("a.jpg", BundleJobTest.update(server, activity, 8, "bundle-3.zip").getJSONArray("resultList").getJSONObject(0).getString("resId"));
    }
}
