// Stand-in for the nend ad service's banner: no ad network, a plain placeholder box where the ad would be.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class NendAdView extends FrameLayout {
	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
	}

	// The banner's place: one solid 320x50 dp box.
	public void loadAd() {
		float d = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (320 * d));
		setMinimumHeight((int) (50 * d));
		setBackgroundColor(Color.rgb(40, 90, 200));
	}
}
