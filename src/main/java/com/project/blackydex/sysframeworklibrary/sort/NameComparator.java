/*
 * Orders File objects by name. It first places folders before or after files as folderFirst
 * selects, then compares entries of the same kind by name, either ascending or reversed. Anything
 * that is not a regular file, including a missing path, sorts with the folders.
 */
package com.project.blackydex.sysframeworklibrary.sort;

import java.io.File;
import java.util.Comparator;

public class NameComparator implements Comparator {
    boolean ascending, folderFirst;

    public NameComparator(boolean folderFirst, boolean ascending) {
        this.folderFirst = folderFirst;
        this.ascending = ascending;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFiles((File) lhs, (File) rhs);
    }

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
            if (!(left.isFile() ^ right.isFile())) {
                // String.compareTo compares UTF-16 code units, so case matters: "B.txt" sorts
                // before "a.txt" because 'B' is 66 and 'a' is 97.
                return left.getName().compareTo(right.getName());
            }
        } else {
            if (!(left.isFile() ^ right.isFile())) {
                // Negating the result reverses the order, so the same pair gives the opposite sign
                // here.
                return -(left.getName()).compareTo(right.getName());
            }
        }

        return 0;
    }
}
