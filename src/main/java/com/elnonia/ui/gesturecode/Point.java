package com.elnonia.ui.gesturecode;

/**
 * @ClassName Point
 * @Description 手势密码中的一个点：圆心坐标和它在 3x3 排列中的序号
 */
public class Point {

    public float x;
    public float y;
    /**
     * 0..8 row by row; set by the view that lays the points out. These numbers make up the
     * password string.
     */
    public int index;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * True when (px, py) lies inside the circle of radius r around this point.
     */
    public boolean contains(float px, float py, float r) {
        float dx = px - x;
        float dy = py - y;
        return dx * dx + dy * dy <= r * r;
    }
}
