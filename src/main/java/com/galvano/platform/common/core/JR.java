package com.galvano.platform.common.core;

import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;

/**
 * Finds the app's resources by name, since the SDK ships without its own R class. A missing name
 * gives 0.
 */
public final class JR {

    private JR() {
    }

    public static int layout(String name) {
        return find(name, "layout");
    }

    public static int id(String name) {
        return find(name, "id");
    }

    public static int drawable(String name) {
        return find(name, "drawable");
    }

    public static int anim(String name) {
        return find(name, "anim");
    }

    /** The colour itself (not its id). */
    public static int colorData(String name) {
        return JoypleGameInfoManager.GetInstance().getMainContext().getColor(find(name, "color"));
    }

    private static int find(String name, String type) {
        Context context = JoypleGameInfoManager.GetInstance().getMainContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
