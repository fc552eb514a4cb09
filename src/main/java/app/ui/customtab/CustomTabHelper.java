package app.ui.customtab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

/**
 * Opens a URI in a Custom Tab when a browser supports it, else hands it to a fallback.
 */
public class CustomTabHelper {

    /**
     * Called when no installed browser offers Custom Tabs.
     */
    public interface Fallback {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * Launches the first ACTION_VIEW handler of the uri that also serves Custom Tabs.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent intent, Uri uri, Fallback fallback) {
        PackageManager pm = activity.getPackageManager();
        for (ResolveInfo viewer : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0)) {
            String packageName = viewer.activityInfo.packageName;
            if (!pm.queryIntentServices(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName), 0).isEmpty()) {
                intent.intent.setPackage(packageName);
                intent.launchUrl(activity, uri);
                return;
            }
        }
        if (fallback != null) {
            fallback.openUri(activity, uri);
        }
    }
}
