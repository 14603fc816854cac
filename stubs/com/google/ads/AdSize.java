/*
 * Stand-in for the ad service's banner size: the ad service is not rebuilt here. It holds only the
 * banner's height, which the stand-in AdView shows as a placeholder.
 */
package com.google.ads;

public class AdSize {

	/**
	 * The real BANNER is 320 by 50, but only the 50 is kept here.
	 */
	public static final AdSize BANNER = new AdSize(50);

	/** Height in density-independent pixels. */
	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
