/*
 * Payment-method chooser shown as an activity: the ali_pay button opens the activation-code
 * screen, and cancel closes the chooser.
 */
package xin.sparkle.wechatlite.module.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import xin.sparkle.wechatlite.R;

public class ManualPrePayVipDialog extends AppCompatActivity {

    private void onAliPayClicked(View v) {
        // Calling finish() after starting the next screen removes this chooser from the back
        // stack, so backing out of activation skips it.
        startActivity(new Intent(ManualPrePayVipDialog.this, ManualPayDialogContentBlock.class));

        finish();
    }

    private void onCancelClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pre_pay_alert_dialog);

        findViewById(R.id.cancel).setOnClickListener(v -> onCancelClicked(v));
        findViewById(R.id.ali_pay).setOnClickListener(v -> onAliPayClicked(v));

    }

}
