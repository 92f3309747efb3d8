package xin.sparkle.wechatlite.util;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public final class AppListLoader {

    /**
     * System apps when system is true, otherwise the user's own; on the main thread.
     */
    public static Observable<List<ApplicationInfo>> load(boolean system) {
        return DensityUtil.getInstalledApps(0).map(apps -> {
            List<ApplicationInfo> result = new ArrayList<>();
            for (ApplicationInfo app : apps) {
                if (((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) == system) {
                    result.add(app);
                }
            }
            return result;
        });
    }
}
