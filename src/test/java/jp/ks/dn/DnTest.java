package jp.ks.dn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import net.nend.android.NendAdIconLayout;
import net.nend.android.NendAdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The qualifiers give a 720 by 1280 pixel screen (360 by 640 dp times xhdpi's density of 2), which
 * the pixel sizes asserted below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DnTest {
	private Dn dn;

	@Before
	public void launch() {
		dn = Robolectric.buildActivity(Dn.class).setup().get();
		// Idling runs any work Dn posted to the main thread while starting, before a test looks at
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first and pre-order: returns the first view of type c, v itself included, or null when
	 * the subtree has none.
	 */
	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String started() {
		// getNextStartedActivity removes the intent it returns, so each call reports the next one,
		// and null means nothing more was started.
		Intent i = shadowOf(dn).getNextStartedActivity();
		return i == null ? null : i.getAction() + " " + i.getDataString();
	}

	private String call(String nameAndArgs) {
		String ret = Dn.callJava(nameAndArgs);
		shadowOf(Looper.getMainLooper()).idle();
		return ret;
	}

	@Test
	public void launchLaysBannerAndHiddenIconsOverGlView() {
		View content = dn.findViewById(android.R.id.content);
		assertNotNull(find(content, Cocos2dxGLSurfaceView.class));
		View box = (View) find(content, NendAdView.class).getParent();
		assertEquals(720, box.getWidth());
		assertEquals(1080, box.getHeight());
		NendAdIconLayout icons = find(content, NendAdIconLayout.class);
		assertEquals(504, icons.getLayoutParams().width);
		assertEquals(168, icons.getLayoutParams().height);
		assertEquals(View.INVISIBLE, icons.getVisibility());
	}

	@Test
	public void iconCallsShowPlaceAndFadeTheRow() {
		NendAdIconLayout icons = find(dn.findViewById(android.R.id.content), NendAdIconLayout.class);
		call("setNendIconVisible{\"flag\":\"true\"}");
		assertEquals(View.VISIBLE, icons.getVisibility());
		call("setNendIconVisible{\"flag\":\"false\"}");
		assertEquals(View.INVISIBLE, icons.getVisibility());

		call("setNendIconPosY{\"posY\":\"200\"}");
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) icons.getLayoutParams();
		// 108 centres the 504-pixel row on the 720-pixel screen, (720 - 504) / 2; width and height
		// stay as laid out at launch.
		assertEquals(108, p.x);
		assertEquals(325, p.y);
		assertEquals(504, p.width);
		assertEquals(168, p.height);

		call("setNendIconOpacity{\"opacity\":\"0.5\"}");
		assertEquals(0.5f, icons.getAlpha(), 0f);
	}

	@Test
	public void launchUrlStartsViewAndSetsResult() {
		call("launchUrl{\"url\":\"https://example.com/a\"}");
		assertEquals(Intent.ACTION_VIEW + " https://example.com/a", started());
		assertEquals("1", call("getResult{}"));

		// With activity checking on, starting an intent that no activity resolves throws, and Dn
		// then reports -2 where it reported 1.
		shadowOf(dn.getApplication()).checkActivities(true);
		call("launchUrl{\"url\":\"https://example.com/a\"}");
		assertEquals("-2", call("getResult{}"));
	}

	@Test
	public void artistDialogYesOpensPublisherSearchNoOpensNothing() {
		call("openArtistYesNoDialog{}");
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("More games", shadowOf(d).getTitle());
		assertEquals("See the other games by this publisher?", shadowOf(d).getMessage());
		assertEquals("No", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(started());

		call("openArtistYesNoDialog{}");
		d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:Sample+Publisher", started());
	}

	@Test
	public void marketAndTweetLinks() {
		call("launchArtist{}");
		assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:Sample+Publisher", started());
		call("openReviewDialog{}");
		assertEquals(Intent.ACTION_VIEW + " market://details?id=jp.ks.ttb", started());
		call("openTweetDialog{\"tweet\":\"Hi #game\"}");
		// Only the # is percent-encoded in the expected link; the space is left as is.
		assertEquals(Intent.ACTION_VIEW + " https://twitter.com/intent/tweet?text=Hi %23game", started());
	}

	@Test
	public void okDialogShowsTitleAndMessage() {
		call("openOkDialog{\"title\":\"T\",\"msg\":\"M\"}");
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T", shadowOf(d).getTitle());
		assertEquals("M", shadowOf(d).getMessage());
		assertEquals("OK", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void unknownCommandIsLogged() {
		// An unknown command returns the empty string and is logged with the whole call text.
		assertEquals("", call("noSuchCall{}"));
		assertTrue(logged("not found command!!!! noSuchCall{}"));
	}

	/**
	 * Matches a substring of any captured log message, whatever its tag.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void dispatchSceneSendsAppViewHits() {
		Dn.dispatchScene("Title");
		Dn.dispatchScene("Game");
		assertTrue(logged("&cd=Title"));
		assertTrue(logged("&cd=Game"));
		assertTrue(logged("&t=appview"));
	}

	@Test
	public void leaderboardShowsItsOwnScores() {
		call("sendScoreToLeaderbord{\"lbid\":\"board1\",\"score\":\"120\"}");
		call("sendScoreToLeaderbord{\"lbid\":\"board1\",\"score\":\"80\"}");
		call("sendScoreToLeaderbord{\"lbid\":\"board2\",\"score\":\"55\"}");
		call("showLeaderbord{\"lbid\":\"board1\"}");
		assertTrue(logged("board board1: [120, 80]"));
	}
}
