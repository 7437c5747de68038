// Stand-in for the nend ad service's icon row: no ad network, plain placeholder icons side by side.
package net.nend.android;

import android.content.Context;
import android.widget.LinearLayout;

public class NendAdIconLayout extends LinearLayout {
	private final int iconCount;
	private NendAdIconLoader.OnReceiveListner listener;

	public NendAdIconLayout(Context context, int spotId, String apiKey, int iconCount) {
		super(context);
		this.iconCount = iconCount;
	}

	public void setOnReceiveLisner(NendAdIconLoader.OnReceiveListner listener) {
		this.listener = listener;
	}

	// Fills the row with iconCount placeholders and reports each one as a received icon.
	public void loadAd() {
		for (int i = 0; i < iconCount; i++) {
			NendAdIconView icon = new NendAdIconView(getContext());
			addView(icon, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			if (listener != null) {
				listener.onReceiveAd(icon);
			}
		}
	}

	// No ad rotation runs here, so there is nothing to pause or resume.
	public void pause() {
	}

	public void resume() {
	}
}
