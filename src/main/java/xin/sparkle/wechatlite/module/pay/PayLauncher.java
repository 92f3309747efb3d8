package xin.sparkle.wechatlite.module.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

/**
 * Opens the payment page (setting "pay_page_url") by intent, or the unlock dialog. Nothing here
 * confirms a payment.
 */
public class PayLauncher {

    public static void launch(Activity activity) {
        String url = MagicSettings.getString("pay_page_url");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.isEmpty(url) ? "https://www.alipay.com/" : url)));
    }

    public static void openAlipayDonation(Activity activity) {
        launch(activity);
    }

    public static void showUnlockVip(Context context) {
        context.startActivity(new Intent(context, ManualPrePayVipDialog.class));
    }
}
