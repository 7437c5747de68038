package jp.ks.dn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private Dn dn;

	@Before
	public void launch() {
		// The active session is static, so clearing it makes each test start signed out.
		Session.setActiveSession(null);
		dn = Robolectric.buildActivity(Dn.class).setup().get();
	}

	// Answers the sign-in or permission screen that Dn opened last.
	private void answer(int resultCode) {
		// Each call takes the next request Dn made, so two calls answer the sign-in screen and
		// then the permission screen; with none pending this throws NullPointerException.
		shadowOf(dn).receiveResult(shadowOf(dn).getNextStartedActivityForResult().intent, resultCode, null);
	}

	// Graph requests go off the main thread, so the result is pending until their thread is done.
	private static String result() throws InterruptedException {
		// At most 500 tries 10 ms apart, about five seconds, after which the last answer is
		// returned even if it is still 0.
		for (int i = 0; i < 500 && Dn.callJava("getFacebookResult{}").equals("0"); i++) {
			Thread.sleep(10);
		}
		return Dn.callJava("getFacebookResult{}");
	}

	private JSONObject graph(String path, HttpMethod method, Bundle params) throws InterruptedException {
		final List<Response> got = new ArrayList<Response>();
		final Request request = new Request(Session.getActiveSession(), path, params, method, new Request.Callback() {
			public void onCompleted(Response response) {
				got.add(response);
			}
		});
		Thread t = new Thread(new Runnable() {
			public void run() {
				Request.executeBatchAndWait(Arrays.asList(request));
			}
		});
		t.start();
		t.join();
		return got.get(0).getGraphObject().getInnerJSONObject();
	}

	@Test
	public void postSignsInAsksPublishAndPosts() throws Exception {
		Dn.callJava("postFacebookMsg{\"msg\":\"hello\"}");
		assertEquals("0", Dn.callJava("getFacebookResult{}"));
		answer(Activity.RESULT_OK);
		answer(Activity.RESULT_OK);
		assertEquals("1", result());
		JSONArray feed = graph("me/feed", HttpMethod.GET, null).getJSONArray("data");
		// The graph is static and appends in order, so this test's post is the last one.
		JSONObject post = feed.getJSONObject(feed.length() - 1);
		assertEquals("hello", post.getString("message"));
		assertEquals("https://www.facebook.com/samplegame", post.getString("link"));
		assertEquals("Sample Game", post.getString("name"));
	}

	@Test
	public void cancelledSignInFails() {
		Dn.callJava("postFacebookMsg{\"msg\":\"hello\"}");
		answer(Activity.RESULT_CANCELED);
		assertEquals("-2", Dn.callJava("getFacebookResult{}"));
	}

	@Test
	public void pageLikeIsFoundOnlyOncePosted() throws Exception {
		Dn.callJava("sendFacebookPageLike{}");
		answer(Activity.RESULT_OK);
		assertEquals("-1", result());

		// A like posted under the page's path, by a session that may publish.
		Dn.callJava("postFacebookMsg{\"msg\":\"like\"}");
		// The session is already open from the like check, so only the permission screen needs an
		// answer.
		answer(Activity.RESULT_OK);
		assertEquals("1", result());
		Bundle like = new Bundle();
		like.putString("id", "200000000000000");
		graph("me/likes/200000000000000", HttpMethod.POST, like);
		Dn.callJava("sendFacebookPageLike{}");
		assertEquals("1", result());
	}

	@Test
	public void pageOpensInAppElseOnTheWeb() {
		Dn.callJava("launchFacebookPage{}");
		assertEquals("fb://profile/200000000000000", shadowOf(dn).getNextStartedActivity().getDataString());

		// With activity checking on and only a browser resolving the web link, the app link cannot
		// start and Dn falls back to the page's web address.
		String url = "https://www.facebook.com/samplegame";
		ResolveInfo web = new ResolveInfo();
		web.activityInfo = new ActivityInfo();
		web.activityInfo.packageName = "browser";
		web.activityInfo.name = "Browser";
		shadowOf(dn.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), web);
		shadowOf(dn.getApplication()).checkActivities(true);
		Dn.callJava("launchFacebookPage{}");
		assertEquals(url, shadowOf(dn).getNextStartedActivity().getDataString());
	}
}
