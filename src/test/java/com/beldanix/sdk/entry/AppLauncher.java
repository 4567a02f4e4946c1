package com.beldanix.sdk.entry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.beldanix.sdk.ApiServerProcess;
import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.download.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the replacement server over target/server, then the app the way Android does (the
 * manifest's Application, then the launcher) pointed at it; prints what the app fetched, the URL
 * it loaded and the views it shows once the start page has finished, and saves a screenshot to
 * target/launcher.png. Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // This path is relative to the working directory and is kept between runs.
        File folder = new File("target/server");
        folder.mkdirs();
        File welcome = new File(folder, "welcome.png");
        // The launcher image is copied once, so the server always has a welcome picture to serve.
        if (!welcome.exists()) {
            Files.copy(new File("src/main/res/drawable/ic_welcome.png").toPath(), welcome.toPath());
        }
        ApiServerProcess server = new ApiServerProcess(folder);
        server.start();
        // Robolectric has already created the Application, so the settings exist. They are set
        // before the launcher starts so its first fetch reaches this server.
        server.pointAppHere();
        MainActivity activity = AppTestSupport.startApp();
        // Waits until the app has stored this server's API URL and a welcome picture URL.
        AppTestSupport.await(() -> server.base.equals(AppPrefs.getApiUrl()) && AppPrefs.prefs.contains("welcome_url"));
        System.out.println("API URL: " + AppPrefs.getApiUrl());
        System.out.println("welcome picture: " + AppPrefs.prefs.getString("welcome_url", null));
        String loaded = AppTestSupport.shadowWebView(activity.getWebControl().webView).getLastLoadedUrl();
        System.out.println("loaded: " + loaded);
        // Robolectric never finishes a page load itself. This runs what the page-finished handler
        // does.
        AppTestSupport.finishPage(activity, loaded);
        // A condition that always holds just idles the main looper once.
        AppTestSupport.await(() -> true);
        print(activity.getWindow().getDecorView(), "");

        View root = activity.getWindow().getDecorView();
        // Width and height are at least 1 because createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
