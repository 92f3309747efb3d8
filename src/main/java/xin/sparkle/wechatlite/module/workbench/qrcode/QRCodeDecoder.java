package xin.sparkle.wechatlite.module.workbench.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;

/**
 * 用zxing解码二维码
 */
final class QRCodeDecoder {
    static String decode(Bitmap bitmap) {
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return decodeWithHints(bitmap, hints);
    }

    private static String decodeWithHints(Bitmap bitmap, Map<DecodeHintType, ?> hints) {
        Result result = tryDecode(bitmap, hints);
        if (result != null) {
            return result.getText();
        }
        return "";
    }

    private static RGBLuminanceSource createSource(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];

        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        return new RGBLuminanceSource(width, height, pixels);
    }

    /**
     * 尝试解码
     * @param bitmap bitmap
     * @param hints 解码config
     * @return 解码结果，失败为null
     */
    private static Result tryDecode(Bitmap bitmap, Map<DecodeHintType, ?> hints) {
        Result result = null;
        QRCodeReader reader;
        RGBLuminanceSource source;
        boolean tryAgain;
        try {
            reader = new QRCodeReader();

            source = createSource(bitmap);

            tryAgain = true;
        } catch (Exception e) {
            com.king.zxing.util.LogUtils.w(e.getMessage());
            return result;
        }

        try {
            result = reader.decode(new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source)), hints);
            tryAgain = false;
        } catch (Exception e) {
            // 解码失败，换下一种方式
        }

        if (tryAgain) {
            tryAgain = true;
            try {
                result = reader.decode(new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source.invert())), hints);
                tryAgain = false;
            } catch (Exception e) {
                // 解码失败，换下一种方式
            }
        }

        if (tryAgain) {
            tryAgain = true;
            try {
                result = reader.decode(new BinaryBitmap(new com.google.zxing.common.GlobalHistogramBinarizer(source)), hints);
                tryAgain = false;
            } catch (Exception e) {
                // 解码失败，换下一种方式
            }
        }

        if (tryAgain) {
            boolean supported;
            try {
                supported = source.isRotateSupported();
            } catch (Exception e) {
                com.king.zxing.util.LogUtils.w(e.getMessage());
                return result;
            }
            if (supported) {
                try {
                    result = reader.decode(new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source.rotateCounterClockwise())), hints);
                } catch (Exception e) {
                    // 最后一种方式也失败了
                }
            }
        }

        try {
            reader.reset();
        } catch (Exception e) {
            com.king.zxing.util.LogUtils.w(e.getMessage());
        }
        return result;
    }
}
