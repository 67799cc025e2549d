/*
 * Holds a polyline whose points each carry their distance from the previous point, and draws it
 * either whole or up to a fraction of its total length. addPoint and setScale set dirty, so the
 * next draw rebuilds a buffer of scaled segment endpoints. A full draw then paints a cached alpha
 * bitmap, while a partial draw walks the stored lengths and cuts the last segment short. simplify
 * removes nearly collinear points and recomputes the lengths and the total.
 */
package app.drawing.path;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * 由直线线段组成的样条。
 * <p>本类可按进度绘制样条，并可移除对形状影响很小的点来简化样条。
 */
public class CurvePath {


    // Simplifies the points, drops the removed ones and recomputes segment lengths.
    private static double simplifyAndMeasure(ArrayList<PathPoint> data, double tolerance) {
        // The tolerance is squared because simplifySegment compares squared distances, so a
        // tolerance of 2 is checked against 4. Indices 0 and length-1 are never marked, so the
        // first and last points always survive.
        int length = data.size();
        simplifySegment(data, 0, length - 1, tolerance * tolerance);
        int newSize = data.size();
        // Moves the unmarked points to the front in their original order, and count ends as the
        // number of survivors. The tail from count onward is then removed, working back from the
        // end.
        int count = 0;
        for (int i = 0; i < newSize; i++) {
            PathPoint p = data.get(i);
            if (Double.isNaN(p.x))
                continue;
            if (count != i) {
                data.set(count, p);
            }
            count++;
        }
        for (int i = newSize - 1; i >= count; i--) {
            data.remove(i);
        }

        // Lengths are measured again against the previous surviving point, because removed points
        // no longer sit between them. The first point gets 0, and the sum becomes the new total.
        PathPoint p1 = data.get(0);
        p1.length = 0;
        double totalLength = 0;
        for (int i = 1; i < count; i++) {
            PathPoint p2 = data.get(i);
            double delta_x = p2.x - p1.x;
            double delta_y = p2.y - p1.y;
            p2.length = Math.sqrt(delta_x * delta_x + delta_y * delta_y);
            totalLength += p2.length;
            p1 = p2;
        }
        return totalLength;
    }

    // Douglas-Peucker step: points between i and j that stay close to the chord get NaN as x.
    private static void simplifySegment(ArrayList<PathPoint> data, int i, int j, double tolerance) {
        // Adjacent indices have no interior points to test.
        if (i + 1 >= j) {
            return;
        }
        PathPoint p1 = data.get(i);
        PathPoint p2 = data.get(j);
        // d is the cross product of the chord p1→p2 with p1→p, which is the perpendicular distance
        // times the chord length, so r is the squared perpendicular distance. Example: the chord
        // (0,0)-(10,0) with p=(5,3) gives A=10, B=0, C=0, d=30 and r=900/100=9, which is above a
        // squared tolerance of 4.
        double A = p2.x - p1.x;
        double B = p2.y - p1.y;
        double C = p2.x * p1.y - p2.y * p1.x;
        int maxIndex = i + 1;
        double dmax = 0;
        for (int k = i + 1; k < j; k++) {
            PathPoint p = data.get(k);
            double d = Math.abs(p.x * B - p.y * A + C);
            if (d > dmax) {
                dmax = d;
                maxIndex = k;
            }
        }
        double r = dmax * dmax / (A * A + B * B);
        // When the farthest point is too far, it is kept by splitting there, and both halves use
        // it as an endpoint. Otherwise every interior point is marked with a NaN x so
        // simplifyAndMeasure can drop it.
        if (r > tolerance) {
            simplifySegment(data, i, maxIndex, tolerance);
            simplifySegment(data, maxIndex, j, tolerance);
        } else {
            for (int k = i + 1; k < j; k++) {
                data.get(k).x = Double.NaN;
            }
        }
    }


    private ArrayList<PathPoint> points;
    /**
     * Holds the segment endpoints as (x1, y1, x2, y2) groups already multiplied by scale, which is
     * the layout Canvas.drawLines reads. The array is only reallocated to grow.
     */
    private float[] lineBuffer;

    private double scale;
    private double totalLength;
    /**
     * Full-path bitmaps keyed by the stroke width truncated to int.
     */
    private SparseArray<CachedBitmap> bitmapCache;

    private boolean dirty;

    /**
     * 创建一个新的空样条。
     */
    public CurvePath(){
        this.points = new ArrayList<>();
        this.lineBuffer = null;
        this.totalLength = 0;
        this.dirty = false;
        this.bitmapCache = new SparseArray<>();
        this.scale = 1;
    }

    public double getX(int i){
        return points.get(i).x;
    }
    public double getY(int i){
        return points.get(i).y;
    }

    /**
     * 设置绘制时的缩放比例（默认为 1.0）。
     * @param scale 缩放比例
     */
    public void setScale(double scale){
        if(scale != this.scale){
            this.dirty = true;
            this.scale = scale;
        }
    }

    /**
     * 添加一个点以生成组成样条的小直线段。
     * @param x 该点的横坐标
     * @param y 该点的纵坐标
     */
    public void addPoint(double x, double y){
        double d;
        // The first point gets length 0, so totalLength stays the sum of the stored lengths.
        if(points.size() > 0){
            double dx = points.get(points.size() - 1).x - x;
            double dy = points.get(points.size() - 1).y - y;
            d = Math.sqrt(dx * dx + dy * dy);
        }else{
            d = 0;
        }
        this.totalLength += d;
        this.dirty = true;
        this.points.add(new PathPoint(x, y, d));
    }

