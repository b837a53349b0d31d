/* Stand-in for Android's system-server window policy in the form that the module hooks on SDK 23 and later
 * (a host program, not rebuilt here): every key goes on to the user. */
package com.android.server.policy;

import android.content.Context;
import android.view.KeyEvent;

public class PhoneWindowManager {
	static final int ACTION_PASS_TO_USER = 0x00000001;

	/** Set by the host. */
	public Context mContext;

	public int interceptKeyBeforeQueueing(KeyEvent event, int policyFlags) {
		return ACTION_PASS_TO_USER;
	}
}
