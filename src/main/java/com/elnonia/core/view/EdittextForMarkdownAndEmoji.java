package com.elnonia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Editor for the markdown source of descriptions, the editing twin of
 * TextViewForMarkdownAndEmoji. The text is kept exactly as stored (markdown and emoji codes
 * unchanged), so comparing getText() with the stored value tells whether the user changed it.
 */
public class EdittextForMarkdownAndEmoji extends EditText {

    public EdittextForMarkdownAndEmoji(Context context) {
        super(context);
    }

    public EdittextForMarkdownAndEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EdittextForMarkdownAndEmoji(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the text and puts the cursor at its end. A null text clears the editor.
     */
    public void setText(String text) {
        super.setText(text == null ? "" : text);
        setSelection(getText().length());
    }
}
