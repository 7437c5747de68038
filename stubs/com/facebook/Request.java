// Stand-in for the Facebook Graph API's request: no Graph server, an in-memory graph answers instead.
package com.facebook;

import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
	// The objects posted under each graph path.
	private static final Map<String, List<JSONObject>> graph = new HashMap<String, List<JSONObject>>();
	private static int lastId = 0;

	private final Session session;
	private final String graphPath;
	private final Bundle params;
	private final HttpMethod method;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle params, HttpMethod method, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.params = params;
		this.method = method;
		this.callback = callback;
	}

	// Runs each request in turn and hands its response to its callback. The real requests go over the
	// network, which Android refuses on the main thread.
	public static synchronized void executeBatchAndWait(List<Request> requests) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}
		for (Request request : requests) {
			Response response;
			try {
				response = request.execute();
			} catch (JSONException e) {
				response = new Response(null, e.getMessage());
			}
			if (request.callback != null) {
				request.callback.onCompleted(response);
			}
		}
	}

	private Response execute() throws JSONException {
		if (session == null || !session.isOpened()) {
			return new Response(null, "session is not opened");
		}
		List<JSONObject> objects = graph.get(graphPath);
		if (objects == null) {
			objects = new ArrayList<JSONObject>();
			graph.put(graphPath, objects);
		}
		JSONObject answer = new JSONObject();
		if (method == HttpMethod.POST) {
			// Only the session's own permission list is checked here; the real Graph API checks
			// the access token's grants on its server.
			if (!session.getPermissions().contains("publish_actions")) {
				return new Response(null, "publish_actions is not granted");
			}
			JSONObject object = new JSONObject();
			if (params != null) {
				for (String key : params.keySet()) {
					object.put(key, String.valueOf(params.get(key)));
				}
			}
			if (!object.has("id")) {
				// An id not given in the params comes from a counter shared by all paths; the real
				// Graph API has its server assign ids.
				object.put("id", String.valueOf(++lastId));
			}
			objects.add(object);
			answer.put("id", object.get("id"));
		} else {
			answer.put("data", new JSONArray(objects));
		}
		return new Response(new GraphObject(answer), null);
	}
}
