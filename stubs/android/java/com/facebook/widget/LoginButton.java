// Stand-in for the Facebook Android SDK 3.x widget com.facebook.widget.LoginButton.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

/**
 * A click logs out when the active session is open, and otherwise opens a new active session for
 * the bound fragment's activity. The screen hears of it through its UiLifecycleHelper.
 */
public class LoginButton extends Button {

	private Fragment fragment;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.closeAndClearTokenInformation();
				} else {
					Session.openActiveSession(fragment.getActivity(), true, null);
				}
			}
		});
	}

	/**
	 * The local sign-in grants whatever is asked, so the permissions are not kept.
	 */
	public void setReadPermissions(List<String> permissions) {
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}
}
