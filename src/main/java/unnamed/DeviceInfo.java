/*
 * Wraps a Context to report the device model, the OS release, and this app's version code and name
 * from PackageManager. The last two are joined into a single label.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DeviceInfo {

	private static String logTag = "DeviceUtils";

	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public String getModel() {
		return android.os.Build.MODEL;
	}

	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public Integer getVersionCode() {

		try {

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0/* basic info */);

			int appVersionCode = packageInfo.versionCode;

			Log.i(logTag, "AppVersionCode: " + appVersionCode);
			return appVersionCode;

		} catch (PackageManager.NameNotFoundException ex) {
			// Looking up this app's own package should succeed. If it does not, the checked
			// exception is rethrown unchecked, so callers need no try block.
			throw new RuntimeException("Could not get package name: " + ex);
		}

	}

	public String getVersionName() {

		try {

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0/* basic info */);

			String appVersionName = packageInfo.versionName;

			Log.i(logTag, "AppVersionName: " + appVersionName);
			return appVersionName;

		} catch (PackageManager.NameNotFoundException ex) {
			throw new RuntimeException("Could not get package name: " + ex);
		}

	}

	public String getPackageName2() {
		return context.getApplicationContext().getPackageName();
	}

	public String getVersionLabel() {
		// Joins name and code with a dot: name 2.1 and code 15 give 2.1.15. A null version name
		// would come out as the text null.
		return getVersionName() + "." + getVersionCode().toString();
	}

}
