/*
 * A mutable point with its distance from the previous point.
 */
package app.drawing.path;

class PathPoint {
    double length;
    double x;
    double y;

    PathPoint(double x, double y, double length){
        this.x = x;
        this.y = y;
        this.length = length;
    }
}
