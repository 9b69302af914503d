/*
 * Holds the C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.galvano.platform.promotion;

public final class Manifest {
	
	public static final class permission {
		
		public static final String C2D_MESSAGE = "com.galvano.god.permission.C2D_MESSAGE";
	}
}
