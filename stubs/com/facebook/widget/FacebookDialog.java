/*
 * Stand-in for the Facebook SDK's share dialog (see README): the share service is not rebuilt
 * here. present() posts nothing; it logs the action and every property that would be posted, under
 * the tag "FacebookDialog". The result comes back through UiLifecycleHelper.onActivityResult.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.model.OpenGraphAction;

public class FacebookDialog {

	public enum OpenGraphActionDialogFeature {
		OG_ACTION_DIALOG
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	/** A share that was presented and waits for its result. */
	public static class PendingCall {
	}

	public static class OpenGraphActionDialogBuilder {
		private final OpenGraphAction action;
		private final String previewPropertyName;

		/**
		 * The activity is ignored here, while the SDK's builder uses it to start the share.
		 */
		public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String previewPropertyName) {
			this.action = action;
			this.previewPropertyName = previewPropertyName;
		}

		public FacebookDialog build() {
			return new FacebookDialog(action, previewPropertyName);
		}
	}

	private final OpenGraphAction action;
	private final String previewPropertyName;

	private FacebookDialog(OpenGraphAction action, String previewPropertyName) {
		this.action = action;
		this.previewPropertyName = previewPropertyName;
	}

	/** No share application is on this machine. */
	public static boolean canPresentOpenGraphActionDialog(Context context, OpenGraphActionDialogFeature... features) {
		// Always false here, whatever the features. The SDK's version reports whether an installed
		// Facebook app supports the dialog.
		return false;
	}

	public PendingCall present() {
		Log.i("FacebookDialog", "Would post (preview " + previewPropertyName + "): " + action);
		return new PendingCall();
	}
}
