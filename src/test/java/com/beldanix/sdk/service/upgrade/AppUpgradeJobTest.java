/*
 * Exercises app upgrade flows end to end against the server process. Each test publishes files
 * into the server folder, points the app at the server and starts MainActivity. It then calls
 * bridge methods by name through AppTestSupport.invoke and watches what results: the version
 * dialog, the events recorded for the activity and the services and activities the app starts.
 * Robolectric records a started DownloadService without running it, so the tests drive it by hand
 * and then look for the installer intent. A published file with a .properties suffix carries extra
 * fields, such as the description shown in the dialog.
 */
package com.beldanix.sdk.service.upgrade;

import static com.beldanix.sdk.AppTestSupport.invoke;
import static com.beldanix.sdk.AppTestSupport.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.beldanix.AppResources;
import com.beldanix.sdk.ApiServerProcess;
import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.base.helper.DownloadService;
import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.entry.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App upgrades against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeJobTest {
    /**
     * One server process is shared by all tests of the class, so whatever a test publishes stays
     * there until tearDown removes it.
     */
    @ClassRule
    public static ApiServerProcess server = new ApiServerProcess();

    @After
    public void tearDown() {
        // App state is reset first, and then every published file is deleted, so a later test that
        // publishes nothing sees no newer version.
        AppTestSupport.reset();
        for (File file : server.folder.listFiles()) {
            file.delete();
        }
    }

    private static MainActivity start() {
        server.pointAppHere();
        MainActivity activity = AppTestSupport.startApp();
        // Services started while the app launches are dropped, so the next started service read in
        // a test is the one the upgrade path started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return activity;
    }

    /** Runs the DownloadService that the app started, as Android would, and waits for what it opens. */
    private static Intent runDownloadService() {
        // The service must be DownloadService. Its intent is handed to a service built by
        // Robolectric and started once with startId 1.
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The one-element array lets the lambda keep the intent it polled. Because of the
        // short-circuit &&, the started activities are polled only after SdkBuilder.enabled has
        // turned false.
        Intent[] opened = new Intent[1];
        AppTestSupport.await(() -> !SdkBuilder.enabled && (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        return opened[0];
    }

    /**
     * An installer launch is recognised by ACTION_VIEW with the APK MIME type. The file behind the
     * data URI must also hold exactly the published text "APK 2.0", which proves the downloaded
     * bytes reached disk.
     */
    private static void assertInstallerOpened(Intent opened) throws Exception {
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/vnd.android.package-archive", opened.getType());
        assertEquals("APK 2.0", new String(Files.readAllBytes(new File(opened.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void updateAppShowsTheNewVersionAndItsButtonDownloadsAndInstalls() throws Exception {
        // Publishing 2.0 with a desc property gives updateApp a newer version and a description to
        // show.
        server.publish("app-2.0.apk", "APK 2.0");
        server.publish("app-2.0.apk.properties", "desc=Faster pages");
        start();

        invoke("updateApp", null);
        // The dialog is shown asynchronously after the version check, so the test polls for it
        // before reading its views.
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(AppResources.Id.tv_ck_version)).getText().toString().endsWith("2.0"));
        assertEquals("Faster pages", ((TextView) dialog.findViewById(AppResources.Id.tv_describ)).getText().toString());

        // The update button in the dialog is what starts DownloadService. Running that service
        // must end with the installer opened on the downloaded file.
        dialog.findViewById(AppResources.Id.tv_update).performClick();
        assertInstallerOpened(runDownloadService());
    }

    @Test
    public void manualUpgradeTellsThePageAndUpgradeDownloadsForTheConfirm() throws Exception {
        server.publish("app-2.0.apk", "APK 2.0");
        MainActivity activity = start();

        // manualUpgrade does not show a dialog for the app type. It reports the newer version to
        // the page as an UPGRADE_MESSAGE event instead.
        invoke("manualUpgrade", new JSONObject().put("type", "app").put("token", "t"));
        AppTestSupport.await(() -> lastEvent(activity) != null);
        assertEquals("UPGRADE_MESSAGE", lastEvent(activity).getString("event"));
        assertEquals("2.0", lastEvent(activity).getJSONObject("data").getString("version"));

        // upgrade is given the published file's URL directly, and the version is only passed
        // along.
        invoke("upgrade", new JSONObject().put("type", "app").put("version", "2.0").put("url", server.base + "files/app-2.0.apk"));
        // Activities started up to this point are dropped, so the activity read after
        // downloadedConfirm is the one that confirm opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // Other events may be recorded before the download finishes, so the wait is for
        // DOWNLOAD_COMPLETE in particular and not for just any event.
        AppTestSupport.await(() -> lastEvent(activity) != null && "DOWNLOAD_COMPLETE".equals(lastEvent(activity).optString("event")));
        assertEquals("app", lastEvent(activity).getJSONObject("data").getString("type"));

        // downloadedConfirm for the app type opens the installer at once, without another service
        // run.
        invoke("downloadedConfirm", new JSONObject().put("type", "app"));
        assertInstallerOpened(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void latestAppAnswersWithoutDialogOrDownload() throws Exception {
        // Nothing is published here, so the server offers no newer app.
        MainActivity activity = start();

        invoke("updateApp", null);
        invoke("manualUpgrade", new JSONObject().put("type", "app").put("token", "t"));
        AppTestSupport.await(() -> lastEvent(activity) != null);
        assertEquals("SYS_RESULT", lastEvent(activity).getString("event"));
        // The up-to-date answer is a SYS_RESULT event with code 303, and no dialog is shown.
        assertEquals(303, lastEvent(activity).getJSONObject("data").getInt("code"));
        assertNull(ShadowDialog.getLatestDialog());

        // manualUpgradeBigPad answers with a toast instead, which is why the test waits for that
        // exact toast text.
        invoke("manualUpgradeBigPad", null);
        AppTestSupport.await(() -> "当前是最新的".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void manualUpgradeBigPadDownloadsAndInstallsThePadsPackage() throws Exception {
        // The pad flow downloads a package named bizpad. The LOCAL run mode has to be set before
        // start so that the launched app already uses it.
        server.publish("bizpad-2.0.apk", "APK 2.0");
        SdkBuilder.getInstance(RuntimeEnvironment.getApplication()).setRunMode(RunConstants.RunMode.LOCAL, null);
        start();

        invoke("manualUpgradeBigPad", null);
        // manualUpgradeBigPad starts its download asynchronously, so the test waits until a
        // service has been started before running it.
        AppTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertInstallerOpened(runDownloadService());
    }
}
