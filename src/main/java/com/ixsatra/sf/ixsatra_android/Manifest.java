/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.ixsatra.sf.ixsatra_android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ixsatra.sf.ixsatra_android.permission.C2D_MESSAGE";
	}
}
