/*
 * Tests the QR code tools under Robolectric with native graphics. GenQRCodeActivity draws a code
 * that QRCodeDecoder reads back, and saving it writes a JPEG. LiteCaptureActivity takes an image
 * picked from the album and starts ScanResultActivity when the image holds a code, or shows a
 * toast when it does not. The DecodingMedia shadow lets the scan screen get the album image's real
 * pixels. The camera path is driven by giving results straight to the scan fragment's capture
 * helper.
 */
package xin.sparkle.wechatlite.module.workbench.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.zxing.util.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.workbench.ToolTests;

/** Job 7: making, saving, reading and scanning QR codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QrCodeToolTest.DecodingMedia.class)
public class QrCodeToolTest {

    /** Robolectric's MediaStore hands out a blank bitmap; this one decodes the file as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private static Bitmap generate(GenQRCodeActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.input)).setText(text);
        activity.findViewById(R.id.gen_btn).performClick();
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_code_iv)).getDrawable();
        // No drawable means nothing was generated, as with blank input.
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void generatedCodeDecodesBackAndSaves() {
        GenQRCodeActivity activity = Robolectric.setupActivity(GenQRCodeActivity.class);
        assertNull(generate(activity, "  "));
        assertEquals("输入不能为空!", ShadowToast.getTextOfLatestToast());
        Bitmap bitmap = generate(activity, "二维码 https://example.org");
        // The decoder reads back the whole text, including its non-ASCII part and the URL.
        assertEquals("二维码 https://example.org", QRCodeDecoder.decode(bitmap));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With write permission granted, saving names the file after the bitmap's hashCode with
        // .jpg, in the app's external Pictures folder.
        activity.findViewById(R.id.save).performClick();
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), bitmap.hashCode() + ".jpg");
        assertTrue(saved.length() > 0);
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
    }

    /** Hands an album image to the scan screen; the screen it opens, or null. */
    private static Intent pickFromAlbum(Bitmap image) throws Exception {
        // The image is saved as a real PNG so that DecodingMedia can decode it.
        File file = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LiteCaptureActivity activity = Robolectric.setupActivity(LiteCaptureActivity.class);
        activity.findViewById(R.id.album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The toast count before the result lets the wait below tell a new toast from an old one.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent[] next = new Intent[1];
        // Waits for either a new toast or a started activity, and keeps the started intent in
        // next[0]. When the toast check is already true, the second part is not evaluated and
        // next[0] stays null.
        ToolTests.until(() -> ShadowToast.shownToastCount() > toasts || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void albumImageWithCodeOpensTheResultAndOneWithoutToasts() throws Exception {
        Intent result = pickFromAlbum(CodeUtils.createQRCode("hello scan", 300, Color.BLACK));
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        assertEquals("hello scan", ((TextView) screen.findViewById(R.id.content)).getText().toString());

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // An all-white image holds no code, so nothing starts and a toast is shown.
        assertNull(pickFromAlbum(blank));
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanScreenOpensAndTakesACameraResult() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeMainActivity main = Robolectric.setupActivity(QRCodeMainActivity.class);
        main.findViewById(R.id.scan_qrcode).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(LiteCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The main screen finishes once it has opened the scanner.
        assertTrue(main.isFinishing());

        LiteCaptureActivity capture = Robolectric.buildActivity(LiteCaptureActivity.class, scan).setup().get();
        LiteCaptureActivity.ScanFragment fragment = (LiteCaptureActivity.ScanFragment)
                capture.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container);
        // onResult is called directly in place of a camera frame, and an empty result only shows a
        // toast.
        fragment.getCaptureHelper().onResult("");
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        fragment.getCaptureHelper().onResult("from camera");
        // A non-empty result starts the next screen with the text under CONTENT and finishes the
        // scanner.
        assertEquals("from camera", shadowOf(capture).getNextStartedActivity().getStringExtra("CONTENT"));
        assertTrue(capture.isFinishing());
    }
}
