package xin.sparkle.wechatlite.module.workbench.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import xin.sparkle.wechatlite.R;

/**
 * 二维码主界面
 */
public class QRCodeMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_main);

        findViewById(R.id.scan_qrcode).setOnClickListener(this::onScanClick);
        findViewById(R.id.gen_qrcode).setOnClickListener(this::openGenerator);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                Toast.makeText(this, "你拒绝了权限申请，无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 生成二维码
     *
     * @param view 生成二维码按钮
     */
    private void openGenerator(View view) {
        startActivity(new Intent(this, GenQRCodeActivity.class));
        finish();
    }

    /**
     * 扫描按钮点击
     *
     * @param view 扫描按钮
     */
    private void onScanClick(View view) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 还没有获取相机权限
            String[] perms = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(this, perms, 1);
        } else {
            // 已经获取相机扫描权限了
            startScan();
        }
    }

    /**
     * 打开相机开始扫码
     */
    private void startScan() {
        startActivityForResult(new Intent(this, LiteCaptureActivity.class), 1);
        finish();
    }
}
