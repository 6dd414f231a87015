package com.elnonia.core.utils;

/**
 * Helpers for showing rendered markdown in a web view.
 */
public class MarkdownUtils {

    /**
     * Style sheet for document bodies on a phone screen: wide content wraps, images and tables
     * fit the width, code and quotes are set off from the text.
     */
    private static final String STYLE = "<style type=\"text/css\">"
            + "body{margin:0;padding:0 4px;color:#333;font-size:15px;line-height:1.6;word-wrap:break-word;}"
            + "img{max-width:100%;height:auto;}"
            + "pre{background:#f5f5f5;padding:8px;overflow-x:auto;white-space:pre-wrap;}"
            + "code{background:#f5f5f5;padding:0 2px;font-family:monospace;}"
            + "blockquote{margin:0;padding:0 10px;color:#a7a7a7;border-left:4px solid #ddd;}"
            + "table{border-collapse:collapse;max-width:100%;}"
            + "th,td{border:1px solid #ddd;padding:4px 6px;}"
            + "a{color:#1e88e5;text-decoration:none;}"
            + "</style>";

    /**
     * Puts the style sheet in front of the rendered html. A null html gives the style sheet
     * alone.
     */
    public static String prettyMarkdown(String html) {
        return STYLE + "<div class=\"markdown-body\">" + (html == null ? "" : html) + "</div>";
    }
}
