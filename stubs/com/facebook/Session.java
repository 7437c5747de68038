// Stand-in for the Facebook sign-in service's session: the sign-in and permission screens are not rebuilt,
// their answer comes back through the activity's result.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static final int SIGN_IN = 0xFB01;
	private static final int PERMISSIONS = 0xFB02;
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private List<String> askedPermissions;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		setState(SessionState.OPENING);
		request.activity.startActivityForResult(new Intent("com.facebook.SIGN_IN"), SIGN_IN);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		askedPermissions = request.permissions;
		request.activity.startActivityForResult(new Intent("com.facebook.PERMISSIONS"), PERMISSIONS);
	}

	// The sign-in or permission screen's answer moves the session on.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != SIGN_IN && requestCode != PERMISSIONS) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK) {
			setState(SessionState.CLOSED_LOGIN_FAILED);
		} else if (requestCode == SIGN_IN) {
			setState(SessionState.OPENED);
		} else {
			permissions.addAll(askedPermissions);
			setState(SessionState.OPENED_TOKEN_UPDATED);
		}
		return true;
	}

	// Callbacks may remove themselves while told, so they are told from a copy.
	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}

	public static class Builder {
		/**
		 * The context and the application id are ignored here, while the real builder uses both
		 * for the session it builds.
		 */
		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final Activity activity;
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}
	}
}
