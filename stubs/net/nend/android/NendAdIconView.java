// Stand-in for the nend ad service's icon: a plain solid square in place of an ad.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class NendAdIconView extends View {
	public NendAdIconView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(230, 150, 30));
	}
}
