package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The account screen's frame: its content, with the menu view shown over it while open. */
public class SlideMenu extends FrameLayout {
    private View mMenu;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the menu over the content, closed. */
    public void setMenu(View menu) {
        mMenu = menu;
        menu.setVisibility(View.GONE);
        addView(menu);
    }

    public boolean isShowMenu() {
        return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
    }

    public void openMenu() {
        if (mMenu != null) {
            mMenu.setVisibility(View.VISIBLE);
        }
    }

    public void closeMenu() {
        if (mMenu != null) {
            mMenu.setVisibility(View.GONE);
        }
    }
}
