/*
 * Result screen for a generated GIF. It shows the image, its path and its file size as text, and
 * its options menu offers deletion after confirmation, or sharing. start() launches it only for a
 * non-empty path.
 */
package xin.sparkle.wechatlite.module.workbench.gif;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import java.io.File;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.module.mine.share.ShareHelper;
import xin.sparkle.wechatlite.storage.CacheFiles;

public class GenSuccessShareActivity extends SupportBackActivity {

    /**
     * Sizes are truncated, not rounded, and MB and GB get two decimals. Examples: 500 gives
     * "500B"; 2048 gives "2KB"; 5767168 gives kbs 5632, mb 5 and fraction 100*512/1024 = 50, so
     * "5.50MB"; mb 1536 gives gb 150, so "1.50GB". The 100*mb/100 term equals mb.
     */
    static String formatSize(final long size) {
        if (size < 1024) {
            return size + "B";
        } else {
            final long kbs = size / 1024;
            if (kbs < 1024) {
                return kbs + "KB";
            }
            final long mb = kbs / 1024;
            if (mb < 1024) {
                return (100 * mb / 100) + "." + String.format("%02d", (100 * (kbs % 1024) / 1024) % 100) + "MB";
            } else {
                final long gb = 100 * mb / 1024;
                return (gb / 100) + "." + String.format("%02d", gb % 100) + "GB";
            }
        }
    }

    static void start(@NonNull final Activity activity,
                      @NonNull final String path) {
        // TextUtils.isEmpty is true for null as well, so neither null nor "" launches anything.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final Intent successIntent = new Intent(activity, GenSuccessShareActivity.class);
        successIntent.putExtra("path", path);
        activity.startActivity(successIntent);
    }

    ImageView imageView;
    TextView pathView, attrsView;
    String filePath;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_gen_gif_success);
        imageView = findViewById(R.id.img);
        pathView = findViewById(R.id.path);
        attrsView = findViewById(R.id.attrs);
        filePath = getIntent().getStringExtra("path");
        Glide.with(this)
                .load(filePath)
                .into(imageView);
        pathView.setText(filePath);
        // File.length() returns 0 for a missing file, which shows as "0B".
        String attrs = String.format("大小；%s", formatSize(new File(filePath).length()));
        attrsView.setText(attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gen_gif_success, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The dialog arguments are not used. The file is deleted and the screen closes.
     */
    private void deleteFile(final DialogInterface dialogInterface,
                            final int i) {
        CacheFiles.deleteFile(filePath);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确认要删除该图片吗？")
                        .setPositiveButton("确认", (dialogInterface, i) -> deleteFile(dialogInterface, i))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.share:
                ShareHelper.shareImage(this, filePath);
                break;
            default:
                break;
        }
        // Each handled item still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
}
