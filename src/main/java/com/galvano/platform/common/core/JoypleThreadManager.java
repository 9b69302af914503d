package com.galvano.platform.common.core;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK work off the main thread. DEFAULT is one thread that runs its tasks in order (long,
 * blocking jobs such as the log upload); COMMON is a pool for independent work such as HTTP calls.
 */
public class JoypleThreadManager {

    public enum EThreadType {
        DEFAULT,
        COMMON
    }

    private final Map<EThreadType, ExecutorService> mExecutors = new EnumMap<>(EThreadType.class);

    private JoypleThreadManager() {
        mExecutors.put(EThreadType.DEFAULT, Executors.newSingleThreadExecutor(r -> daemon(r, "joyple-default")));
        mExecutors.put(EThreadType.COMMON, Executors.newCachedThreadPool(r -> daemon(r, "joyple-common")));
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private static final class Holder {
        static final JoypleThreadManager INSTANCE = new JoypleThreadManager();
    }

    public static JoypleThreadManager GetInstance() {
        return Holder.INSTANCE;
    }

    public void execute(EThreadType type, Runnable runnable) {
        mExecutors.get(type).execute(runnable);
    }

    /** Independent work, on the COMMON pool. */
    public void execute(Runnable runnable) {
        execute(EThreadType.COMMON, runnable);
    }
}
