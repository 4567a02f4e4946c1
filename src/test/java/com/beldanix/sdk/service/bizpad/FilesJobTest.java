/*
 * Exercises the handleFS bridge call, which works on paths relative to the page bundle folder
 * files/page/eastnb. It also covers getDirFiles, which works from the app's files folder, and
 * readLog. Each response is a JSON string whose code is 0 on success. It is 1 for the refused
 * cases here: listing a file, an unknown write mode, and paths that lead outside the bundle.
 */
package com.beldanix.sdk.service.bizpad;

import static com.beldanix.sdk.AppTestSupport.invoke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.entry.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's file operations, kept inside the page bundle's folder. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobTest {

    /**
     * Shorthand for requests that need only a type and a path, with the reply parsed as JSON.
     */
    private static JSONObject fs(String type, String path) throws Exception {
        return new JSONObject(invoke("handleFS", new JSONObject().put("type", type).put("path", path)));
    }

    @Test
    public void handleFsWritesReadsListsCopiesAndDeletesInsideTheBundleOnly() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        File bundle = new File(activity.getFilesDir(), "page/eastnb");

        // This write object is changed in place by later puts, so each call sends the previous
        // settings plus the new ones. Cover with {"a": and then append with 1} leaves {"a":1}, and
        // content parses it to read a as 1.
        JSONObject write = new JSONObject().put("type", "write").put("path", "notes/a.json").put("mode", "cover").put("content", "{\"a\":");
        assertEquals(0, new JSONObject(invoke("handleFS", write)).getInt("code"));
        invoke("handleFS", write.put("mode", "append").put("content", "1}"));
        assertEquals(1, fs("content", "notes/a.json").getJSONObject("data").getInt("a"));

        invoke("handleFS", write.put("path", "notes/b.txt").put("content", "b"));
        // With suffix .json the listing gives bare names of matching files only, so b.txt is left
        // out.
        JSONObject list = new JSONObject(invoke("handleFS", new JSONObject().put("type", "list").put("path", "notes").put("suffix", ".json")));
        assertEquals("[\"a.json\"]", list.getJSONArray("data").toString());
        // Listing a path that is a file, rather than a folder, answers 1.
        assertEquals(1, new JSONObject(invoke("handleFS", new JSONObject().put("type", "list").put("path", "notes/a.json").put("suffix", ".json"))).getInt("code"));
        // The string round trip copies write, so the insert mode doesn't stay in it; insert is not
        // an accepted mode and answers 1.
        assertEquals(1, new JSONObject(invoke("handleFS", new JSONObject(write.toString()).put("mode", "insert"))).getInt("code"));

        // Copies notes/a.json into a folder named copied under the bundle, and the file keeps its
        // name there.
        JSONObject copy = new JSONObject().put("type", "copy").put("path", "")
                .put("copyPath", new JSONObject().put("from", "notes/a.json").put("", "copied"));
        assertEquals(0, new JSONObject(invoke("handleFS", copy)).getInt("code"));
        assertTrue(new File(bundle, "copied/a.json").exists());

        // An absolute path is accepted when it lies inside the bundle, and delete removes the
        // folder together with its content.
        assertEquals(0, fs("delete", new File(bundle, "copied").getAbsolutePath()).getInt("code"));
        assertFalse(new File(bundle, "copied").exists());

        // Paths that climb out with .. or point elsewhere absolutely answer 1, and no file appears
        // outside.
        assertEquals(1, new JSONObject(invoke("handleFS", write.put("path", "../../outside.txt"))).getInt("code"));
        assertFalse(new File(activity.getFilesDir(), "outside.txt").exists());
        assertEquals(1, fs("delete", "/etc").getInt("code"));
        assertEquals(1, fs("content", "../../../shared_prefs/x.json").getInt("code"));

        // With no path, getDirFiles lists the top of the files folder, which includes page.
        JSONObject root = new JSONObject(invoke("getDirFiles", new JSONObject()));
        assertEquals(0, root.getInt("code"));
        assertTrue(root.getJSONObject("data").getJSONArray("list").toString().contains("page"));
        Files.write(new File(activity.getFilesDir(), "note.txt").toPath(), "hi".getBytes(StandardCharsets.UTF_8));
        // A path to a file gives its content in the first list entry.
        JSONObject note = new JSONObject(invoke("getDirFiles", new JSONObject().put("path", "/note.txt")));
        assertEquals("hi", note.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("content").trim());

        JSONArray log = new JSONArray(invoke("readLog", null));
        // The first log entry records the write method.
        assertEquals("write", log.getJSONObject(0).getString("method"));
    }
}
