/*
 * Lets the user pick a GIF from the device's images, grouped by folder. It hands the GIF's path,
 * plus the operation type from the launching intent, to GifHomeActivity. Folders are scanned on an
 * io thread once storage read permission is granted, and delivered on the main thread. The folder
 * list is shared by the folder dialog and the grid, and showFolder switches both to the chosen
 * index. The subscription is kept in a CompositeDisposable and disposed in onDestroy, so a scan
 * finishing late does not reach a destroyed screen.
 */
package xin.sparkle.wechatlite.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.emoticon.MediaImageLoader;
import xin.sparkle.wechatlite.module.emoticon.adapter.FolderAdapter;
import xin.sparkle.wechatlite.module.emoticon.adapter.ImageAdapter;
import xin.sparkle.wechatlite.module.emoticon.model.ImageFolder;
import xin.sparkle.wechatlite.module.emoticon.model.ImageItem;
import xin.sparkle.wechatlite.module.workbench.gif.GifHomeActivity;
import xin.sparkle.wechatlite.util.ToastUtils;

/**
 * 选择GIF：按文件夹显示设备上的图片，选中GIF后按 type 交给 GifHomeActivity.start。
 */
public class PictureGridActivity extends SupportBackActivity {

    /**
     * @param type 1 反转 2 提取帧 3 调整速度
     */
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, PictureGridActivity.class);
        // The type extra is read back unchanged in choose and forwarded to GifHomeActivity; 0 is
        // used if it is missing.
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    final ImageAdapter imageAdapter = new ImageAdapter();
    final FolderAdapter folderAdapter = new FolderAdapter();
    /**
     * Starts empty and is replaced by the scan result in showFolders.
     */
    List<ImageFolder> folders = new ArrayList<>();
    TextView folderView;
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_grid);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Four columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setItemClickListener((view, item) -> choose(item));
        folderView = findViewById(R.id.folder);
        folderView.setOnClickListener(view -> new AlertDialog.Builder(this)
                .setAdapter(folderAdapter, (dialog, which) -> showFolder(which))
                .show());
        // Loads right away if storage reading is already allowed. Otherwise it asks, and loading
        // continues in onRequestPermissionsResult under request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as denied and closes
        // the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            ToastUtils.show("没有读取图片的权限");
            finish();
        }
    }

    private void loadFolders() {
        // A scan error only shows a toast with the exception text.
        disposables.add(MediaImageLoader.getInstance().scanFolders(this, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFolders, e -> ToastUtils.show(e.toString())));
    }

    private void showFolders(List<ImageFolder> folders) {
        this.folders = folders;
        // With no folders, the grid and the label stay empty; otherwise the first folder in scan
        // order is shown.
        if (!folders.isEmpty()) {
            showFolder(0);
        }
    }

    private void showFolder(int index) {
        // The folder adapter receives the selected index along with the list; the label and grid
        // then switch to that folder.
        folderAdapter.setFolders(folders, index);
        folderView.setText(folders.get(index).name);
        imageAdapter.setItems(folders.get(index).images);
    }

    private void choose(ImageItem item) {
        // Only items whose MIME type is exactly image/gif are accepted. Other items keep the
        // screen open and show a hint.
        if ("image/gif".equals(item.mimeType)) {
            GifHomeActivity.start(this, getIntent().getIntExtra("type", 0), item.path);
            finish();
        } else {
            ToastUtils.show("请选择GIF图片");
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing before super keeps pending scan callbacks from reaching the views after
        // destroy.
        disposables.dispose();
        super.onDestroy();
    }
}
