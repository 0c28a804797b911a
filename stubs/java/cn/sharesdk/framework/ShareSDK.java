/*
 * Stand-in for the share service's SDK (cn.sharesdk.framework.ShareSDK): nothing to set up, since sharing
 * goes to Android's own share sheet (see cn.sharesdk.onekeyshare.OnekeyShare).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
