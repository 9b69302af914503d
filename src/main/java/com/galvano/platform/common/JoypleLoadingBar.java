/*
 * Shows a loading dialog with no title, a transparent background and the custom_progress layout,
 * which Back cannot dismiss. show() always opens the window without focus. When focus is
 * requested, show() then copies the owning activity's system UI visibility onto the dialog and
 * makes it focusable. That branch casts the context, so it must be an Activity.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galvano.platform.common.core.JR;

public class JoypleLoadingBar extends Dialog
{
	private Context _context;
	boolean _isFocusAble;

	public JoypleLoadingBar(Context context, boolean isFocusAble)
	{
		super(context);
		_context = context;
		_isFocusAble = isFocusAble;
		// Back never closes this dialog, so the caller must dismiss it.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(JR.layout("custom_progress"));
	}

	@Override
	public void show()
	{
		if (!_isFocusAble)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
		}
		else
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();

			// The activity's system UI flags are copied after show and before focus is restored,
			// so the dialog window keeps the same system-bar state as the activity.
			getWindow().getDecorView().setSystemUiVisibility(((Activity) _context).getWindow().getDecorView().getSystemUiVisibility());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}
}
