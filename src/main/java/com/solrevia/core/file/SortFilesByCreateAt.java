package com.solrevia.core.file;

import java.util.Comparator;

/**
 * Compare two files. The files whose createdAt are latest should appear at the start of the list.
 */
public class SortFilesByCreateAt implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {

        // Newest first. Comparing instead of subtracting keeps long timestamps from overflowing an
        // int.
        return lhs.getCreatedAt() < rhs.getCreatedAt() ? 1 : (lhs.getCreatedAt() > rhs.getCreatedAt() ? -1 : 0);
    }
}
