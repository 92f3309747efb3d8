/*
 * Compound view that pairs a code input with a send-code label, which turns into a 60-second
 * countdown. Tapping the label starts the countdown and only then calls the outside listener, so
 * the owner can call reset() if sending is refused or fails. The countdown is an Rx interval held
 * in a CompositeDisposable. reset disposes it and restores the idle label, and showIdleState does
 * the same when the countdown completes. When the input gains or loses focus, the soft keyboard is
 * shown or hidden and the underline colour changes.
 */
package xin.sparkle.wechatlite.module.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import xin.sparkle.wechatlite.R;

public class ObtainValidateCodeView extends FrameLayout {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private TextView codeTextView;
    private EditText codeInput;
    private InputMethodManager inputMethodManager;
    private View bottomLine;
    /**
     * Length of the countdown in seconds; reset puts it back to 60.
     */
    private int countdownSeconds = 60;
    OnClickListener clickListener;

    public ObtainValidateCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void onViewClick(View v) {
        startCountdown();
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            bottomLine.setBackgroundResource(R.color.colorPrimary);
        } else {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            bottomLine.setBackgroundResource(R.color.color_e2e2e2);
        }
    }

    private void onCountdownTick(Long secondsLeft) {
        setCountdownState(true, secondsLeft);
    }

    private static void ignoreError(Throwable ignore) {
    }

    /**
     * Returning true consumes the touch, so the EditText's own touch handling does not run;
     * focusInput is used in its place.
     */
    private boolean onTouchInput(View v, MotionEvent event) {
        focusInput();
        return true;
    }

    /**
     * Turns tick counts into seconds left: tick 0 gives 60 and tick 60 gives 0.
     */
    private Long remainingSeconds(Long elapsed) {
        return countdownSeconds - elapsed;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        inflate(getContext(), R.layout.account_layout_obtain_code_view, this);
        codeTextView = findViewById(R.id.validate_code_tv);
        codeInput = findViewById(R.id.code_input);
        bottomLine = findViewById(R.id.line_bottom);
        codeTextView.setOnClickListener(this::onViewClick);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        codeInput.setOnFocusChangeListener(this::onFocusChanged);
        codeInput.setOnTouchListener(this::onTouchInput);
    }

    private void showIdleState() {
        setCountdownState(false, 0L);
    }

    /**
     * Any exception is swallowed, so a failure here never reaches the caller.
     */
    public void focusInput() {
        try {
            codeInput.setEnabled(true);
            codeInput.setFocusable(true);
            codeInput.requestFocus();
            codeInput.requestFocusFromTouch();
            inputMethodManager.showSoftInput(codeInput, 0);
        } catch (Exception ignore) {
        }
    }

    @SuppressLint("SetTextI18n")
    public void setCountdownState(boolean isCountdown, Long countdown) {
        // While counting, the label shows the seconds left with a retry suffix and cannot be
        // clicked; when idle it shows the send text again and is clickable.
        if (isCountdown) {
            codeTextView.setText(" " + countdown + "S后重试");
            codeTextView.setEnabled(false);
        } else {
            codeTextView.setText(getResources().getString(R.string.my_send_validate_code));
            codeTextView.setEnabled(true);
        }
    }

    public void reset() {
        disposables.clear();
        countdownSeconds = 60;
        setCountdownState(false, 0L);
    }

    public void startCountdown() {
        // reset first disposes any running countdown, so repeated taps never stack timers.
        reset();
        // interval(0, 1s) fires at once, and take(61) keeps ticks 0 to 60, shown as 60 down to 0.
        // Completion then restores the idle label through showIdleState. Errors are ignored, so
        // the label stays as last set. observeOn moves the updates off the interval's scheduler
        // and onto the main thread.
        disposables.add(
            Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(1 + countdownSeconds)
                .map(this::remainingSeconds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountdownTick,
                    ObtainValidateCodeView::ignoreError,
                    this::showIdleState));
    }

    public EditText getCodeInput() {
        return codeInput;
    }

    /**
     * Trimmed so stray spaces do not break the code lookup in codeMap.
     */
    public String getText() {
        return codeInput.getText().toString().trim();
    }

    public void setInputType(int inputType) {
        codeInput.setInputType(inputType);
    }

    public void setObtainCodeListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
