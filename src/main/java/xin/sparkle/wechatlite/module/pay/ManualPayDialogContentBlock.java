/*
 * Activity that lets the user type an activation code, look it up through AccountService on a
 * background thread, and store the resulting user in UserCenter. The activate button runs
 * activate(), which checks the input, cancels any earlier lookup and subscribes. onActivateResult
 * then shows the outcome and closes the screen only when the code is valid and unexpired. The buy
 * button hands off to PayLauncher, and cancel just finishes. The shared disposables container ties
 * the lookup to the activity's lifetime.
 */
package xin.sparkle.wechatlite.module.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.functions.Consumer;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.util.ListUtils;
import xin.sparkle.wechatlite.module.account.AccountService;
import xin.sparkle.wechatlite.module.account.UserCenter;
import xin.sparkle.wechatlite.module.account.UserInfo;

public class ManualPayDialogContentBlock extends AppCompatActivity {

    /**
     * Holds at most the current lookup. It is cleared before each new lookup and again in
     * onDestroy, so no result arrives after the activity is gone.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    EditText activationInput;

    private void onActivateClicked(View v) {
        activate();
    }

    private void onActivateError(Throwable e) {
        showToast("激活操作失败！");
    }

    private void onActivateResult(AccountService.BaseQueryResult<UserInfo> result) {
        // Only the first result is used. A null or empty result leaves userInfo null, and that
        // null is still stored in UserCenter before the checks below.
        UserInfo userInfo = null;
        if (result != null && !ListUtils.isEmpty(result.results)) {
            userInfo = result.results.get(0);
        }
        UserCenter.getInstance().setUserInfo(userInfo);
        if (userInfo == null) {
            showToast("激活码无效！");
        } else if (userInfo.isExpired()) {
            showToast("激活码已到期，请重新购买！");
        } else {
            showToast("激活成功！");
            finish();
        }
    }

    private void onBuyClicked(View v) {
        PayLauncher.launch(this);
    }

    private void onCancelClicked(View v) {
        finish();
    }

    private void activate() {
        // Rejects null, empty and whitespace-only input, so "   " shows the empty-code toast and
        // sends no request.
        if (activationInput.getText() == null || TextUtils.isEmpty(activationInput.getText().toString()) || TextUtils.isEmpty(activationInput.getText().toString().trim())) {
            showToast("激活码不能为空!");
            return;
        }
        String activate = activationInput.getText().toString();
        disposables.clear();
        // The code is trimmed before the query, so " AB12 " is looked up as "AB12". Results are
        // delivered on the main thread because the handlers show toasts and may finish the
        // activity.
        io.reactivex.disposables.Disposable disposable = AccountService.getInstance().queryUser(activate.trim())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<AccountService.BaseQueryResult<UserInfo>>) result -> onActivateResult(result),
                        (Consumer<Throwable>) e -> onActivateError(e));
        disposables.add(disposable);
    }

    void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                .show();
    }

    protected void initViews() {
        setContentView(R.layout.layout_pay_alert_dialog);
        activationInput = findViewById(R.id.activate_input);

        findViewById(R.id.cancel).setOnClickListener(v -> onCancelClicked(v));
        findViewById(R.id.buy_activate).setOnClickListener(v -> onBuyClicked(v));
        findViewById(R.id.activate).setOnClickListener(v -> onActivateClicked(v));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
