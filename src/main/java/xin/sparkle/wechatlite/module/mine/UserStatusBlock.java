/*
 * Custom LinearLayout that inflates the user status block, shows the app name with a fixed version
 * suffix, and sends a tap on the unlock entry either to login or to the VIP purchase flow. While
 * attached to a window, it subscribes to UserCenter's state stream on the main thread and
 * refreshes the VIP texts on each emission. Detaching clears the subscription, so no update
 * reaches a detached view.
 */
package xin.sparkle.wechatlite.module.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.account.LoginActivity;
import xin.sparkle.wechatlite.module.account.UserCenter;
import xin.sparkle.wechatlite.module.pay.PayLauncher;

public class UserStatusBlock extends LinearLayout {

    TextView appVersionView;
    TextView vipDescView;
    TextView unlockVipView;

    /**
     * Holds the state-stream subscription. clear() disposes it but keeps the container usable, so
     * a later reattach can add a new one.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    public UserStatusBlock(Context context) {
        // Delegates with null attributes, as when the view is built in code.
        this(context, null);
    }

    @SuppressLint("SetTextI18n")
    public UserStatusBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_user_status, this);
        appVersionView = findViewById(R.id.app_version);
        vipDescView = findViewById(R.id.vip_desc);

        appVersionView.setText(getContext().getString(R.string.app_name) + " v1.5.5");
        unlockVipView = findViewById(R.id.unlock_vip);
        unlockVipView.setOnClickListener(this::onUnlockVipClick);
    }

    private void onUnlockVipClick(View view) {
        // Without stored user info the tap opens login; otherwise it opens the unlock-VIP flow.
        if (!UserCenter.getInstance().hasUserInfo()) {
            Intent intent = LoginActivity.createIntent(getContext());
            getContext().startActivity(intent);
        } else {
            PayLauncher.showUnlockVip(getContext());
        }
    }

    private static void onError(Throwable throwable) {
        Log.e("getUserInfoObservable", throwable.getMessage(), throwable);
    }

    private void updateVipStatus(UserCenter.UserInfo2 userInfo) {
        // The state is read from UserCenter rather than from the emitted userInfo. isVip is true
        // exactly when isEnabled() returns false.
        boolean isVip = !UserCenter.getInstance().isEnabled();
        boolean hasLoggedIn = UserCenter.getInstance().hasUserInfo();

        vipDescView.setText(isVip ? R.string.txt_vip_desc : R.string.txt_not_vip_desc);
        // A logged-in VIP keeps whatever text the unlock view already has.
        if (!hasLoggedIn) {
            unlockVipView.setText(R.string.to_login);
        } else if (!isVip) {
            unlockVipView.setText(R.string.to_unlock);
        }
        // The unlock entry ends up hidden whatever its text.
        unlockVipView.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // observeOn the main thread because the handler writes to TextViews.
        Disposable subscription = UserCenter.getInstance().stateStream().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateVipStatus, UserStatusBlock::onError);

        disposables.add(subscription);
    }

    @Override
    protected void onDetachedFromWindow() {
        disposables.clear();
        super.onDetachedFromWindow();
    }
}
