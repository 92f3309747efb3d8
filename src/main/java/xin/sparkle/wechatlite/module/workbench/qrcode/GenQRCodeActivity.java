package xin.sparkle.wechatlite.module.workbench.qrcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import xin.sparkle.wechatlite.R;

/**
 * 生成二维码Activity
 */
public class GenQRCodeActivity extends AppCompatActivity {
    EditText inputText;

    View generateButton;

    ImageView qrImageView;

    View saveButton;

    Bitmap qrBitmap;

    static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_gen_qrcode);

        inputText = findViewById(R.id.input);
        generateButton = findViewById(R.id.gen_btn);
        qrImageView = findViewById(R.id.qr_code_iv);
        saveButton = findViewById(R.id.save);

        generateButton.setOnClickListener(this::onGenerateClick);
        saveButton.setOnClickListener(this::onSaveClick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (1 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else {
                Toast.makeText(this, "储存权限打开后才能保存图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onSaveClick(View view) {
        if (qrBitmap == null) {
            Toast.makeText(this, "请先生成二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasStoragePermission()) {
            // 存储权限没打开
            ActivityCompat.requestPermissions(this,
                    storagePermissions, 1);
        } else {
            saveImage();
        }
    }

    private void onGenerateClick(View view) {
        if (inputText.getText() == null ||
                TextUtils.isEmpty(inputText.getText().toString().trim())) {
            Toast.makeText(this, "输入不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        qrBitmap = com.king.zxing.util.CodeUtils.createQRCode(inputText.getText().toString().trim(), 400, -16777216);
        qrImageView.setImageBitmap(qrBitmap);
    }

    /**
     * 保存图片
     */
    void saveImage() {
        ImageSaver.saveBitmap(this, qrBitmap, qrBitmap.hashCode() + "");
    }

    /**
     * 是否有存储权限
     *
     * @return true有权限
     */
    boolean hasStoragePermission() {
        return androidx.core.content.PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
