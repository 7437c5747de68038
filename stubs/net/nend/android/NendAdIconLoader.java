// Stand-in for the nend ad service's icon loader: only the listener type Dn uses.
package net.nend.android;

public class NendAdIconLoader {
	public interface OnReceiveListner {
		void onReceiveAd(NendAdIconView view);
	}
}
