/*
 * Base for every item placed by ResultsView, holding its frame, a click tag and hooks for touch
 * and drawable callbacks that subclasses may override. The view sets the frame through setBounds
 * after measuring and then calls drawItem. drawItem paints the spacing strips to the right of and
 * above the frame in the item's colours, then drawContent paints the item itself.
 */
package com.melnofen.akebifree.views.results;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * 搜索结果视图中每一项的基类——用于绘制和交互响应
 */
public abstract class ResultItem {
    private static final Paint paint = new Paint();     // 所有item共享一个paint

    // 以下四个属性用于记录位置
    private int left = -1;
    /**
     * Frame values stay -1 until setBounds runs.
     */
    private int top = -1;
    private int width = -1;
    private int height = -1;


    // 下面一个tag，用于点击事件の支持
    private Object tag;

    public final int getBottom() {
        return top + height;
    }

    // 由子类实现，传入分配到的宽度，计算高度
    public abstract int measureHeight(int rowWidth);

    // 设置位置
    public void setBounds(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        this.left = x;
        this.top = y;
    }

    // 绘制内容由子类实现
    protected abstract void drawContent(Canvas canvas);

    // 由ResultsView调用，同时绘制右侧和上方的间隔
    public void drawItem(Canvas canvas, float extraTop, float extraRight) {
        int x = getLeft();
        int width = getWidth() + x;
        int y = getTop();

        paint.setColor(getBackgroundColor());
        // The right strip runs from the item's right edge for extraRight pixels over the item's
        // full height.
        canvas.drawRect(width, y, width + extraRight, getBottom(), paint);

        paint.setColor(getBorderColor());
        // The top strip spans the item plus its right strip, so the corner of the gap is also
        // covered.
        canvas.drawRect(x, y - extraTop, width + extraRight, y, paint);
        drawContent(canvas);            // 绘制自身
    }

    public void onPress(float x, float y) {
    }

    public void onMove(float x, float y) {
    }

    public void onRelease(float x, float y) {
    }

    public void onCancel() {
    }

    // 设置Drawable回调
    public void setCallback(Drawable.Callback callback) {
    }

    // 设置tag（点击时传给监听器）
    public final void setTag(Object value) {
        tag = value;
    }

    // 点击检测
    public final boolean containsPoint(float x, float y) {
        // Strict comparisons leave points lying exactly on an edge outside the item.
        return x > this.left && x < this.left + this.width
                && y > this.top && y < this.top + this.height;
    }

    // 所需宽度，负数表示占满整行
    public abstract int measureWidth();

    // 上方间隔的颜色
    public int getBorderColor() {
        return 0;
    }

    // 右侧间隔的颜色
    public int getBackgroundColor() {
        return 0;
    }

    // 以下为位置、大小和tag的取值函数
    public final int getWidth() {
        return width;
    }

    public final int getLeft() {
        return left;
    }

    public final int  getTop() {
        return top;
    }

    public final int getHeight() {
        return height;
    }

    public final Object getTag() {
        return tag;
    }
}
