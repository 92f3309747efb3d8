/*
 * Wraps an EditText, a bottom line and a delete button into one input row. A text watcher shows
 * the delete button only while the field holds text, and clicking the button clears the field.
 * Focus changes show or hide the soft keyboard and switch the line between colorPrimary and
 * color_e2e2e2. Both constructors reach init(), which must run before any setter because the
 * setters use the views it looks up.
 */
package xin.sparkle.wechatlite.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xin.sparkle.wechatlite.R;

public class EditTextWithDelete extends LinearLayout {
    View bottomLine;
    EditText phoneInput;
    ImageView deleteButton;

    /**
     * Fetched once in init() and used by the focus listener to show and hide the keyboard.
     */
    InputMethodManager inputMethodManager;

    public EditTextWithDelete(Context context) {
        // the delegated constructor already calls init()
        this(context,null);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * 删除按钮的点击事件
     */
    private void onDeleteClick(View view) {
        phoneInput.setText("");
        deleteButton.setVisibility(INVISIBLE);
    }

    /**
     * 焦点变化时显示或隐藏软键盘，并切换底部线条颜色
     */
    private void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden. The else branch
            // does that with this layout's window token when focus leaves.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            bottomLine.setBackgroundResource(R.color.colorPrimary);
        } else {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            bottomLine.setBackgroundResource(R.color.color_e2e2e2);
        }
    }

    /**
     * 手机号输入框的触摸事件
     */
    private boolean onPhoneInputTouch(View view, MotionEvent motionEvent) {
        phoneInput.setEnabled(true);
        phoneInput.setFocusable(true);
        phoneInput.requestFocus();
        phoneInput.requestFocusFromTouch();
        // Returning false leaves the touch to the EditText's own handling, so cursor placement
        // still works after the focus request.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init(){
        setGravity(Gravity.CENTER_VERTICAL);

        inflate(getContext(), R.layout.account_layout_input_with_delete, this);

        phoneInput = findViewById(R.id.movie_view_phone_input);
        bottomLine = findViewById(R.id.movie_line_bottom_view);
        deleteButton = findViewById(R.id.movie_imageview_edit);

        // Starts hidden; only the text watcher below, on seeing non-empty text, makes it visible.
        deleteButton.setVisibility(INVISIBLE);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        deleteButton.setOnClickListener(this::onDeleteClick);

        // 文本变化的监听
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                deleteButton.setImageResource(R.drawable.delete);
                // Runs on every edit, so deleting the last character hides the button and typing
                // one shows it again.
                if (TextUtils.isEmpty(charSequence)) {
                    deleteButton.setVisibility(INVISIBLE);
                } else {
                    deleteButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 手机号码输入框的触摸事件
        phoneInput.setOnTouchListener(this::onPhoneInputTouch);

        // 输入框焦点变化的事件
        phoneInput.setOnFocusChangeListener(this::onFocusChange);
    }

    /**
     * 获取输入框
     */
    public TextView getEditPhoneInput() {
        return phoneInput;
    }

    /**
     * 获取输入框的内容
     */
    public String getTextContent() {
        // Returns a trimmed copy, so an input of "  138 " gives "138".
        return phoneInput.getText().toString().trim();
    }

    /**
     * 设置编辑框的提示语
     */
    public void setEditTextViewHint(String str) {
        phoneInput.setHint(str);
    }

    /**
     * 设置编辑框的输入类型
     */
    public void setEditTextViewInputtype(int type) {
        phoneInput.setInputType(type);
    }

    /**
     * 设置最大输入字符
     */
    public void setEditTextViewMaxLength(int length) {
        // setFilters replaces the whole filter list, so this single LengthFilter drops any filters
        // set earlier.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);

        phoneInput.setFilters(filterArray);
    }

    /**
     * 设置输入框底部线条的颜色
     */
    public void setLineColor(boolean isHit) {
        // Uses color_f34d41 when true, otherwise color_e2e2e2. A later focus change overwrites
        // either color with colorPrimary or color_e2e2e2.
        if (isHit) {
            bottomLine.setBackgroundResource(R.color.color_f34d41);
        } else {
            bottomLine.setBackgroundResource(R.color.color_e2e2e2);
        }
    }
}
