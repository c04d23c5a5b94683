package com.telriria.utils;

import java.io.File;

public class FileUtils {

    /** Deletes everything under the folder, sub-folders too; the folder itself stays. */
    public static void deleteAllFiles(File root) {
        // listFiles gives null when root is missing or not a folder; nothing is deleted then.
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Emptied first, since delete fails on a folder that still holds files.
                deleteAllFiles(file);
            }
            file.delete();
        }
    }
}
