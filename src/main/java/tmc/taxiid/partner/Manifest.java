package tmc.taxiid.partner;

/**
 * Wrapper for the "permission" tag. Ensures that if you mistype the name of the permission,
 * the compilation will fail.
 * 
 * Example: <uses-permission android:name="tmc.taxiid.partner.permission.SHUTDOWNAPP" />
 * 
 * --> To use it in the code:
 *			Manifest.permission.SHUTDOWNAPP
 * 
 */
public final class Manifest {
	/**
	 * Each constant must match a permission name declared in the manifest, or checks using it will
	 * not match.
	 */
	public final static class permission {
		public static final String C2D_MESSAGE = "tmc.taxiid.partner.permission.C2D_MESSAGE";
		public static final String SHUTDOWNAPP = "tmc.taxiid.partner.permission.SHUTDOWNAPP";
	}
}
