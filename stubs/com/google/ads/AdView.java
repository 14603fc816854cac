/*
 * Stand-in for the ad service's banner view: the ad service is not rebuilt here. It shows a plain
 * placeholder of the banner's height, and loading or destroying it calls no service.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class AdView extends View {

	/**
	 * Ignores adUnitId, which the real AdView uses to request ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setBackgroundColor(Color.DKGRAY);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (adSize.height
				* getResources().getDisplayMetrics().density)));
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
