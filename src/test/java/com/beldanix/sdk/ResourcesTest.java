/*
 * Checks under Robolectric that the numbers in AppResources resolve to the packaged resources: a
 * string's text, and a drawable's entry name and loadable image.
 */
package com.beldanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.beldanix.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void packagedResourcesAnswerAppResourcesNumbers() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("下载完成", context.getString(AppResources.String.downloaded));
        // The entry name proves the number maps to this drawable, not just to some valid one.
        assertEquals("ic_welcome", context.getResources().getResourceEntryName(AppResources.Drawable.ic_welcome));
        assertNotNull(context.getDrawable(AppResources.Drawable.ic_welcome));
    }
}
