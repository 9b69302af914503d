/*
 * Builds a modal message dialog. Builder collects a title, two content texts with optional colors,
 * button labels, listeners and cancelability, and create() copies them into a new dialog. onCreate
 * inflates the layout and binds the views, then init applies the stored values, hiding empty texts
 * and choosing between a one-button row and a two-button row. A single click listener serves all
 * three buttons: it dismisses first when cancelable, then routes the cancel button to the negative
 * listener and every other button to the positive one.
 */
package com.galvano.platform.account.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.common.core.JR;

public class JoypleDialog extends Dialog {

    private CharSequence _title;
    private CharSequence _mainContent;
    private CharSequence _subContent;

    private CharSequence _txtPositive;
    private CharSequence _txtNegative;

    /**
     * A color of -1 leaves the layout's own text color; the Builder's setters without a color
     * argument pass -1.
     */
    private int _titleColor;
    private int _mainContentColor;
    private int _subContentColor;
    private boolean _cancelable;

    private TextView _txtTitle;
    private TextView _txtMainContent;
    private TextView _txtSubContent;

    private TextView _txtConfirm1;
    private TextView _txtConfirm2;
    private TextView _txtCancel2;

    private RelativeLayout _layoutBtn1;
    private RelativeLayout _layoutBtn2;
    private RelativeLayout _btnConfirm1;
    private RelativeLayout _btnConfirm2;
    private RelativeLayout _btnCancel2;

    private DialogInterface.OnClickListener _positiveListener;
    private DialogInterface.OnClickListener _negativeListener;

    /**
     * Listeners receive which=0 for the cancel button and which=1 for either confirm button, not
     * the DialogInterface BUTTON_ constants.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When not cancelable, a click leaves the dialog open unless the listener itself
            // dismisses it.
            if (_cancelable) {
                dismiss();
            }

            int id = v.getId();

            // Both confirm buttons fall to the else branch, so whichever row is visible reports 1
            // to the positive listener.
            if (id == _btnCancel2.getId()) {
                if (_negativeListener != null) {
                    _negativeListener.onClick(JoypleDialog.this, 0);
                }

            } else {
                if (_positiveListener != null) {
                    _positiveListener.onClick(JoypleDialog.this, 1);
                }
            }
        }
    };

    /**
     * Private, so instances come only from Builder.create(), which sets every field before the
     * first show runs onCreate.
     */
    private JoypleDialog(Context context) {
        super(context);
    }

    private void setTitle(@ColorInt int color, CharSequence title) {
        _titleColor = color;
        _title = title;
    }

    private void setMainContent(@ColorInt int color, CharSequence mainContent) {
        _mainContentColor = color;
        _mainContent = mainContent;
    }

    private void setSubContent(@ColorInt int color, CharSequence subContent) {
        _subContentColor = color;
        _subContent = subContent;
    }

