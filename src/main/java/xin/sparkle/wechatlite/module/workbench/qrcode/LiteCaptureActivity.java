package xin.sparkle.wechatlite.module.workbench.qrcode;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.king.zxing.d;

import io.reactivex.c.g;
import io.reactivex.c.h;
import io.reactivex.internal.functions.Functions;
import io.reactivex.q;

import xin.sparkle.wechatlite.R;

/**
 * 二维码扫描activity
 */
public class LiteCaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.activity_lite_capture);

        // 获取扫描二维码的fragment
        ScanFragment scanFragment = new ScanFragment();

        // 添加到容器布局
        m().a()
                .a(R.id.fl_zxing_container, scanFragment)
                .c();

        // 返回按钮点击事件
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        // 打开相册
        findViewById(R.id.album).setOnClickListener(this::openAlbum);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.a();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                Uri uri = data.getData();
                ContentResolver resolver = getContentResolver();
                try {
                    // 获取到图片的bitmap对象
                    Bitmap bitmap = MediaStore
                            .Images
                            .Media
                            .getBitmap(resolver, uri);

                    // 解码
                    io.reactivex.disposables.b decode = q.a(bitmap)
                            .b((h<Bitmap, String>) QRCodeDecoder::decode)
                            .b(io.reactivex.f.a.b())
                            .a(io.reactivex.a.b.a.a())
                            // 结束后回收bitmap
                            .b(() ->
                                    recycleBitmap(bitmap))
                            .a(
                                    // 拿到解码结果，跳转到二维码结果页面
                                    (g<String>) this::onScanResult,
                                    Functions.b()
                            );
                    disposables.a(decode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();

    private static void recycleBitmap(Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void openAlbum(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 1);

    }

    private void onScanResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            ScanResultActivity.launch(this, result);
        } else {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    public static class ScanFragment extends com.king.zxing.c {

        @Override
        public void a(View view, Bundle savedInstanceState) {
            super.a(view, savedInstanceState);

            d decoder = ar();
            if (decoder == null) {
                return;
            }
            decoder.a(this::onResultDecoded);
        }

        private boolean onResultDecoded(String result) {
            Activity activity = r();
            if (activity == null) return false;
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(activity,"", Toast.LENGTH_SHORT).show();
            } else {
                ScanResultActivity.launch(activity, result);
                activity.finish();
            }
            return false;
        }

    }
}
