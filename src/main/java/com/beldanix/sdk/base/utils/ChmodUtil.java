/*
 * Changes a file's mode by running the chmod command with the given mode and path.
 */
package com.beldanix.sdk.base.utils;

import java.io.IOException;

public class ChmodUtil {

    public static void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            // Doesn't wait for the command or check its exit code.
            runtime.exec(command); 
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
