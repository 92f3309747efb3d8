/*
 * E-mail code login screen. Requesting a code checks the address format, makes a code with
 * ValidateUtils.randomCode(4), stores in codeMap the address it was made for, and mails it through
 * MailService. Login looks up the typed code in codeMap and goes ahead only when it maps to the
 * exact address now in the input. It then fetches or creates the account through AccountService,
 * stores it in UserCenter and finishes, opening the pay screen first when the launch intent asked
 * for it. Every request is held in one CompositeDisposable, which is disposed with the activity.
 */
package xin.sparkle.wechatlite.module.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.api.MailService;
import xin.sparkle.wechatlite.common.LoadingDialog;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.common.view.EditTextWithDelete;
import xin.sparkle.wechatlite.module.pay.PayActivity;
import xin.sparkle.wechatlite.util.DensityUtil;
import xin.sparkle.wechatlite.util.ToastUtils;
import xin.sparkle.wechatlite.util.ValidateUtils;

public class LoginActivity extends SupportBackActivity {
    CompositeDisposable disposables = new CompositeDisposable();
    // Maps each sent validation code to the e-mail it was sent to
    Map<String, String> codeMap = new ArrayMap<>();
    LoadingDialog loadingDialog;
    String directPage;
    private EditTextWithDelete phoneInput;
    private TextView loginButton;
    private ObtainValidateCodeView codeView;
    private TextView questionView;

    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    /**
     * A null directPage means no follow-up screen; navigateToPay acts only on PayActivity's simple
     * name.
     */
    public static Intent createIntent(Context context, String directPage) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("direct_page", directPage);
        return intent;
    }

    private void onLoginClick(View v) {
        String currentCode = codeView.getText();
        String loginEmail = codeMap.get(currentCode);
        String email = phoneInput.getTextContent().trim();
        if (!TextUtils.equals(loginEmail, email)) {
            ToastUtils.show("验证码不正确!");
            return;
        }
        loadingDialog.showLoading(getString(R.string.txt_loging));
        // The request runs on the IO scheduler and its result comes back on the main thread.
        // doFinally hides the loading dialog after success, after an error, and on disposal.
        disposables.add(AccountService.getInstance().getUserInfoOrCreate(loginEmail)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(LoginActivity.this::dismissLoading)
            .subscribe(this::onLoginSuccess, LoginActivity::onLoginFailed));
    }

    private void onCodeSent(String s) {
        codeView.focusInput();
        ToastUtils.show("验证码发送成功，请查收！");
    }

    private void onCodeSendFailed(Throwable e) {
        ToastUtils.show("发送失败，请检查网络和邮箱格式");
        Log.e("error", e.getMessage());
        // Stops the countdown that the click already started, so the user can ask for a new code
        // at once.
        codeView.reset();
    }

    private void onLoginSuccess(UserInfo userInfo) {
        UserCenter.getInstance().setUserInfo(userInfo);
        navigateToPay();
        finish();
    }

    private void onObtainCodeClick(View v) {
        sendValidateCode();
    }

    /**
     * Static because it uses no activity state; it clears any stored user before showing the
     * error.
     */
    private static void onLoginFailed(Throwable e) {
        UserCenter.getInstance().setUserInfo(null);
        ToastUtils.show("登录失败！" + e.getMessage());
    }

    private void onQuestionClick(View v) {
        new CallDialog(this).show();
    }

    private void sendValidateCode() {
        String email = phoneInput.getTextContent();
        if (!ValidateUtils.isEmail(email)) {
            ToastUtils.show("邮箱格式不对");
            // The countdown began in ObtainValidateCodeView before this listener ran, so an
            // invalid address resets it.
            codeView.reset();
            return;
        }
        // clear() disposes every held request, including a previous send and any login still in
        // flight, while leaving the container usable; dispose() is called only in onDestroy.
        disposables.clear();
        String codeSend = ValidateUtils.randomCode(4);
        // Earlier codes stay in the map, so any code made while this screen is open still logs in,
        // each for its own address.
        codeMap.put(codeSend, email);
        disposables.add(
            MailService
                .sendCode(email, codeSend)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCodeSent, this::onCodeSendFailed)
        );
    }

    private void navigateToPay() {
        if (TextUtils.equals(directPage, PayActivity.class.getSimpleName())) {
            startActivity(new Intent(this, PayActivity.class));
        }
    }

    private void dismissLoading() {
        loadingDialog.hideLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        directPage = getIntent().getStringExtra("direct_page");
        phoneInput = findViewById(R.id.phone_editView);
        loadingDialog = new LoadingDialog(this);
        phoneInput.setEditTextViewHint(getResources().getString(R.string.my_please_input_email));
        phoneInput.setEditTextViewMaxLength(30);
        phoneInput.setEditTextViewInputtype(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        codeView = findViewById(R.id.status_view);
        questionView = findViewById(R.id.tv_question);
        questionView.setOnClickListener(this::onQuestionClick);
        loginButton = findViewById(R.id.login_button);
        codeView.setObtainCodeListener(this::onObtainCodeClick);
        DensityUtil.bindInputs(loginButton, phoneInput.getEditPhoneInput(), codeView.getCodeInput());
        loginButton.setOnClickListener(this::onLoginClick);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending send and login requests, so their callbacks do not reach a destroyed
        // activity.
        disposables.dispose();
        super.onDestroy();
    }
}
