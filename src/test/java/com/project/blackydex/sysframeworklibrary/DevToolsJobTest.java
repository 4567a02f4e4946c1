/*
 * Checks the developer file browser. In the DEV environment a LogoView is added inside WebControl,
 * and clicking it opens TxtActivity on the app's files directory. The list shows folders first and
 * then files sorted by name. Each row's more button opens a popup whose rename and remove items
 * act on the file, and clicking a folder lists its contents. The steps share one list, so each
 * assertion depends on the changes made before it.
 */
package com.project.blackydex.sysframeworklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.view.LogoView;
import com.beldanix.sdk.view.WebControl;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The DEV logo opens the file list, which opens folders, renames and deletes. */
@RunWith(RobolectricTestRunner.class)
public class DevToolsJobTest {

    /**
     * The adapter's items are File objects, so each row is checked by its file name.
     */
    private static String nameAt(ListView list, int position) {
        return ((File) list.getAdapter().getItem(position)).getName();
    }

    /**
     * Builds the row's view, clicks its more button and then calls the popup's item listener
     * directly with the given menu id, as a tap on that item would.
     */
    private static void menu(ListView list, int position, int item) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.file_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void logoOpensTheFileListWhichOpensFoldersRenamesAndDeletes() throws IOException {
        // The environment must be DEV before the app starts, or the logo may not be added.
        SdkBuilder.getInstance(RuntimeEnvironment.getApplication()).setEnvironment("DEV");
        MainActivity activity = AppTestSupport.startApp();
        File files = activity.getFilesDir();
        // b.txt is created before a.txt, so the order asserted below comes from sorting and not
        // from creation order.
        new File(files, "b.txt").createNewFile();
        new File(files, "a.txt").createNewFile();

        WebControl webControl = activity.getWebControl();
        // All children are scanned and the last LogoView found is kept. If none were found, the
        // click would throw on null.
        LogoView logo = null;
        for (int i = 0; i < webControl.getChildCount(); i++) {
            if (webControl.getChildAt(i) instanceof LogoView) {
                logo = (LogoView) webControl.getChildAt(i);
            }
        }
        logo.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        TxtActivity txt = Robolectric.buildActivity(TxtActivity.class, opened).setup().get();
        ListView list = (ListView) txt.findViewById(R.id.lv);
        // The two new files come last, so with, for example, three folders the count is 5 and
        // a.txt sits at index 3.
        int folders = list.getCount() - 2;
        assertEquals("a.txt", nameAt(list, folders));
        assertEquals("b.txt", nameAt(list, folders + 1));
        assertTrue(((File) list.getAdapter().getItem(0)).isDirectory());

        // Renaming a.txt to c.txt goes through the rename dialog's text field and its confirm
        // button, and only the files on disk are checked.
        menu(list, folders, R.id.more_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_dlg_rename)).setText("c.txt");
        rename.findViewById(R.id.btn_dlg_rename_confirm).performClick();
        assertTrue(new File(files, "c.txt").exists());
        assertFalse(new File(files, "a.txt").exists());

        menu(list, folders, R.id.more_remove);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the one that deletes here. Running the main looper lets the
        // deletion and the list update finish before the checks.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(files, "b.txt").exists());
        // The list now holds one entry fewer: the folders and one file.
        assertEquals(folders + 1, list.getAdapter().getCount());

        // Looks for the page folder among the folder rows, which come first in the list.
        int page = -1;
        for (int i = 0; i < folders; i++) {
            if ("page".equals(nameAt(list, i))) {
                page = i;
            }
        }
        // Clicking the folder lists its contents, and eastnb, the bundle folder, then comes first.
        list.performItemClick(null, page, page);
        assertEquals("eastnb", nameAt(list, 0));
    }
}
