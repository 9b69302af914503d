package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view that shows a text of the SDK's language data (LanguageDataAdapter). */
public class LocalTextView extends TextView {

    public LocalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalText(String text) {
        setText(text);
    }
}
