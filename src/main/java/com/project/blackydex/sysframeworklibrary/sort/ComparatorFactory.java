/*
 * Maps a numeric sort mode to a File comparator: modes 1 to 4 sort by name, 5 to 8 by size and 9
 * to 12 by modification date. Because the constructors take folderFirst before ascending, each
 * group of four steps through folders-first ascending, files-first ascending, folders-first
 * descending and files-first descending. Any other mode leaves the result null. A new comparator
 * is built on each call.
 */
package com.project.blackydex.sysframeworklibrary.sort;

import java.io.File;
import java.util.Comparator;

public class ComparatorFactory {

    public static Comparator<File> getComparator(int sortingMode) {
        Comparator<File> comparator = null;
        switch (sortingMode) {
            case 1:
                comparator = new NameComparator(true, true);
                break;
            case 2:
                comparator = new NameComparator(false, true);
                break;
            case 3:
                comparator = new NameComparator(true, false);
                break;
            case 4:
                comparator = new NameComparator(false, false);
                break;
            case 5:
                comparator = new SizeComparator(true, true);
                break;
            case 6:
                comparator = new SizeComparator(false, true);
                break;
            case 7:
                comparator = new SizeComparator(true, false);
                break;
            case 8:
                comparator = new SizeComparator(false, false);
                break;
            case 9:
                comparator = new DateComparator(true, true);
                break;
            case 10:
                comparator = new DateComparator(false, true);
                break;
            case 11:
                comparator = new DateComparator(true, false);
                break;
            case 12:
                comparator = new DateComparator(false, false);
                break;
        }
        return comparator;
    }

}
