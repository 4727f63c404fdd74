/*
 * Stand-in for the Facebook SDK's lifecycle helper (see README): no sign-in or session is kept.
 * onActivityResult ends the tracked share: RESULT_OK completes it, any other result is an error
 * whose message is the "error_description" extra.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Object statusCallback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	/**
	 * requestCode is ignored here, so any result ends the tracked share. The SDK's helper first
	 * matches it against the pending call.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		if (resultCode == Activity.RESULT_OK) {
			callback.onComplete(pendingCall, data.getExtras());
		} else {
			callback.onError(pendingCall, new Exception(data.getStringExtra("error_description")), data.getExtras());
		}
	}
}
