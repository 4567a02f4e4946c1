/*
 * Drives getImage, pickImage and the crop and upload that follow, with a local test server that
 * receives the upload. Each step waits for the activity MainActivity starts for a result, feeds a
 * result back by hand and reads the event or toast that follows. The last part points the upload
 * settings at the server and checks the stored bytes. It then points them at a host that refuses,
 * to get the failure toast.
 */
package com.beldanix.sdk.service.camera;

import static com.beldanix.sdk.AppTestSupport.invoke;
import static com.beldanix.sdk.AppTestSupport.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.beldanix.sdk.ApiServerProcess;
import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.entry.MainActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Images from the camera or the album, and picked photos cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ImagesJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A plain rule, so this server is started for the single test method.
     */
    @Rule
    public ApiServerProcess server = new ApiServerProcess();

    /**
     * Polls until the next started-for-result activity carries the wanted request code; the
     * one-element array lets the lambda pass the match out. Each poll takes one queued start off
     * the queue, so starts with other codes are passed over and not seen again.
     */
    private static ShadowActivity.IntentForResult started(MainActivity activity, int requestCode) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        AppTestSupport.await(() -> (found[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && found[0].requestCode == requestCode);
        return found[0];
    }

    @Test
    public void imagesComeFromCameraOrAlbumAndPickedPhotosAreCroppedAndUploaded() throws Exception {
        server.pointAppHere();
        MainActivity activity = AppTestSupport.startApp();

        invoke("getImage", new JSONObject().put("source", "camera").put("requestId", "r1"));
        ShadowActivity.IntentForResult camera = started(activity, CameraService.MSG_CHOOSE_CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera gets a file:// Uri, which Android refuses (FileUriExposedException) from target SDK 24
        assertTrue(activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
        // A null data intent is enough: the event gives the fixed capture file under
        // CameraService.mSdcardPath as a file URI, along with the request id.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        JSONObject image = lastEvent(activity).getJSONObject("data");
        assertEquals("r1", image.getString("requestId"));
        assertEquals("file://" + CameraService.mSdcardPath + "othertmpimg.jpg", image.getString("imagePath"));

        invoke("getImage", new JSONObject().put("source", "album").put("requestId", "r2"));
        shadowOf(activity).receiveResult(started(activity, CameraService.MSG_CHOOSE_PHOTO).intent, Activity.RESULT_OK, null);
        // The album answer points at a file ending in /tmpimg.jpg.
        assertTrue(lastEvent(activity).getJSONObject("data").getString("imagePath").endsWith("/tmpimg.jpg"));

        // The picker is started with request code 233. A cancelled result leaves the page
        // untouched, and an OK result without SELECTED_PHOTOS shows the invalid-image toast.
        invoke("pickImage", new JSONObject().put("isOpenCamera", true).put("imageCount", 1).put("width", 100).put("height", 100));
        ShadowActivity.IntentForResult picker = started(activity, 233);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertEquals("图片无效", ShadowToast.getTextOfLatestToast());

        // A real file in SELECTED_PHOTOS moves on to the crop screen under UCrop.REQUEST_CROP.
        File photo = Files.write(folder.newFile("photo.jpg").toPath(), "photo".getBytes(StandardCharsets.UTF_8)).toFile();
        ArrayList<String> one = new ArrayList<>();
        one.add(photo.getAbsolutePath());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", one));
        ShadowActivity.IntentForResult crop = started(activity, UCrop.REQUEST_CROP);
        // The crop activity is built from the crop intent, and whatever result it set is passed
        // back to MainActivity.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // With the base URL on the test server, the url in IMAGE_GET minus that base is the key
        // the server stored the upload under.
        RunConstants.staticBaseUrl = server.base + "files/";
        RunConstants.uploadHost = server.base.substring("http://".length(), server.base.length() - 1);
        // Blank page before the wait, so only the upload's IMAGE_GET event can end it.
        activity.getWebControl().webView.loadUrl("about:blank");
        AppTestSupport.await(() -> lastEvent(activity) != null);
        String url = lastEvent(activity).getJSONObject("data").getString("url");
        assertEquals("IMAGE_GET", lastEvent(activity).getString("event"));
        String key = url.substring(RunConstants.staticBaseUrl.length());
        assertEquals("photo", new String(Files.readAllBytes(new File(server.folder, key).toPath()), StandardCharsets.UTF_8));

        // Local port 1 refuses the connection, so the direct uploadImageToQiNiu call is expected
        // to end with the upload-failed toast.
        RunConstants.uploadHost = "127.0.0.1:1";
        activity.uploadImageToQiNiu(activity, Uri.fromFile(photo), null);
        AppTestSupport.await(() -> "图片上传失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
