package app.ui.customtab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

        Set<String> tabPackages = new HashSet<>();
        List<ResolveInfo> services = pm.queryIntentServices(new Intent("android.support.customtabs.action.CustomTabsService"), 0);
        if (services != null) {
            for (ResolveInfo info : services) {
                if (info.serviceInfo != null) {
                    tabPackages.add(info.serviceInfo.packageName);
                }
            }
        }

        String packageName = null;
        if (!tabPackages.isEmpty()) {
            List<ResolveInfo> viewers = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0);
            if (viewers != null) {
                for (ResolveInfo info : viewers) {
                    if (info.activityInfo != null && tabPackages.contains(info.activityInfo.packageName)) {
                        packageName = info.activityInfo.packageName;
                        break;
                    }
                }
            }
        }

        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            intent.intent.setPackage(packageName);
            intent.launchUrl(activity, uri);
        }
    }
}
