/*
 * Builds and shows a modal message dialog with a title, main and sub text, and one or two buttons.
 * Builder collects text, colors, listeners and flags. create() copies them into a new dialog
 * through private setters, and onCreate inflates the layout, looks up the views, sets localized
 * default button labels and calls init to apply the stored values. Two separate switches are kept:
 * _cancelable decides whether a button tap dismisses the dialog, while Dialog's own cancelable
 * flag, set through setAllowBackPress, governs Back. Every button tap goes through one shared
 * click listener that picks the callback by view id.
 */
package com.galvano.platform.common.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;

public class JoypleDialog extends Dialog
{
	private Context _context;

	private CharSequence _title;
	private CharSequence _mainContent;
	private CharSequence _subContent;
	private CharSequence _txtPositive;
	private CharSequence _txtNegative;
	private boolean _cancelable;

	private int _titleColor;
	private int _mainContentColor;
	private int _subContentColor;
	private int _viewCancel2BackgroundResource;

	private RelativeLayout _layoutBtn1;
	private RelativeLayout _layoutBtn2;
	private RelativeLayout _btnConfirm1;
	private RelativeLayout _btnConfirm2;
	private RelativeLayout _btnCancel2;

	private TextView _txtConfirm1;
	private TextView _txtConfirm2;
	private TextView _txtCancel2;

	private View _viewCancel2;

	private TextView _txtTitle;
	private TextView _txtMainContent;
	private TextView _txtSubContent;

	private OnClickListener _positiveListener;
	private OnClickListener _negativeListener;

	private JoypleDialog(Context context)
	{
		super(context);
		this._context = context;
	}

	/**
	 * The private setters only store values; nothing reaches the views until init runs from
	 * onCreate.
	 */
	private void setTitle(@ColorInt int titleColor, CharSequence title)
	{
		_titleColor = titleColor;
		_title = title;
	}

	private void setMainContent(@ColorInt int color, CharSequence content)
	{
		_mainContentColor = color;
		_mainContent = content;
	}

	private void setSubContent(@ColorInt int color, CharSequence content)
	{
		_subContentColor = color;
		_subContent = content;
	}

	/**
	 * Unlike Dialog.setCancelable, this only records whether a button tap dismisses the dialog and
	 * leaves Back handling untouched.
	 */
	@Override
	public void setCancelable(boolean cancelable)
	{
		_cancelable = cancelable;
	}

	private void setPositiveListener(CharSequence txtPositive, OnClickListener positiveListener)
	{
		_txtPositive = txtPositive;
		_positiveListener = positiveListener;
	}

	private void setNegativeListener(CharSequence txtNegative, OnClickListener negativeListener)
	{
		_txtNegative = txtNegative;
		_negativeListener = negativeListener;
	}

	private void setNegativeButtonBackGround(int resource)
	{
		_viewCancel2BackgroundResource = resource;
	}

	/**
	 * Dialog's own cancelable setting, which decides whether Back closes the dialog.
	 */
	private void setAllowBackPress(boolean allowBackPress)
	{
		super.setCancelable(allowBackPress);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window starts non-focusable; show() clears the flag only after copying the
		// activity's system UI visibility.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		setContentView(JR.layout("joyple_dialog"));

		_layoutBtn1 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_1_layout"));
		_layoutBtn2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_2_layout"));

		_btnConfirm1 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_1_btn"));
		_btnConfirm2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_2_btn"));
		_btnCancel2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_cancel_2_btn"));

		_txtConfirm1 = (TextView) findViewById(JR.id("joyple_dialog_confirm_1_text"));
		// These localized labels are defaults; init overwrites them only when custom button text
		// is non-empty.
		_txtConfirm1.setText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
		_txtConfirm2 = (TextView) findViewById(JR.id("joyple_dialog_confirm_2_text"));
		_txtConfirm2.setText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
		_txtCancel2 = (TextView) findViewById(JR.id("joyple_dialog_cancel_2_text"));
		_txtCancel2.setText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_cancel_btn_title"));

		_viewCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_bg"));
		// The drawable comes from the Builder: the cancel drawable by default, or the confirm
		// drawable after setNegativeButtonBackGroundToLight.
		_viewCancel2.setBackgroundResource(_viewCancel2BackgroundResource);

		_txtTitle = (TextView) findViewById(JR.id("joyple_dialog_title_txt"));
		_txtMainContent = (TextView) findViewById(JR.id("joyple_dialog_main_content_txt"));
		_txtSubContent = (TextView) findViewById(JR.id("joyple_dialog_sub_content_txt"));

		// init must run after the lookups above because it uses every view field.
		init();
	}

