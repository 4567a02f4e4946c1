/*
 * Drives the device-facing bridge calls of the app inside Robolectric: scanning a code, reading
 * contacts and location, signing in, sharing and paying. Each test calls the bridge with
 * AppTestSupport.invoke. It then reads the JSON that comes back, or waits for the event the app
 * posts to the page and reads it through lastEvent. A new MainActivity is started before every
 * test, and AppTestSupport.reset runs after it. Screens the app opens for a result are built
 * separately with Robolectric, and their result is handed back to MainActivity by hand.
 */
package com.beldanix.sdk.service;

import static com.beldanix.sdk.AppTestSupport.invoke;
import static com.beldanix.sdk.AppTestSupport.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.pay.WXPayEntryActivity;
import com.beldanix.AppResources;
import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.scan.ScanActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import cn.sharesdk.framework.ShareSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 19 to 23: scan, address book, location, sign-in and share, pay. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = AppTestSupport.startApp();
        // Every test begins with a blank page loaded, before its first bridge call.
        activity.getWebControl().webView.loadUrl("about:blank");
    }

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    /**
     * Returns as soon as any event is present and doesn't check which one. Because of that, the
     * tests reload the blank page before a second awaited call in the same test.
     */
    private JSONObject awaitEvent() {
        AppTestSupport.await(() -> lastEvent(activity) != null);
        return lastEvent(activity);
    }

    /**
     * Without CAMERA, the first scan only asks for the permission (request code 1) and starts no
     * scanner. After the grant, the same call starts ScanActivity for REQUEST_SCAN. The light
     * button toggles between two drawables, a typed code comes back trimmed as a SCAN_GET event,
     * and the back button cancels.
     */
    @Test
    public void scanOpensBehindTheCameraPermissionAndReturnsTheEnteredCode() throws Exception {
        invoke("scan", null);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains every activity started for a result so far and checks that none of them is the
        // scanner; the loop ends when the shadow has no queued start left.
        for (ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult(); started != null;
                started = shadowOf(activity).getNextStartedActivityForResult()) {
            assertFalse(started.requestCode == ScanActivity.REQUEST_SCAN);
        }

        // Granting through the application's shadow lets the second identical invoke open the
        // scanner instead of asking again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        invoke("scan", null);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.REQUEST_SCAN, scan.requestCode);

        // The scanner is built from the exact intent MainActivity sent, so it gets the same
        // extras.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
        ImageView light = (ImageView) scanner.findViewById(AppResources.Id.iv_scan_light);
        // Each click flips the light: the first click shows scan_light_on, the second goes back to
        // scan_light_off.
        light.performClick();
        assertEquals(AppResources.Drawable.scan_light_on, shadowOf(light.getBackground()).getCreatedFromResId());
        light.performClick();
        assertEquals(AppResources.Drawable.scan_light_off, shadowOf(light.getBackground()).getCreatedFromResId());

        // Opening manual input shows the input panel. The code typed there has spaces around it
        // and a single quote inside, so the test can check both trimming and escaping.
        scanner.findViewById(AppResources.Id.ll_input_code).performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(AppResources.Id.ll_input_view).getVisibility());
        ((EditText) scanner.findViewById(AppResources.Id.et_input_code)).setText(" ABC'123 ");
        scanner.findViewById(AppResources.Id.btn_confirm).performClick();
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and data back to MainActivity, as if the system had
        // returned them for that intent.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("SCAN_GET", awaitEvent().getString("event"));
        assertEquals("ABC'123", lastEvent(activity).getJSONObject("data").getString("content"));
        // the quote is escaped, so it doesn't end the script's string
        assertTrue(AppTestSupport.shadowWebView(activity.getWebControl().webView).getLastLoadedUrl().contains("ABC\\'123"));
        // the result vibrates, which Android refuses to a package that doesn't hold VIBRATE
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.getPackageManager().checkPermission(Manifest.permission.VIBRATE, activity.getPackageName()));

        // A second scanner built from the same intent checks the other exit: back finishes it with
        // RESULT_CANCELED.
        ScanActivity closed = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
        closed.findViewById(AppResources.Id.iv_back).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    /** The address book that the contacts provider answers with. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets this one row, whatever the URI or selection. The row fills the
            // caller's projection in order, so it fits a two-column projection, and the name and
            // number checks below need the name column first.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Ann", "123"});
            return cursor;
        }

        /**
         * Type, insert, delete and update return null or zero and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Before READ_CONTACTS is granted, the address book is an empty array. Afterwards it holds the
     * provider's single row. Location first answers code -1, before any GPS position exists. It
     * answers LOCATION_GET with the coordinates once GPS is enabled and a position is simulated.
     */
    @Test
    public void addressBookAndLocationComeFromTheirProviders() throws Exception {
        // Registers the fake provider under the contacts authority, so the app's contact query
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // The data field is a string that holds JSON rather than a nested array, hence the second
        // parse of it on the next call.
        assertEquals("[]", new JSONObject(invoke("getAddressBook", null)).getString("data"));
        // The location permissions are granted here too, so getLocation below gets past its
        // permission check.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        JSONArray contacts = new JSONArray(new JSONObject(invoke("getAddressBook", null)).getString("data"));
        assertEquals("Ann", contacts.getJSONObject(0).getString("name"));
        assertEquals("123", contacts.getJSONObject(0).getString("number"));

        invoke("getLocation", null);
        assertEquals(-1, awaitEvent().getJSONObject("data").getInt("code"));
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        // Enabling GPS and posting a position at latitude 31.2, longitude 121.5 gives the second
        // getLocation something to report.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
        // Reloads the blank page so the wait below doesn't return the earlier -1 event.
        activity.getWebControl().webView.loadUrl("about:blank");
        invoke("getLocation", null);
        JSONObject location = awaitEvent();
        assertEquals("LOCATION_GET", location.getString("event"));
        // Compared with a 1e-9 tolerance, since the latitude passes through JSON as a double.
        assertEquals(31.2, location.getJSONObject("data").getDouble("latitude"), 1e-9);
    }

    /**
     * WXOpen sign-in answers code 301 and SinaWeibo answers AUTH_ABORT. QQOpen answers with the
     * stored user once its platform holds a session, and cancelAuth clears that session. Share
     * shows an alert dialog.
     */
    @Test
    public void signInAnswersForEachOutcomeAndShareShowsTheSheet() throws Exception {
        invoke("auth", new JSONObject().put("type", "WXOpen"));
        assertEquals(301, awaitEvent().getJSONObject("data").getInt("code"));

        activity.getWebControl().webView.loadUrl("about:blank");
        invoke("auth", new JSONObject().put("type", "SinaWeibo"));
        assertEquals("AUTH_ABORT", awaitEvent().getString("event"));

        // Puts a session with openid-1 and token-1 on the QQ platform before QQOpen is asked for,
        // so auth answers from it.
        ShareSDK.getPlatform("QQ").signIn("openid-1", "Ann", "http://icon", "token-1");
        invoke("auth", new JSONObject().put("type", "QQOpen"));
        JSONObject user = awaitEvent().getJSONObject("data");
        assertEquals("openid-1", user.getString("openid"));
        assertEquals("token-1", user.getString("access_token"));

        invoke("cancelAuth", new JSONObject().put("type", "QQOpen"));
        assertFalse(ShareSDK.getPlatform("QQ").isAuthValid());

        // Title T becomes the dialog title. The message is the content, then the url, then the
        // image, one per line.
        invoke("share", new JSONObject().put("title", "T").put("content", "C").put("url", "http://u").put("image", "http://i"));
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(sheet).getTitle().toString());
        assertEquals("C\nhttp://u\nhttp://i", shadowOf(sheet).getMessage().toString());
    }

    /**
     * WEIXIN pay answers code 301 straight away, and ALIPAY answers PAY_RESULT with resultStatus
     * 6001 in this run. A successful response given to WXPayEntryActivity goes back to
     * MainActivity as a new intent and ends as PAY_RESULT with result 0.
     */
    @Test
    public void payAnswersForWechatAndAlipay() throws Exception {
        // Shared order fields. Each pay call copies them through a string round trip, so the keys
        // one type adds don't end up in the other's request.
        JSONObject order = new JSONObject().put("orderNo", "o1").put("payContent", "c").put("payMoney", "1.5");
        invoke("pay", new JSONObject(order.toString()).put("type", "WEIXIN").put("prepayId", "p").put("nonceStr", "n").put("timeStamp", "1").put("paySign", "s"));
        assertEquals(301, awaitEvent().getJSONObject("data").getInt("code"));

        activity.getWebControl().webView.loadUrl("about:blank");
        invoke("pay", new JSONObject(order.toString()).put("type", "ALIPAY").put("aliSign", "sign"));
        JSONObject alipay = awaitEvent();
        assertEquals("PAY_RESULT", alipay.getString("event"));
        assertEquals("6001", alipay.getJSONObject("data").getJSONObject("result").getString("resultStatus"));

        // WeChat answers <package>.wxapi.WXPayEntryActivity
        ActivityInfo wechatEntry = activity.getPackageManager().getActivityInfo(new ComponentName(activity, "com.beldanix.wxapi.WXPayEntryActivity"), 0);
        // The entry component declared under the package must alias the library's
        // WXPayEntryActivity through targetActivity.
        assertEquals(WXPayEntryActivity.class.getName(), wechatEntry.targetActivity);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        // errCode 0 is the success code in the SDK's response.
        paid.errCode = 0;
        entry.onResp(paid);
        assertTrue(entry.isFinishing());
        // After the response, the entry screen finishes and starts MainActivity for
        // REQUEST_WEICHAT_PAY.
        ShadowActivity.IntentForResult toMain = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_WEICHAT_PAY, toMain.requestCode);
        activity.getWebControl().webView.loadUrl("about:blank");
        // Calls onNewIntent on the running activity with the intent the entry screen started, so
        // the payment result reaches the page.
        new Instrumentation().callActivityOnNewIntent(activity, toMain.intent);
        assertEquals("PAY_RESULT", awaitEvent().getString("event"));
        assertEquals(0, lastEvent(activity).getJSONObject("data").getInt("result"));
    }
}
