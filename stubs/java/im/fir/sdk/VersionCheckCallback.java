// Stand-in for the update service of the earlier version (im.fir.sdk): result of an update check.
package im.fir.sdk;

public class VersionCheckCallback {

	public void onSuccess(String versionJson) {
	}

	public void onFail(Exception exception) {
	}
}
