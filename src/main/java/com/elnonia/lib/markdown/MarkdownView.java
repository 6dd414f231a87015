package com.elnonia.lib.markdown;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.markdown4j.Markdown4jProcessor;

import java.io.IOException;
import java.util.Locale;

/**
 * WebView that shows markdown as HTML. A text that is already a whole HTML page is shown as it
 * is; anything else goes through the markdown processor first.
 */
public class MarkdownView extends WebView {

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadMarkdown(String text) {
        loadDataWithBaseURL(null, toHtml(text), "text/html", "UTF-8", null);
    }

    static String toHtml(String text) {
        if (text == null) {
            return "";
        }
        String head = text.trim().toLowerCase(Locale.US);
        if (head.startsWith("<html") || head.startsWith("<!doctype")) {
            return text;
        }
        try {
            return new Markdown4jProcessor().process(text);
        } catch (IOException e) {
            // The processor reads from a string, so this is not expected; the raw text is shown.
            return text;
        }
    }
}
