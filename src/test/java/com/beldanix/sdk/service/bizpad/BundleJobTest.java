/*
 * Checks that a resource bundle zip fetched from a local test server is unpacked into the page's
 * image folder, and that the extra files it lists are downloaded. It also checks that the bundle's
 * handling status is stored, so repeat requests get a different answer. The server is started once
 * for the class and publishBundles fills it before any test runs. BundleQueueTest reuses
 * publishBundles, bundle and update against its own server.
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

/** Resource bundles served by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BundleJobTest {
    /**
     * A class rule, so one server and its published files last for every test in the class.
     */
    @ClassRule
    public static ApiServerProcess server = new ApiServerProcess();

    @BeforeClass
    public static void publishBundles() throws Exception {
        publishBundles(server);
    }

    /** bundle-1.zip (a.jpg, which lists b.jpg to download), bundle-2.zip (c.jpg) and a zip without package.json. */
    static void publishBundles(ApiServerProcess server) throws Exception {
        // b.jpg must be on the server before bundle-1 is requested, because bundle-1's download
        // list points at it.
        server.publish("b.jpg", "picture b");
        bundle(server, "bundle-1.zip", "a.jpg", "{\"b.jpg\":\"" + server.base + "files/b.jpg\"}", 1);
        bundle(server, "bundle-2.zip", "c.jpg", "{}", 1);
        // Holds only an image with no package.json, for the failure case.
        AppTestSupport.zip(new File(server.folder, "nopackage.zip"), "img/a.jpg", "A");
    }

    static void bundle(ApiServerProcess server, String name, String file, String downloads, int time) throws Exception {
        AppTestSupport.zip(new File(server.folder, name),
                "package.json", "{\"res\":[{\"type\":\"img\",\"data\":[{\"name\":\"" + file + "\",\"action\":\"create\",\"time\":" + time + "}]}]}",
                "img/" + file, "picture " + file, "img/" + file + ".file", downloads);
    }

    /** Asks for a bundle as the page does and returns the UPDATE_BUNDLE_RESULT data. */
    static JSONObject update(ApiServerProcess server, MainActivity activity, int id, String zip) throws Exception {
        // Blank page first, so the wait below sees only this call's event.
        activity.getWebControl().webView.loadUrl("about:blank");
        // Every request sends a time of 100, whatever time the bundle's package.json holds.
        invoke("updateBundle", new JSONObject().put("id", id).put("time", 100).put("url", server.base + "files/" + zip));
        AppTestSupport.await(() -> lastEvent(activity) != null);
        JSONObject event = lastEvent(activity);
        assertEquals("UPDATE_BUNDLE_RESULT", event.getString("event"));
        return event.getJSONObject("data");
    }

    /**
     * Requests the same bundle three times. The first unpacks it with code 0, lists a.jpg and
     * downloads b.jpg. The second answers that the app has handled the bundle but the page has
     * not. After the page replies through replyOnTsEvent with code 0 for id 1, the third answers
     * that the page has handled it. The history then shows bundle-1.zip with status
     * STATUS_WEB_HANDLED.
     */
    @Test
    public void bundlesAreUnpackedCopiedDownloadedAndRememberedUntilThePageHandlesThem() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        File images = new File(activity.getFilesDir(), "page/eastnb/html/images/adv");

        JSONObject result = update(server, activity, 1, "bundle-1.zip");
        assertEquals(0, result.getInt("code"));
        assertEquals("a.jpg", result.getJSONArray("resultList").getJSONObject(0).getString("resId"));
        assertEquals("picture a.jpg", new String(Files.readAllBytes(new File(images, "a.jpg").toPath()), StandardCharsets.UTF_8));
        // The downloaded extra file lands in a file subfolder next to the images.
        assertEquals("picture b", new String(Files.readAllBytes(new File(images, "file/b.jpg").toPath()), StandardCharsets.UTF_8));

        assertEquals("APP 已经处理过, 前端未处理", update(server, activity, 1, "bundle-1.zip").getString("message"));
        invoke("replyOnTsEvent", new JSONObject().put("method", "UPDATE_BUNDLE_RESULT").put("data", new JSONObject().put("code", 0).put("id", 1)));
        assertEquals("前端已经处理过了!", update(server, activity, 1, "bundle-1.zip").getString("message"));

        JSONArray history = new JSONArray(invoke("getDownloadHistory", null));
        assertEquals("bundle-1.zip", history.getJSONObject(0).getString("name"));
        assertEquals(HandleStatusEnum.STATUS_WEB_HANDLED.getCode(), history.getJSONObject(0).getInt("handleStatus"));
    }
}
