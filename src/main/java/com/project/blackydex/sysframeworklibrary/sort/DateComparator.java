/*
 * Orders File objects by last-modified time. It first separates folders from files in the order
 * folderFirst selects, then compares two entries of the same kind by timestamp, oldest first when
 * ascending. Anything that is not a regular file, such as a missing path, counts as a folder here.
 */
package com.project.blackydex.sysframeworklibrary.sort;

import android.annotation.TargetApi;

import java.io.File;
import java.util.Comparator;

public class DateComparator implements Comparator {
    boolean ascending, folderFirst;

    public DateComparator(boolean folderFirst, boolean ascending) {
        this.folderFirst = folderFirst;
        this.ascending = ascending;
    }

    @TargetApi(19)
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFiles((File) lhs, (File) rhs);
    }

    @TargetApi(19)
    public int compareFiles(File left, File right) {
        //比较文件夹和文件
        if (this.folderFirst) {
            if (!left.isFile() && right.isFile()) {
                return -1;
            } else if (left.isFile() && !right.isFile()) {
                return 1;
            }
        } else {
            if (!left.isFile() && right.isFile()) {
                return 1;
            } else if (left.isFile() && !right.isFile()) {
                return -1;
            }
        }
        //比较同类型的项
        if (this.ascending) {
            // Mixed pairs have already returned above, so this test always holds here.
            // Long.compare gives −1, 0 or 1, and negating it flips the order: times 1000 and 2000
            // give −1 ascending and 1 descending.
            if (!(left.isFile() ^ right.isFile())) {
                return Long.compare(left.lastModified(), right.lastModified());
            }
        } else {
            if (!(left.isFile() ^ right.isFile())) {
                return -Long.compare(left.lastModified(), right.lastModified());
            }
        }
        return 0;
    }
}
