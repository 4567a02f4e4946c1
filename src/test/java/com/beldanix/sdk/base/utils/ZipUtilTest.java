/*
 * Checks ZipUtil.unzip with zips built on the fly in a JUnit temporary folder. A normal entry must
 * land at its relative path under the target. An entry whose name climbs out with .. must make
 * unzip throw IOException without writing the file beside the target.
 */
package com.beldanix.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments alternate entry name and text, so they must come in pairs. Each text is stored as
     * UTF-8.
     */
    private File zip(String... namesAndContents) throws IOException {
        File zip = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    @Test
    public void unzipsIntoTheTargetAndRefusesEntriesOutsideIt() throws IOException {
        File target = folder.newFolder("target");
        ZipUtil.unzip(zip("data/a.txt", "A"), target);
        assertEquals("A", new String(Files.readAllBytes(new File(target, "data/a.txt").toPath()), StandardCharsets.UTF_8));

        try {
            ZipUtil.unzip(zip("../evil.txt", "X"), target);
            fail("an entry outside the target was written");
        } catch (IOException expected) {
            // target sits directly under the temporary root, so ../evil.txt would resolve to the
            // root. Checking there shows that nothing escaped, even though the call threw.
            assertFalse(new File(folder.getRoot(), "evil.txt").exists());
        }
    }
}
