/*
 * Decides whether the app runs on an emulator and hands the answer to a callback. The checks run
 * in a fixed order: build-property text first, then hardware names, then the vendor reported by
 * DeviceUtilsManager, and last the emulator pipe files. The first check that matches ends the
 * search with true.
 */
package com.galvano.platform.common.utils;

import android.content.Context;
import android.os.Build;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.io.File;

/**
 * Tells an emulator from a device by the build properties and network operator that emulators
 * report, and by the files of the emulator's pipes.
 */
public final class EmulatorDetector {
    /**
     * Each path counts if it merely exists; these are checked last, as the costliest, needing
     * file-system calls.
     */
    private static final String[] EMULATOR_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so"};
    /**
     * Matched with contains, so a longer hardware name that holds one of these words also counts.
     */
    private static final String[] EMULATOR_HARDWARE = {"goldfish", "ranchu", "vbox86", "nox", "ttvm_x86"};

    /**
     * Kept only for the vendor lookup in isEmulator().
     */
    private final Context mContext;

    private EmulatorDetector(Context context) {
        mContext = context;
    }

    /**
     * A new detector per call; no state is shared between detections.
     */
    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    /** Answers at once, on the calling thread. */
    public void detect(IJoypleResultCallback<Boolean> callback) {
        // The result is always a success; the Boolean inside it carries the answer, and the
        // callback runs before detect() returns.
        callback.onResult(JoypleResult.GetSuccessResult(isEmulator()));
    }

    private boolean isEmulator() {
        // Example: a FINGERPRINT starting with "generic/" is enough on its own, while BRAND and
        // DEVICE must both start with "generic".
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator")) {
            return true;
        }
        for (String hardware : EMULATOR_HARDWARE) {
            if (Build.HARDWARE.contains(hardware)) return true;
        }
        // A null vendor gives false here, since equalsIgnoreCase(null) is false; "Android" also
        // matches.
        if ("android".equalsIgnoreCase(DeviceUtilsManager.getVendor(mContext))) {
            return true;
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