    /**
     * Stores the flag for the button click handling only; because it does not call super, Dialog's
     * own cancel behaviour is not changed here.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        _cancelable = cancelable;
    }

    private void setPositiveListener(CharSequence txtPositive, DialogInterface.OnClickListener listener) {
        _txtPositive = txtPositive;
        _positiveListener = listener;
    }

    private void setNegativeListener(CharSequence txtNegative, DialogInterface.OnClickListener listener) {
        _txtNegative = txtNegative;
        _negativeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView adds content.
        // FLAG_NOT_FOCUSABLE keeps the window from taking key input focus.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        setContentView(JR.layout("joyple_dialog"));

        _layoutBtn1 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_1_layout"));
        _layoutBtn2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_2_layout"));
        _btnConfirm1 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_1_btn"));
        _btnConfirm2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_2_btn"));
        _btnCancel2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_cancel_2_btn"));
        _txtConfirm1 = (TextView) findViewById(JR.id("joyple_dialog_confirm_1_text"));
        _txtConfirm2 = (TextView) findViewById(JR.id("joyple_dialog_confirm_2_text"));
        _txtCancel2 = (TextView) findViewById(JR.id("joyple_dialog_cancel_2_text"));
        _txtTitle = (TextView) findViewById(JR.id("joyple_dialog_title_txt"));
        _txtMainContent = (TextView) findViewById(JR.id("joyple_dialog_main_content_txt"));
        _txtSubContent = (TextView) findViewById(JR.id("joyple_dialog_sub_content_txt"));

        // init runs only after the lookups above because it dereferences every bound view.
        init();
    }

    private void init() {
        _btnConfirm1.setOnClickListener(onClickListener);
        _btnConfirm2.setOnClickListener(onClickListener);
        _btnCancel2.setOnClickListener(onClickListener);

        // An empty title becomes INVISIBLE rather than GONE, so it keeps its space, while the
        // empty content texts below collapse.
        if (TextUtils.isEmpty(_title)) {
            _txtTitle.setVisibility(View.INVISIBLE);

        } else {
            _txtTitle.setText(_title);

            if (_titleColor != -1) {
                _txtTitle.setTextColor(_titleColor);
            }

        }

        if (TextUtils.isEmpty(_mainContent)) {
            _txtMainContent.setVisibility(View.GONE);

        } else {
            _txtMainContent.setText(_mainContent);

            if (_mainContentColor != -1) {
                _txtMainContent.setTextColor(_mainContentColor);
            }

        }

        if (TextUtils.isEmpty(_subContent)) {
            _txtSubContent.setVisibility(View.GONE);
        } else {
            _txtSubContent.setText(_subContent);

            if (_subContentColor != -1) {
                _txtSubContent.setTextColor(_subContentColor);
            }

        }

        // With at least one listener, a label replaces the layout text only when it is non-empty.
        // For example, setPositiveButton(null, l) shows the one-button row with the layout's
        // default confirm text.
        if (_positiveListener != null || _negativeListener != null) {

            if (!TextUtils.isEmpty(_txtPositive)) {
                _txtConfirm1.setText(_txtPositive);
                _txtConfirm2.setText(_txtPositive);
            }

            if (!TextUtils.isEmpty(_txtNegative)) {
                _txtCancel2.setText(_txtNegative);
            }

            // A negative listener shows the two-button row, where its cancel button is; a positive
            // listener alone shows the one-button row.
            if (_negativeListener != null) {
                _layoutBtn1.setVisibility(View.GONE);
                _layoutBtn2.setVisibility(View.VISIBLE);

            } else {
                _layoutBtn1.setVisibility(View.VISIBLE);
                _layoutBtn2.setVisibility(View.GONE);

            }

        } else {
            // With no listener at all, cancelable is forced so the lone confirm button still
            // closes the dialog: the click dismisses, then finds a null positive listener and does
            // nothing more.
            _cancelable = true;

            _layoutBtn1.setVisibility(View.VISIBLE);
            _layoutBtn2.setVisibility(View.GONE);
        }
    }

    /**
     * Collects settings and passes them to a new dialog in create(); cancelable starts true until
     * setCancelable changes it.
     */
    public static class Builder {
        private Context _context;

        private CharSequence _title;
        private CharSequence _mainContent;
        private CharSequence _subContent;

        private CharSequence _txtPositiveBtn;
        private CharSequence _txtNegativeBtn;

        private int _titleColor;
        private int _mainContentColor;
        private int _subContentColor;
        private boolean _cancelable = true;

        private DialogInterface.OnClickListener _positiveListener;
        private DialogInterface.OnClickListener _negativeListener;

        public Builder(Context context) {
            _context = context;
        }

        public Builder setTitle(CharSequence title) {
            return setTitle(-1, title);
        }

        public Builder setTitle(@ColorInt int color, CharSequence title) {
            _titleColor = color;
            _title = title;
            return this;
        }

        public Builder setMainContent(CharSequence mainContent) {
            return setMainContent(-1, mainContent);
        }

        public Builder setMainContent(@ColorInt int color, CharSequence mainContent) {
            _mainContentColor = color;
            _mainContent = mainContent;
            return this;
        }

        public Builder setSubContent(CharSequence subContent) {
            return setSubContent(-1, subContent);
        }

        public Builder setSubContent(@ColorInt int color, CharSequence subContent) {
            _subContentColor = color;
            _subContent = subContent;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            _cancelable = cancelable;
            return this;
        }

        /**
         * The forms without a label pass null, which keeps the layout's own button text.
         */
        public Builder setPositiveButton(OnClickListener listener) {
            return setPositiveButton(null, listener);
        }

        public Builder setPositiveButton(CharSequence txtPositive, OnClickListener listener) {
            _txtPositiveBtn = txtPositive;
            _positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener listener) {
            return setNegativeButton(null, listener);
        }

        public Builder setNegativeButton(CharSequence txtNegative, OnClickListener listener) {
            _txtNegativeBtn = txtNegative;
            _negativeListener = listener;
            return this;
        }

        /**
         * Each call builds a fresh dialog from the current settings, so one Builder can make
         * several; touching outside never closes the result.
         */
        public JoypleDialog create() {

            JoypleDialog dialog = new JoypleDialog(_context);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setTitle(_titleColor, _title);
            dialog.setMainContent(_mainContentColor, _mainContent);
            dialog.setSubContent(_subContentColor, _subContent);

            dialog.setCancelable(_cancelable);
            dialog.setPositiveListener(_txtPositiveBtn, _positiveListener);
            dialog.setNegativeListener(_txtNegativeBtn, _negativeListener);

            return dialog;
        }
    }
}
