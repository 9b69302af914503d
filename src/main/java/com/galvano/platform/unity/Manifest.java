package com.galvano.platform.unity;

/**
 * Same permission string as com.galvano.platform.push.Manifest. Change both together.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.galvano.god.permission.C2D_MESSAGE";
	}
}
