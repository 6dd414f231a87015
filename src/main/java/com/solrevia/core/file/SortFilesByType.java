package com.solrevia.core.file;

import java.util.Comparator;

/**
 * Compare two files. Folders should appear ahead of the files.
 */
public class SortFilesByType implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {

        // Folders first. Equal types and any other type values compare as 0.
        return (lhs.getType() == File.TYPE_FILE && rhs.getType() == File.TYPE_FOLDER) ? 1 : ((rhs.getType() == File.TYPE_FILE && lhs.getType() == File.TYPE_FOLDER) ? -1 : 0);
    }
}
