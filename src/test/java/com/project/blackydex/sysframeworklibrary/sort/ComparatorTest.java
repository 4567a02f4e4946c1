/*
 * Creates three files of different sizes and modification times plus one folder in a temporary
 * folder, sorts copies of that list with the comparator ComparatorFactory returns for a mode
 * number, and compares the resulting names. Each assertion shows an order and where the folder
 * lands for one mode.
 */
package com.project.blackydex.sysframeworklibrary.sort;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComparatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Gives the file `size` zero bytes and sets its modification time in milliseconds, so each
     * file differs in size and date.
     */
    private File file(String name, int size, long modified) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(modified);
        return file;
    }

    private static List<String> sorted(List<File> files, int mode) {
        // Sorting a copy leaves the shared list in its starting order for every later assertion.
        List<File> copy = new ArrayList<>(files);
        copy.sort(ComparatorFactory.getComparator(mode));
        List<String> names = new ArrayList<>();
        for (File f : copy) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void ordersByNameSizeAndDateWithFoldersFirstOrLast() throws IOException {
        List<File> files = Arrays.asList(file("b.txt", 30, 2_000_000L), folder.newFolder("dir"),
                file("a.txt", 10, 3_000_000L), file("c.txt", 20, 1_000_000L));

        assertEquals(Arrays.asList("dir", "a.txt", "b.txt", "c.txt"), sorted(files, 1));
        assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt", "dir"), sorted(files, 4));
        // Ordered by size 10, 20, 30 (a, c, b), with the folder first.
        assertEquals(Arrays.asList("dir", "a.txt", "c.txt", "b.txt"), sorted(files, 5));
        // Ordered by size 30, 20, 10 (b, c, a).
        assertEquals(Arrays.asList("dir", "b.txt", "c.txt", "a.txt"), sorted(files, 7));
        // Ordered by date 1,000,000, 2,000,000, 3,000,000 (c, b, a).
        assertEquals(Arrays.asList("dir", "c.txt", "b.txt", "a.txt"), sorted(files, 9));
        // This order fits both name order and newest-date-first, so it does not tell them apart.
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt", "dir"), sorted(files, 12));
    }
}
