package app.drawing.path;

import app.util.AppUtils;

/**
 * 三次贝塞尔曲线（BezierCurve）。
 * <p>本类描述的曲线必定通过 (x0, y0) 和 (x3, y3) 点，到达这两个点时的方向由
 * 控制点 (x1, y1) 和 (x2, y2) 决定。
 * <p>通过 appendSamples() 方法可以利用此类图形生成出样条（CurvePath）实例。
 */
public class BezierCurve {

    private double x0;
    private double y0;
    private double x1;
    private double y1;
    private double x2;
    private double y2;
    private double x3;
    private double y3;

    /**
     * 创建一个新的贝塞尔曲线。
     *
     * @param x0 起始点横坐标
     * @param y0 起始点纵坐标
     * @param x1 第一对控制点横坐标
     * @param y1 第一对控制点纵坐标
     * @param x2 第二对控制点横坐标
     * @param y2 第二对控制点纵坐标
     * @param x3 结束点横坐标
     * @param y3 结束点纵坐标
     */
    public BezierCurve(double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3){
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
    }

    /**
     * 计算在 t [0, 1] 位置上的三次贝塞尔曲线上的点
     * @param p0 起始点
     * @param p1 控制点1
     * @param p2 控制点2
     * @param p3 结束点
     * @param t  [0, 1]的位置
     * @return 曲线上某个点的值
     */
    private static double cubicBezier(double p0, double p1, double p2, double p3, double t){
        // The four weights sum to 1, so t = 0 returns p0 and t = 1 returns p3 exactly.
        double R = 1 - t;
        return R * R * R * p0 + 3 * R * R * t * p1 + 3 * R * t * t * p2 + t * t * t * p3;
    }

    /**
     * 估计贝塞尔曲线的长度。
     * @param divisor 采样点的数量（小于 2 时按 2 计），值越大估算值越精确。
     * @return 贝塞尔曲线长度的一个近似值。
     */
    public double approximateLength(int divisor){
        // Fewer than 2 samples would leave no segment, and divisor - 1 would be 0 in the parameter
        // below.
        if (divisor < 2)
            divisor = 2;

        double lengthSqr = 0;
        double lastX = x0;
        double lastY = y0;
        // Samples run from t = 1/(divisor-1) to t = 1, after the start point at t = 0; divisor 5
        // gives t = 0.25, 0.5, 0.75, 1, so 4 chords.
        for(int i = 1; i < divisor; i++){
            double px = cubicBezier(x0, x1, x2, x3, (double)i / ((double)(divisor - 1)));
            double py = cubicBezier(y0, y1, y2, y3, (double)i / ((double)(divisor - 1)));
            lengthSqr += AppUtils.distance(lastX, lastY, px, py);
            lastX = px;
            lastY = py;
        }
        return lengthSqr;
    }

    /**
     * 将本曲线追加到某个样条后以生成样条。
     * @param target 需要追加点的样条
     * @param divisor 在此曲线上取的采样点数量
     */
    public void appendSamples(CurvePath target, int divisor) {
        // Both ends are included (t = 0 and t = 1), so divisor needs to be at least 2; with 1 the
        // parameter is 0/0.
        for(int i = 0; i < divisor; i++){
            double px = cubicBezier(x0, x1, x2, x3, (double)i / ((double)(divisor - 1)));
            double py = cubicBezier(y0, y1, y2, y3, (double)i / ((double)(divisor - 1)));
            target.addPoint(px, py);
        }
    }
}
