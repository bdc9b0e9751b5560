// Stand-in for the update service of the earlier version (im.fir.sdk). It cannot reach the
// service, so every update check reports onFail.
package im.fir.sdk;

import android.content.Context;

import java.io.IOException;

public class FIR {

	public static void init(Context context) {
	}

	public static void checkForUpdateInFIR(String key, VersionCheckCallback callback) {
		callback.onFail(new IOException("update service not reachable"));
	}
}
