/*
 * Stand-in for the ad SDK's AdSize, a service that is not rebuilt here: only the size the app asks
 * for.
 */
package com.google.ads;

public class AdSize {

	/**
	 * Has no width or height here; the SDK's BANNER is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();
}
