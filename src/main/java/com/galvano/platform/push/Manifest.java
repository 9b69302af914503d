package com.galvano.platform.push;

/**
 * Permission name for C2D messages. It holds the same string as
 * com.galvano.platform.unity.Manifest.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galvano.god.permission.C2D_MESSAGE";
    }
}
