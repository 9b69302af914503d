package com.galvano.platform.account;

/**
 * Same permission value as com.galvano.common.Manifest; keep the two in step.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.galvano.god.permission.C2D_MESSAGE";
	}
}
