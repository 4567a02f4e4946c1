/*
 * Exercises upgrades of the web page bundle against the server process. A single zip,
 * page-1.1.0.zip, is built once for the class. A page counts as installed when its v110.txt has
 * been unpacked under files/page/eastnb and AppPrefs records template version 1.1.0. The tests
 * drive the bridge calls and the ForceUpdateActivity and observe events recorded for MainActivity,
 * stored preferences and files on disk. A .properties file next to the zip adds fields, such as
 * force, and tearDown deletes it so that the flag does not carry into the next test.
 */
package com.beldanix.sdk.service.upgrade;

import static com.beldanix.sdk.AppTestSupport.invoke;
import static com.beldanix.sdk.AppTestSupport.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldanix.sdk.ApiServerProcess;
import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.event.UpgradeEvent;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Page upgrades against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PageUpgradeJobTest {
    /**
     * One server process serves the whole class. The zip built in publishPage therefore stays
     * available to every test, while per-test files must be removed after use.
     */
    @ClassRule
    public static ApiServerProcess server = new ApiServerProcess();

    @BeforeClass
    public static void publishPage() throws Exception {
        // Arguments after the target file alternate between an entry path and its contents:
        // index.html holds "1.1.0" markup, and v110.txt marks the unpacked version.
        AppTestSupport.zip(new File(server.folder, "page-1.1.0.zip"), "eastnb/index.html", "<html>1.1.0</html>", "eastnb/v110.txt", "1.1.0");
    }

    @After
    public void tearDown() {
        AppTestSupport.reset();
        // Only the properties file is deleted. The zip itself is kept, since it was built once for
        // the class.
        new File(server.folder, "page-1.1.0.zip.properties").delete();
    }

    private static MainActivity start() {
        server.pointAppHere();
        return AppTestSupport.startApp();
    }

    /**
     * This file exists only in the 1.1.0 zip, so its presence shows the new bundle was actually
     * unpacked and not just downloaded.
     */
    private static File newPageFile(Activity activity) {
        return new File(activity.getFilesDir(), "page/eastnb/v110.txt");
    }

    /**
     * Waits until the most recent recorded event has the given name, then returns that whole
     * event, with its data object.
     */
    private static JSONObject awaitEvent(MainActivity activity, String event) {
        AppTestSupport.await(() -> lastEvent(activity) != null && event.equals(lastEvent(activity).optString("event")));
        return lastEvent(activity);
    }

    @Test
    public void updatePageDownloadsUnzipsAndRestartsTheApp() throws Exception {
        MainActivity activity = start();
        invoke("updatePage", null);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The loop polls activities started for a result and stops at the one with
        // REQUEST_MANUAL_UPDATE. Any other started activity is consumed and skipped.
        AppTestSupport.await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && started[0].requestCode == UpgradeHelper.REQUEST_MANUAL_UPDATE);
        ShadowActivity.IntentForResult forResult = started[0];

        // ForceUpdateActivity is launched with the recorded intent, as Android would launch it. It
        // downloads and unpacks on its own and then finishes.
        Activity force = Robolectric.buildActivity(ForceUpdateActivity.class, forResult.intent).setup().get();
        AppTestSupport.await(force::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(force).getResultCode());
        assertTrue(newPageFile(activity).exists());
        // A successful unpack sets RESULT_OK and stores version 1.1.0.
        assertEquals("1.1.0", AppPrefs.getTemplateVersion());

        // a package that breaks off does not unzip, so it is not taken as installed
        byte[] zip = Files.readAllBytes(new File(server.folder, "page-1.1.0.zip").toPath());
        // Only the first 50 bytes of the zip are kept, so the download succeeds but the archive
        // cannot be unpacked.
        Files.write(new File(server.folder, "cut.zip").toPath(), Arrays.copyOf(zip, 50));
        // The original intent is copied, with only url and version replaced. The failed 1.2.0 run
        // must end with RESULT_CANCELED and leave the stored version at 1.1.0.
        Activity cut = Robolectric.buildActivity(ForceUpdateActivity.class, new Intent(forResult.intent)
                .putExtra("url", server.base + "files/cut.zip").putExtra("version", "1.2.0")).setup().get();
        AppTestSupport.await(cut::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertEquals("1.1.0", AppPrefs.getTemplateVersion());

        // Passing RESULT_OK back to MainActivity finishes it and starts a fresh MainActivity,
        // which is the app restart.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updatedTemplateDownloadsSilentlyAndTheNextStartUnzipsIt() throws Exception {
        MainActivity activity = start();
        invoke("updatedTemplate", null);
        // The silent path only downloads and sets the need-update flag to "1". The page stays
        // unpacked-free until the next start.
        AppTestSupport.await(() -> "1".equals(AppPrefs.getNeedUpdate()));
        assertFalse(newPageFile(activity).exists());

        // A second MainActivity start unpacks the pending bundle, stores 1.1.0 and sets the flag
        // back to "0".
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(newPageFile(activity).exists());
        assertEquals("1.1.0", AppPrefs.getTemplateVersion());
        assertEquals("0", AppPrefs.getNeedUpdate());
    }

    @Test
    public void manualUpgradeAndUpgradeOfThePage() throws Exception {
        MainActivity activity = start();
        invoke("manualUpgrade", new JSONObject().put("type", "page").put("token", "t"));
        // The page version offer carries both the version and the download URL, and the following
        // upgrade call reuses them.
        JSONObject message = awaitEvent(activity, "UPGRADE_MESSAGE").getJSONObject("data");
        assertEquals("1.1.0", message.getString("version"));

        invoke("upgrade", new JSONObject().put("type", "page").put("version", "1.1.0").put("url", message.getString("url")));
        assertEquals("page", awaitEvent(activity, "DOWNLOAD_COMPLETE").getJSONObject("data").getString("type"));
        assertTrue(newPageFile(activity).exists());

        invoke("manualUpgrade", new JSONObject().put("type", "page").put("token", "t"));
        // Once 1.1.0 is installed, asking again answers SYS_RESULT with code 302 instead of an
        // offer.
        assertEquals(302, awaitEvent(activity, "SYS_RESULT").getJSONObject("data").getInt("code"));

        // A file that is not a zip, offered as 1.2.0, makes the upgrade answer SYS_RESULT 305.
        server.publish("broken.zip", "not a zip");
        activity.getWebControl().webView.loadUrl("about:blank");
        invoke("upgrade", new JSONObject().put("type", "page").put("version", "1.2.0").put("url", server.base + "files/broken.zip"));
        assertEquals(305, awaitEvent(activity, "SYS_RESULT").getJSONObject("data").getInt("code"));

        // Confirming a downloaded page finishes MainActivity.
        invoke("downloadedConfirm", new JSONObject().put("type", "page"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelUpgradeStopsThePageDownloadUnderWay() throws Exception {
        MainActivity activity = start();
        // A plain socket on a free port stands in as the download server, so the request can be
        // held open while cancelUpgrade is invoked.
        try (ServerSocket slow = new ServerSocket(0)) {
            invoke("upgrade", new JSONObject().put("type", "page").put("version", "1.1.0")
                    .put("url", "http://127.0.0.1:" + slow.getLocalPort() + "/page.zip"));
            try (Socket request = slow.accept()) {
                // The cancel arrives while the request is still unanswered. Only after it is the
                // whole zip written; an IOException here means the cancelled download has already
                // closed the connection.
                invoke("cancelUpgrade", new JSONObject().put("downloading", true).put("type", "page"));
                byte[] zip = Files.readAllBytes(new File(server.folder, "page-1.1.0.zip").toPath());
                OutputStream out = request.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + zip.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(zip);
                out.flush();
            } catch (java.io.IOException aborted) {
                // the cancelled request closed the connection
            }
        }
        // After a one-second grace period there must be no recorded event and no unpacked page. A
        // download that was not stopped would have left at least one of them.
        Thread.sleep(1000);
        assertEquals(null, lastEvent(activity));
        assertFalse(newPageFile(activity).exists());
    }

    @Test
    public void aForcedPageUpdateAtStartIsRepeatedUntilThePageConfirms() throws Exception {
        // force=true makes the check at start flag the 1.1.0 page as a forced update.
        server.publish("page-1.1.0.zip.properties", "force=true");
        MainActivity activity = start();
        // checkVersion has answered before the page finishes loading
        AppTestSupport.await(() -> EventBus.getDefault().getStickyEvent(UpgradeEvent.class) != null);
        AppTestSupport.finishPage(activity, "file:///index.html");

        JSONObject message = awaitEvent(activity, "UPGRADE_MESSAGE").getJSONObject("data");
        assertEquals("page", message.getString("type"));
        assertTrue(message.getBoolean("force"));
        // After the page is replaced by a blank one, the same UPGRADE_MESSAGE is expected again,
        // because the forced offer is repeated until confirmed.
        activity.getWebControl().webView.loadUrl("about:blank");
        awaitEvent(activity, "UPGRADE_MESSAGE");

        // msgReceive with type UPGRADE_MESSAGE confirms receipt. After a further blank load and a
        // wait of 1.1 seconds, no new event may be recorded.
        invoke("msgReceive", new JSONObject().put("type", "UPGRADE_MESSAGE"));
        Thread.sleep(600);
        lastEvent(activity);
        activity.getWebControl().webView.loadUrl("about:blank");
        Thread.sleep(1100);
        assertEquals(null, lastEvent(activity));
    }
}