	@Override
	public void show()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		// The cast requires the dialog's context to be an Activity.
		getWindow().getDecorView().setSystemUiVisibility(
				((Activity) this._context).getWindow().getDecorView().getSystemUiVisibility());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	private void init()
	{
		_btnConfirm1.setOnClickListener(onClickListener);
		_btnConfirm2.setOnClickListener(onClickListener);
		_btnCancel2.setOnClickListener(onClickListener);

		if (TextUtils.isEmpty(_title))
		{
			// An empty title is made INVISIBLE, so it keeps its space, while empty content below
			// is GONE and collapses.
			_txtTitle.setVisibility(View.INVISIBLE);
		}
		else
		{
			_txtTitle.setText(_title);
			// -1 means "keep the layout's color". Opaque white is also -1 as an int, so passing
			// white keeps the layout color as well.
			if (_titleColor != -1)
			{
				_txtTitle.setTextColor(_titleColor);
			}
		}
		if (TextUtils.isEmpty(_mainContent))
		{
			_txtMainContent.setVisibility(View.GONE);
		}
		else
		{
			_txtMainContent.setText(_mainContent);
			if (_mainContentColor != -1)
			{
				_txtMainContent.setTextColor(_mainContentColor);
			}
		}
		if (TextUtils.isEmpty(_subContent))
		{
			_txtSubContent.setVisibility(View.GONE);
		}
		else
		{
			_txtSubContent.setText(_subContent);
			if (_subContentColor != -1)
			{
				_txtSubContent.setTextColor(_subContentColor);
			}
		}

		if (_positiveListener == null && _negativeListener == null)
		{
			// With no listeners, _cancelable is forced to true, so the lone confirm button always
			// closes the dialog, even after setCancelable(false).
			_cancelable = true;
			_layoutBtn1.setVisibility(View.VISIBLE);
			_layoutBtn2.setVisibility(View.GONE);
		}
		else
		{
			if (!TextUtils.isEmpty(_txtPositive))
			{
				// Positive text goes to both confirm labels. With only a negative listener, the
				// single button shows this text or the default confirm label, because cancel2 and
				// its text stay hidden.
				_txtConfirm1.setText(_txtPositive);
				_txtConfirm2.setText(_txtPositive);
			}
			if (!TextUtils.isEmpty(_txtNegative))
			{
				_txtCancel2.setText(_txtNegative);
			}

			// With exactly one listener, the single-button layout is used; its button runs that
			// listener.
			if (_positiveListener == null || _negativeListener == null)
			{
				//Single btn
				_layoutBtn1.setVisibility(View.VISIBLE);
				_layoutBtn2.setVisibility(View.GONE);
			}
			else
			{
				// With both listeners, the two-button layout is used: confirm2 runs the positive
				// listener and cancel2 the negative one.
				_layoutBtn1.setVisibility(View.GONE);
				_layoutBtn2.setVisibility(View.VISIBLE);
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (_cancelable)
			{
				// Dismissal happens before the listener runs. When _cancelable is false the dialog
				// stays open, and the listener must close it.
				JoypleDialog.this.dismiss();
			}

			int id = v.getId();
			if (id == _btnCancel2.getId())
			{
				if (_negativeListener != null)
				{
					_negativeListener.onClick(JoypleDialog.this, 0);
				}
			}
			else
			{
				// Both confirm buttons land here. The positive listener gets which = 1; in the
				// single-button layout with only a negative listener, that listener gets which = 0
				// instead.
				if (_positiveListener != null)
				{
					_positiveListener.onClick(JoypleDialog.this, 1);
				}
				else if (_negativeListener != null)
				{
					_negativeListener.onClick(JoypleDialog.this, 0);
				}
			}
		}
	};

	//Builder Pattern
	public static class Builder
	{
		private Context _context;

		private CharSequence _title;
		private CharSequence _mainContent;
		private CharSequence _subContent;

		private int _titleColor;
		private int _mainContentColor;
		private int _subContentColor;

		private int _positiveButtonColor;
		private int _negativeButtonColor;
		private int _negativeButtonBackGround;

		private CharSequence _txtPositiveBtn;
		private CharSequence _txtNegativeBtn;
		/**
		 * Both flags default to true: button taps and Back both close the dialog unless the caller
		 * turns them off.
		 */
		private boolean _cancelable = true;
		/**
		 * Back closes the dialog unless setAllowBackPress(false) is called.
		 */
		private boolean _allowBackPress = true;

		private DialogInterface.OnClickListener _positiveListener;
		private DialogInterface.OnClickListener _negativeListener;

		public Builder(Context context)
		{
			// The default negative button background is the cancel drawable.
			_negativeButtonBackGround = JR.drawable("joyple_dialog_cancel_btn");
			_context = context;
		}

		public Builder setTitle(String title)
		{
			return setTitle(-1, title);
		}

		public Builder setTitle(@ColorInt int color, CharSequence title)
		{
			_titleColor = color;
			_title = title;
			return this;
		}

		public Builder setMainContent(CharSequence content)
		{
			return setMainContent(-1, content);
		}

		public Builder setMainContent(@ColorInt int color, CharSequence content)
		{
			_mainContentColor = color;
			_mainContent = content;
			return this;
		}

		public Builder setSubContent(CharSequence content)
		{
			return setSubContent(-1, content);
		}

		public Builder setSubContent(@ColorInt int color, CharSequence content)
		{
			_subContentColor = color;
			_subContent = content;
			return this;
		}

		public Builder setCancelable(boolean cancelable)
		{
			_cancelable = cancelable;
			return this;
		}

		public Builder setAllowBackPress(boolean allowBackPress)
		{
			_allowBackPress = allowBackPress;
			return this;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener)
		{
			// Null text keeps the localized confirm label that onCreate sets.
			return setPositiveButton(null, listener);
		}

		public Builder setPositiveButton(CharSequence textPositive, DialogInterface.OnClickListener listener)
		{
			_txtPositiveBtn = textPositive;
			_positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener listener)
		{
			return setNegativeButton(null, listener);
		}

		public Builder setNegativeButton(CharSequence textNegative, DialogInterface.OnClickListener listener)
		{
			_txtNegativeBtn = textNegative;
			_negativeListener = listener;
			return this;
		}

		public Builder setNegativeButtonBackGroundToLight()
		{
			_negativeButtonBackGround = JR.drawable("joyple_dialog_confirm_btn");
			return this;
		}

		public JoypleDialog create()
		{
			JoypleDialog dialog = new JoypleDialog(_context);
			// Taps outside the dialog never close it, whatever the other flags are.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle(_titleColor, _title);
			dialog.setMainContent(_mainContentColor, _mainContent);
			dialog.setSubContent(_subContentColor, _subContent);
			dialog.setCancelable(_cancelable);
			// This reaches Dialog's own cancelable flag, which decides Back. The setCancelable
			// call above only affects button taps.
			dialog.setAllowBackPress(_allowBackPress);
			dialog.setPositiveListener(_txtPositiveBtn, _positiveListener);
			dialog.setNegativeListener(_txtNegativeBtn, _negativeListener);
			dialog.setNegativeButtonBackGround(_negativeButtonBackGround);
			return dialog;
		}

	}
}
