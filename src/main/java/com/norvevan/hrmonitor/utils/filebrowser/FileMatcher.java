/*
 * Filters files by extension. With "*.*", and for any directory, the file matches. Otherwise the
 * name's text from the last dot, lowercased, must equal ext exactly.
 */
package com.norvevan.hrmonitor.utils.filebrowser;

import java.io.File;

public class FileMatcher {
    public static boolean matches(File file, String ext) {
        boolean matches = true;
        if (ext.compareTo("*.*") != 0 && !file.isDirectory()) {
            String fileExt;
            int extIndex = file.getName().lastIndexOf('.');
            if (extIndex == -1) {
                matches = false;
            } else {
                // The substring keeps the dot, and only the file's part is lowercased. For
                // example, "Data.CSV" matches ".csv", but nothing matches "csv" or ".CSV".
                fileExt = file.getName().substring(extIndex);
                if (fileExt.toLowerCase().compareTo(ext) == 0) {
                    matches = true;
                } else {
                    matches = false;
                }
            }
        }
        return matches;
    }
}
