package com.elnonia.ui.main;

/**
 * What is left of the old photo upload screen (the screen itself is not in the tree): the name of
 * the photo folder chosen in FoldersActivity, which hands its choice back through this field.
 */
public class PhotoUploadActivity {
    public static String foldername_selected;
}
