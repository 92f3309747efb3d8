package xin.sparkle.wechatlite.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import xin.sparkle.wechatlite.app.AppContext;

public final class DensityUtil2 {

    public static int dp2px(float dp) {
        return (int) (dp * AppContext.get().getResources().getDisplayMetrics().density + 0.5f);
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
                    filled &= !TextUtils.isEmpty(input.getText());
                }
                button.setEnabled(filled);
            }
        };
        for (TextView input : inputs) {
            input.addTextChangedListener(watcher);
        }
        watcher.afterTextChanged(null);
    }
}
