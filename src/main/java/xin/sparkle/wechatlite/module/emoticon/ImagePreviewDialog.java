/*
 * Shows one image full-screen in a black, title-less dialog by handing its path to ImageLoader.
 * Tapping the preview layout, pressing back or touching outside dismisses it.
 */
package xin.sparkle.wechatlite.module.emoticon;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.image.ImageLoader;

public class ImagePreviewDialog extends Dialog {

    String imagePath;

    private ImagePreviewDialog(Context context, String pathUrl) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.imagePath = pathUrl;
    }


    /**
     * The constructor is private, so this is the only way to build the dialog; it turns on cancel
     * by back press and by outside touch.
     */
    public static Dialog create(Context context, String pathUrl) {
        Dialog dialog = new ImagePreviewDialog(context, pathUrl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_image_preview);

        loadImage();
    }

    /**
     * The view lookups only work after setContentView, so this runs from onCreate and not earlier.
     */
    void loadImage() {
        ImageView imageView = findViewById(R.id.image);
        ImageLoader.getInstance().load(getContext(), imagePath, imageView);
        findViewById(R.id.preview_layout).setOnClickListener(view -> onPreviewClick(view));
    }

    private void onPreviewClick(View v) {
        dismiss();
    }

}
