/*
 * Plane geometry on float screen coordinates: distances, direction angles in radians, conversion
 * to degrees, and moving a point along a direction.
 */
package xin.sparkle.wechatlite.module.easytouch;

import android.graphics.Point;

/**
 * 点操作工具类
 */
public class GeometryUtils {

    /**
     * 将弧度值转换为角度值，并偏移180°后取0~359
     */
    public static int toDegrees(float radian) {
        double rotateDegree = Math.round(radian / Math.PI * 180);
        // Example: PI/2 rounds to 90 and maps to 270, while PI and -PI both map to 0.
        return (((int)rotateDegree) + 180) % 360;
    }

    /**
     * 获得Start点到End点的距离。
     */
    public static int distanceBetween(float startX, float startY, float endX, float endY) {
        float distanceX = startX - endX;
        float distanceY = startY - endY;
        // Example: (0,0) to (3,4) gives 5, and any fraction is truncated toward zero.
        return (int)Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    /**
     * 将point设为从(emitX, emitY)出发，沿指向(endX, endY)的方向移动distance后的位置。
     */
    public static void movePointByAngle(Point point, float emitX, float emitY,
                                        float endX, float endY, int distance) {
        double radian = angleBetween(emitX, emitY, endX, endY);
        // Example: from (100,100) toward (100,200) by 50 gives angle PI/2 and point (100,150).
        point.x = (int)(emitX + distance * Math.cos(radian));
        point.y = (int)(emitY + distance * Math.sin(radian));
    }

    /**
     * 获得起始点到终点的连线与X轴正方向之间的弧度值，终点的Y小于起点时为负值
     */
    public static float angleBetween(float startX, float startY, float endX, float endY) {
        float vx = endX - startX;
        float vy = endY - startY;
        float distance = (float)Math.sqrt(vx * vx + vy * vy);
        // acos gives 0 to PI and the sign picks the half-plane, so (0,0) to (0,-10) yields -PI/2.
        // Equal points give 0/0, hence NaN.
        return (float)Math.acos(vx / distance) * ((endY < startY) ? -1 : 1);
    }
}