    /**
     * 使用指定的画刷以约定的进度比例绘制本样条。
     * @param canvas 目标画布
     * @param paint 画刷
     * @param percentage 绘制进度，0~1
     */
    public void draw(Canvas canvas, Paint paint, double percentage){
        // Rebuild the line buffer when it is missing or stale.
        int size = points.size();
        if(lineBuffer == null || dirty){
            // Each segment takes 4 values (x1, y1, x2, y2)
            int targetBufferLength = 4 * (size - 1);
            if(lineBuffer == null || lineBuffer.length < targetBufferLength){
                lineBuffer = new float[targetBufferLength];
            }
            lineBuffer[0] = (float)(points.get(0).x * scale);
            lineBuffer[1] = (float)(points.get(0).y * scale);
            int j = 2;
            for(int i = 1; i < size - 1; i++){
                lineBuffer[j++] = (float)(points.get(i).x * scale);
                lineBuffer[j++] = (float)(points.get(i).y * scale);
                // On the left side, j++ is evaluated before the right side, so each of these lines
                // copies the value written two slots earlier. For i=1 this turns x0,y0,x1,y1 into
                // x0,y0,x1,y1,x1,y1.
                lineBuffer[j++] = lineBuffer[j - 3];
                lineBuffer[j++] = lineBuffer[j - 3];
            }
            lineBuffer[j++] = (float)(points.get(size - 1).x * scale);
            lineBuffer[j++] = (float)(points.get(size - 1).y * scale);

            dirty = false;
        }

        if(percentage >= 0.9999){
            // The full path is drawn from a bitmap cached per stroke width.
            int key = (int)paint.getStrokeWidth();

            CachedBitmap cache = bitmapCache.get(key);
            if(cache == null){
                // SparseArray keeps its keys sorted. When three widths are already cached, the
                // bitmap for the smallest width is recycled and removed before the new one is
                // added.
                if(bitmapCache.size() > 2){
                    bitmapCache.valueAt(0).recycle();
                    bitmapCache.removeAt(0);
                }
                cache = new CachedBitmap(paint);
                bitmapCache.put(key, cache);
            }

            cache.drawCached(canvas, paint);
        }else{
            PathPoint lastPoint = points.get(0);
            // Subtracts each segment length until the remainder goes negative; that segment is the
            // one cut short. Example: lengths 10, 10, 10 with percentage 0.5 leave 15, then 5,
            // then -5 at i=2. So perc is 0.5, the first segment is drawn whole and half of the
            // second follows it.
            double percentageLength = totalLength * percentage;
            for (int i = 1; i < size; i++) {
                PathPoint p = points.get(i);
                percentageLength -= p.length;
                if(percentageLength < 0){
                    double perc = (percentageLength / p.length) + 1;
                    if(i != 1) {
                        // The first 4*(i-1) floats hold the complete segments before the current
                        // one.
                        canvas.drawLines(lineBuffer, 0, 4 * (i - 1), paint);
                    }
                    canvas.drawLine(
                            (float)(lastPoint.x * scale),
                            (float)(lastPoint.y * scale),
                            (float)((p.x * perc + lastPoint.x * (1 - perc)) * scale),
                            (float)((p.y * perc + lastPoint.y * (1 - perc)) * scale),
                            paint);
                    break;
                }
                lastPoint = p;
            }
        }
    }

    /**
     * 简化样条，移除离相邻保留点连线很近的点。
     * @param tolerance 点到连线的距离阈值，小于该值的点会被移除
     */
    public void simplify(double tolerance){
        if(points.size() > 2){
            totalLength = simplifyAndMeasure(points, tolerance);
        }
    }

    /**
     * Renders the whole lineBuffer once into a bitmap sized to the bounding box of the points,
     * padded by the stroke width on every side.
     */
    private class CachedBitmap {
        private int left;
        private int top;
        private Bitmap bitmap;

        CachedBitmap(Paint paint){

            float yTop = lineBuffer[1];
            float yBottom = lineBuffer[1];
            float xLeft = lineBuffer[0];
            float xRight = lineBuffer[0];
            int length = lineBuffer.length;
            for(int i = 0; i < length; i += 2){
                float x = lineBuffer[i];
                float y = lineBuffer[i + 1];
                if(x > xRight){
                    xRight = x;
                }
                if(x < xLeft){
                    xLeft = x;
                }
                if(y > yBottom){
                    yBottom = y;
                }
                if(y < yTop){
                    yTop = y;
                }

            }
            float width = paint.getStrokeWidth();
            left = (int)(xLeft - width);
            top = (int)(yTop - width);

            bitmap = Bitmap.createBitmap(
                    (int)(xRight - xLeft + width * 2),
                    (int)(yBottom - yTop + width * 2), Bitmap.Config.ALPHA_8);
            Canvas drawer = new Canvas(bitmap);
            drawer.translate(-left, -top);

            drawer.drawLines(lineBuffer, 0, lineBuffer.length, paint);
        }

        public void recycle(){
            bitmap.recycle();
        }

        public void drawCached(Canvas canvas, Paint paint){
            // An ALPHA_8 bitmap has no colour of its own, so Canvas draws it in the paint's
            // colour.
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

}
