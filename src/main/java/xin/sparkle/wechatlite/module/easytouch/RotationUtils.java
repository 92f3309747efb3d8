/*
 * Example: 100 gives (145 % 360) / 90 = 1, and 350 gives 0.
 */
package xin.sparkle.wechatlite.module.easytouch;

public final class RotationUtils {
    /**
     * 将角度按最接近的90度倍数转换为索引（0~3）。如：-45也对应索引0
     */
    public static int toRotationIndex(int rotation) {
        return (((rotation + 45) % 360)) / 90;
    }
}
