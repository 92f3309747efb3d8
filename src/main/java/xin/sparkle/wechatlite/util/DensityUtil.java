/*
 * Small helpers: pixel sizes from the display metrics, a Wi-Fi check, an RxJava load of the
 * installed apps, and a watcher that enables a button only while its inputs hold text.
 */
package xin.sparkle.wechatlite.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import xin.sparkle.wechatlite.app.AppContext;

public final class DensityUtil {

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 + 0.5, giving 28 px.
        return (int) (dp * AppContext.get().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return AppContext.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service and no active network both count as not Wi-Fi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Installed apps, read on io and delivered on the main thread.
     */
    public static Observable<List<ApplicationInfo>> getInstalledApps(int flags) {
        // The package query runs on the io scheduler once subscribed, and its results arrive on
        // the main thread, so subscribers may touch views.
        return Observable.fromCallable(() -> AppContext.get().getPackageManager().getInstalledApplications(flags))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The button is enabled only while every input holds text.
     */
    public static void bindInputs(TextView button, TextView... inputs) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean filled = true;
                for (TextView input : inputs) {
                    // Re-checks every input, not just the one that changed, since one watcher
                    // serves them all.
                    filled &= !TextUtils.isEmpty(input.getText());
                }
                button.setEnabled(filled);
            }
        };
        for (TextView input : inputs) {
            input.addTextChangedListener(watcher);
        }
        // Runs the check once now so the button starts in the right state; the Editable is unused,
        // so null is fine, and with no inputs the button ends up enabled.
        watcher.afterTextChanged(null);
    }
}
