package xin.sparkle.wechatlite.module.workbench.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import xin.sparkle.wechatlite.R;

/**
 * 扫描结果
 */
public class ScanResultActivity extends AppCompatActivity {

    public static void launch(Activity activity, String result) {
        if (activity == null || TextUtils.isEmpty(result) || TextUtils.isEmpty(result.trim())) {
            return;
        }

        Intent intent = new Intent(activity, ScanResultActivity.class);
        intent.putExtra("CONTENT", result);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_scan_result);
        ((TextView) findViewById(R.id.content))
                .setText(getIntent().getStringExtra("CONTENT"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
