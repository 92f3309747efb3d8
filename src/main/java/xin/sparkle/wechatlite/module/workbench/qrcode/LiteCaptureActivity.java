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

import com.king.zxing.CaptureHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;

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
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_zxing_container, scanFragment)
                .commit();

        // 返回按钮点击事件
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        // 打开相册
        findViewById(R.id.album).setOnClickListener(this::openAlbum);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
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
                    io.reactivex.disposables.Disposable decode = Observable.just(bitmap)
                            .map((Function<Bitmap, String>) QRCodeDecoder::decode)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            // 结束后回收bitmap
                            .doFinally(() ->
                                    recycleBitmap(bitmap))
                            .subscribe(
                                    // 拿到解码结果，跳转到二维码结果页面
                                    (Consumer<String>) this::onScanResult,
                                    Functions.emptyConsumer()
                            );
                    disposables.add(decode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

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

    public static class ScanFragment extends com.king.zxing.CaptureFragment {

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            CaptureHelper decoder = getCaptureHelper();
            if (decoder == null) {
                return;
            }
            decoder.setOnCaptureCallback(this::onResultDecoded);
        }

        private boolean onResultDecoded(String result) {
            Activity activity = getActivity();
            if (activity == null) return false;
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(activity,"未识别到二维码", Toast.LENGTH_SHORT).show();
            } else {
                ScanResultActivity.launch(activity, result);
                activity.finish();
            }
            return false;
        }

    }
}
