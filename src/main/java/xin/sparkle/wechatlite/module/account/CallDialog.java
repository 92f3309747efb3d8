/*
 * A bottom-styled dialog that shows the custom call layout at full width and closes on an outside
 * touch or a tap on the cancel view.
 */
package xin.sparkle.wechatlite.module.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import xin.sparkle.wechatlite.R;

public class CallDialog extends Dialog {
    public CallDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_call);

        // Stretches the window to the full screen width, while the height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //click outside dismiss
        setCanceledOnTouchOutside(true);

        View cancelView = findViewById(R.id.cancel);
        // The cancel handler is attached only when the layout contains that id.
        if (cancelView != null) {
            cancelView.setOnClickListener(this::onCancelClick);
        }
    }
}
