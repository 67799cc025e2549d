/*
 * Draws an animated download indicator: a small triangulated mesh is built and subdivided once,
 * and its triangles start scattered at random sizes and settle back to their rest shape as
 * setProgress raises progress. Alongside, 180 random spring links between nodes are removed one by
 * one as progress grows, and each becomes a spark that flies off along its own direction. Each
 * onDraw frame fits the mesh's bounding box into the view, updates triangle targets, sparks,
 * triangle positions, springs and the wave, then smooths node positions before drawing. Node
 * posX/posY is the shared state that every update step writes; drawing reads only the smoothed
 * copies. Colors blend from black toward the accent with progress and toward red while error mode
 * fades in.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import app.util.AppUtils;
import app.util.ViewUtils;
import com.melnofen.akebifree.views.AnimatingView;

import java.util.ArrayList;
import java.util.HashSet;

public class DownloadAnimationView extends AnimatingView {

    /**
     * Triangles of the subdivided mesh; the fill pass walks these, and updateTriangles pulls their
     * vertices.
     */
    private ArrayList<Triangle> triangles = new ArrayList<>();
    private ArrayList<Node> nodes = new ArrayList<>();
    /**
     * Holds only the random springs made by initialize; mesh edges live only in each Node's own
     * edge list, so relaxEdges and spawnSparks never touch them.
     */
    private ArrayList<Edge> edges = new ArrayList<>();
    /**
     * Every spark ever spawned; drawSparks advances and draws each one on every frame.
     */
    private ArrayList<Spark> sparks = new ArrayList<>();

    Path path = new Path ();
    Paint paint = new Paint ();
    float progress = 0;
    float waveOffset = 0;
    float phase = 0;
    boolean errorMode = false;
    float errorAmount = 0;
    /**
     * Negative scale and NaN offsets mean the first frame has not fitted the mesh yet; onDraw then
     * snaps to the target instead of easing toward it.
     */
    float scale = -1;
    float offsetX = Float.NaN;
    float offsetY = Float.NaN;

    public DownloadAnimationView(Context context) {
        super(context);
        buildMesh();
    }
    public DownloadAnimationView(Context context, AttributeSet attrs) {super(context, attrs); buildMesh(); }
    public DownloadAnimationView(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle); buildMesh(); }

    /**
     * At progress 0 the result is black at alpha1; at 100 it is the accent at alpha2; errorAmount
     * then pulls either one toward red at alpha2.
     */
    private int blendColor(float alpha1, float alpha2) {
        int black = 0;
        int accent = 0xFFAE5FE4;
        int error = 0xffff0000;

        return AppUtils.interpolateColor(
            AppUtils.interpolateColor(
                AppUtils.withAlpha(black, alpha1),
                AppUtils.withAlpha(accent, alpha2),
                (double) (progress / 100f)
            ),
            AppUtils.withAlpha(error, alpha2),
            (double) errorAmount
        );
    }

    private class Node {
        public float posX, posY;
        /**
         * Stays -1 until addNode gives the node its slot in nodes; subdivide uses -1 to add each
         * shared midpoint once, and drawEdges compares indices.
         */
        public short index = -1;
        private ArrayList<Edge> edges = new ArrayList<>();
        private HashSet<Node> neighbors = new HashSet<>();

        public Node(){}
        public Node(float px, float py) { this.posX = px; this.posY = py; }

        public float distanceTo(Node other) {
            return (float) Math.sqrt(Math.pow(this.posX - other.posX, 2) + Math.pow(this.posY - other.posY, 2));
        }

        /**
         * Rebuilds the neighbour set from the edges that remain, so Edge.detach can drop a link
         * from both ends.
         */
        public void updateNeighbors() {
            neighbors.clear();
            for (int i = 0; i < edges.size(); i++) {
                Edge e = edges.get(i);
                neighbors.add(e.nodeA == this ? e.nodeB : e.nodeA);
            }
        }

        float smoothX = Float.NaN;
        float smoothY = Float.NaN;
        /**
         * The first call copies the position so drawing has no visible jump; after that the drawn
         * position eases toward posX/posY by AppUtils.decayTowards.
         */
        public void smooth (float dt) {
            if (Float.isNaN(smoothX) || Float.isNaN(smoothY)) {
                smoothX = posX;
                smoothY = posY;
            } else {
                smoothX += AppUtils.decayTowards(posX, smoothX, dt, 0.5,0.0001f);
                smoothY += AppUtils.decayTowards(posY, smoothY, dt, 0.5,0.0001f);
            }
        }

        public float screenX() {
            return toScreenX(smoothX);
        }
        public float screenY() {
            return toScreenY(smoothY);
        }

        /**
         * Returns null if other is already a neighbour, so a pair is never linked twice; otherwise
         * both nodes record the same Edge, whose rest length is the current distance.
         */
        public Edge connect(Node other) {
            if (neighbors.add(other)) {
                Edge e = new Edge();
                e.nodeA = this;
                e.nodeB = other;
                e.restLength = this.distanceTo(other);
                other.edges.add(e);
                other.neighbors.add(this);
                edges.add(e);
                return e;
            }

            return null;
        }

        /**
         * Checks both ends because a shared edge may have been created from either node.
         */
        public Edge findEdge (Node other) {
            for (int i = 0; i < edges.size(); i++) {
                Edge e = edges.get(i);
                if (e.nodeA == other || e.nodeB == other)
                    return edges.get(i);
            }
            return null;
        }
    }

    private static class Edge {
        public float restLength;
        public Node nodeA, nodeB;
        public Node midpoint;

        /**
         * Removes the edge from both endpoint lists, then recomputes both neighbour sets from what
         * is left.
         */
        public void detach() {
            nodeA.edges.remove(this);
            nodeB.edges.remove(this);
            nodeA.updateNeighbors();
            nodeB.updateNeighbors();
        }
    }

    private static class Triangle {
        public Node vertexA, vertexB, vertexC;
        /**
         * rest* is each vertex's offset from the triangle's centroid after the mesh is built,
         * start* is the scattered offset chosen by resetVelocities, and target* is the blend that
         * updateTargets moves from start toward rest.
         */
        public float restAX, restAY, restBX, restBY, restCX, restCY;
        public float startAX, startBX, startCX, startAY, startBY, startCY;
        public float targetAX, targetBX, targetCX, targetAY, targetBY, targetCY;

        public Triangle() { }
        public Triangle(Node a, Node b, Node c) { vertexA = a; vertexB = b; vertexC = c; }

        public float centerX() { return (vertexA.posX + vertexB.posX + vertexC.posX) / 3.0f; }
        public float centerY() { return (vertexA.posY + vertexB.posY + vertexC.posY) / 3.0f; }
        public float screenCenterX() { return (vertexA.screenX() + vertexB.screenX() + vertexC.screenX()) / 3.0f; }
        public float screenCenterY() { return (vertexA.screenY() + vertexB.screenY() + vertexC.screenY()) / 3.0f; }
    }

    /**
     * Mesh coordinates to pixels relative to the view centre; onDraw translates the canvas to the
     * centre before any drawing uses these.
     */
    private float toScreenX (float nodx) { return (nodx + offsetX) * scale; }
    private float toScreenY (float nody) { return (nody + offsetY) * scale; }

    /**
     * These four bounds return infinities when there are no nodes; onDraw uses them to fit and
     * centre the mesh.
     */
    private float minX() {
        float x = Float.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++)
            x = Math.min(nodes.get(i).posX, x);

        return x;
    }
    private float maxX() {
        float x = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++)
            x = Math.max(nodes.get(i).posX, x);

        return x;
    }

    private float minY() {
        float y = Float.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++)
            y = Math.min(nodes.get(i).posY, y);

        return y;
    }
    private float maxY() {
        float y = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++)
            y = Math.max(nodes.get(i).posY, y);

        return y;
    }

    private void drawNodes(Canvas c) {
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(blendColor(0.5f, 0.75f));

        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            // Radius 6 is in pixels, so node circles keep their size while scale changes.
            c.drawCircle(n.screenX(), n.screenY(), 6, paint);
        }
    }

    private void drawEdges(Canvas c) {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(blendColor(0.25f, 0.6f));

        // Walks the per-node edge lists, so both mesh edges and random springs are drawn.
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);

            for (int j = 0; j < n.edges.size(); j++) {
                Edge e = n.edges.get(j);
                Node o = e.nodeA == n ? e.nodeB : e.nodeA;
                // each edge is drawn only once, from its lower-indexed node
                if (o.index < i) continue;

                c.drawLine(e.nodeA.screenX(), e.nodeA.screenY(), e.nodeB.screenX(), e.nodeB.screenY(), paint);
            }
        }
    }

    /**
     * Despite the name, returns the mean posX of all nodes; the fill wave measures from this
     * point.
     */
    private float stop() {
        float acc = 0;
        for (int i = 0; i < nodes.size(); i++) {
            acc += nodes.get(i).posX;
        }
        return acc / nodes.size();
    }

    /**
     * Returns the mean posY of all nodes.
     */
    private float start() {
        float acc = 0;
        for (int i = 0; i < nodes.size(); i++) {
            acc += nodes.get(i).posY;
        }
        return acc / nodes.size();
    }

    private void drawFill(Canvas c) {
        float xStop = stop();
        float yStart = start();
        paint.setColor(blendColor(0.125f, 1.0f));
        paint.setStyle(Paint.Style.FILL);

        path.rewind();
        // Every triangle goes into one path, so the whole fill is a single drawPath call.
        path.setFillType(Path.FillType.WINDING);
        for (int i = 0; i < triangles.size(); i++) {
            Triangle t = triangles.get(i);

            Node a = t.vertexA, b = t.vertexB, d = t.vertexC;

            float centerX = t.screenCenterX();
            float centerY = t.screenCenterY();

            float vX = (t.centerX() - xStop), vY = t.centerY() - yStart;
            // The sine input is clamped to [0, π], so only a diagonal band where vX/3 + vY/3 +
            // waveOffset lies in that range gets a bump, and the band sweeps as waveOffset cycles.
            double xyWave = Math.sin(Math.max(0, Math.min(Math.PI, vX / 3 + vY / 3 + waveOffset)));

            double xWave = Math.sin((vX) * 2 + phase),
                yWave = Math.cos((vY) * 2 + phase);


            // xWave * yWave lies in [-1, 1], so ox lies in [0, 0.5]; it makes triangles ripple
            // even at progress 0.
            double ox = (xWave * yWave + 1) / 4;

            // oy lies in [0, 0.5] for progress 0..100; e.g. at progress 100 on the band peak it is
            // 0.5, so with ox 0.5 the triangle is drawn at full size.
            double oy = (xyWave * xyWave * (progress / 100) / 2);

            // fraction of the way from the triangle's center to its corners
            float interp = (float) (oy + ox);

            float x, y;

            x = a.screenX();
            y = a.screenY();
            // Scales each corner toward the triangle's screen centre by interp; interp 0 collapses
            // it to a point, interp 1 keeps it whole.
            x = (x - centerX) * (interp) + centerX;
            y = (y - centerY) * (interp) + centerY;
            path.moveTo(x,y);
            x = b.screenX();
            y = b.screenY();
            x = (x - centerX) * (interp) + centerX;
            y = (y - centerY) * (interp) + centerY;
            path.lineTo(x,y);
            x = d.screenX();
            y = d.screenY();
            x = (x - centerX) * (interp) + centerX;
            y = (y - centerY) * (interp) + centerY;
            path.lineTo(x,y);

            path.close();
        }
        c.drawPath(path, paint);
    }

    private class Spark {
        private float posX;
        private float posY;
        private float dx, dy;
        private float vx, vy;
        private float strokeWidth = 1;

        /**
         * Starts at nodeA with the full edge vector as its length; the velocity is that direction
         * scaled to 1/30 of a unit, whatever the edge length.
         */
        public Spark(Edge e) {
            posX = e.nodeA.posX;
            posY = e.nodeA.posY;
            dx = e.nodeB.posX - posX;
            dy = e.nodeB.posY - posY;
            float m = (float) Math.sqrt(dx * dx + dy * dy) * 30;
            vx = dx / m;
            vy = dy / m;
        }

        /**
         * Stroke width grows by 4 per unit of dt up to 5, and the move per call is the velocity
         * times that width, so sparks speed up as they thicken and the step is per frame, not
         * scaled by dt.
         */
        public void advance(float dt) {
            strokeWidth += dt * 4;
            if (strokeWidth > 5) strokeWidth = 5;
            posX += vx * strokeWidth;
            posY += vy * strokeWidth;
        }
    }

    private void drawSparks(Canvas c, float dt) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(blendColor(0.125f, 0.25f));
        paint.setStrokeCap(Paint.Cap.ROUND);

        for (int i = 0; i < sparks.size(); i++) {
            Spark spark = sparks.get(i);

            // The width is set before advance, so each frame draws with the width from the
            // previous frame.
            paint.setStrokeWidth(spark.strokeWidth);

            spark.advance(dt);

            // The spark is drawn as a copy of its edge's segment that slides along its own
            // direction.
            c.drawLine(
                toScreenX(spark.posX),
                toScreenY(spark.posY),
                toScreenX(spark.posX + spark.dx),
                toScreenY(spark.posY + spark.dy),
                paint
            );
        }
    }

    /**
     * Sets offsets rather than velocities: the random branch scales each vertex's rest offset by a
     * factor in [0.05, 3.05), using one factor for x and y so the vertex stays in the same
     * direction from the centre.
     */
    private void resetVelocities(boolean randomizeVelocities) {
        if (randomizeVelocities) {
            for (int i = 0; i < triangles.size(); i++) {
                Triangle t = triangles.get(i);
                float rvsa = (float) Math.random() * 3f + 0.05f;
                float rvsb = (float) Math.random() * 3f + 0.05f;
                float rvsc = (float) Math.random() * 3f + 0.05f;
                t.startAX = t.targetAX = t.restAX * rvsa;
                t.startBX = t.targetBX = t.restBX * rvsb;
                t.startCX = t.targetCX = t.restCX * rvsc;
                t.startAY = t.targetAY = t.restAY * rvsa;
                t.startBY = t.targetBY = t.restBY * rvsb;
                t.startCY = t.targetCY = t.restCY * rvsc;
            }
        } else {
            for (int i = 0; i < triangles.size(); i++) {
                Triangle t = triangles.get(i);
                t.startAX = t.targetAX = t.restAX;
                t.startBX = t.targetBX = t.restBX;
                t.startCX = t.targetCX = t.restCX;
                t.startAY = t.targetAY = t.restAY;
                t.startBY = t.targetBY = t.restBY;
                t.startCY = t.targetCY = t.restCY;
            }
        }
    }

    /**
     * Pulls each vertex toward the triangle's current centroid plus its target offset by the
     * fraction dim, capped at 1; nodes shared by several triangles are pulled by each in turn, in
     * list order.
     */
    private void updateTriangles (float dim) {
        for (int i = 0; i < triangles.size(); i++) {
            Triangle t = triangles.get(i);

            Node a = t.vertexA;
            Node b = t.vertexB;
            Node c = t.vertexC;

            // The centroid is taken before any vertex moves, so all three vertices of a triangle
            // aim at the same centre.
            float centerX = (a.posX + b.posX + c.posX) / 3.0f;
            float centerY = (a.posY + b.posY + c.posY) / 3.0f;

            a.posX = a.posX + (t.targetAX + centerX - a.posX) * Math.min(1, dim);
            b.posX = b.posX + (t.targetBX + centerX - b.posX) * Math.min(1, dim);
            c.posX = c.posX + (t.targetCX + centerX - c.posX) * Math.min(1, dim);
            a.posY = a.posY + (t.targetAY + centerY - a.posY) * Math.min(1, dim);
            b.posY = b.posY + (t.targetBY + centerY - b.posY) * Math.min(1, dim);
            c.posY = c.posY + (t.targetCY + centerY - c.posY) * Math.min(1, dim);
        }
    }

    private void relaxEdges (float dt) {
        for (int i = 0; i < edges.size(); i++) {
            Edge e = edges.get(i);
            float xx = e.nodeA.posX - e.nodeB.posX;
            float xy = e.nodeA.posY - e.nodeB.posY;
            float xd = (float) Math.sqrt(xx * xx + xy * xy);
            // Each end moves a fraction min(1, dt) of the stretch along the link; e.g. length 3,
            // rest 1, dt 0.1 moves each end 0.2 inward, leaving length 2.6.
            float ox = xx * ((xd - e.restLength) / xd * Math.min(1, dt));
            float oy = xy * ((xd - e.restLength) / xd * Math.min(1, dt));
            e.nodeA.posX -= ox;
            e.nodeA.posY -= oy;
            e.nodeB.posX += ox;
            e.nodeB.posY += oy;
        }
    }

    /**
     * Adding 5, taking the remainder by 10 and subtracting 5 keeps waveOffset cycling within (-5,
     * 5): 4.9 plus dt 0.2 gives 10.1, then 0.1, then -4.9.
     */
    private void advanceWave(float dt) {
        waveOffset += 5;
        waveOffset += dt;
        waveOffset %= 10;
        waveOffset -= 5;
        phase += dt;
        phase %= Math.PI * 2;
    }

    private void spawnSparks() {
        // Allows 180 * (1 - progress/100) springs; e.g. at progress 50 it trims down to 90, and at
        // 100 it removes all of them, each one becoming a spark. Lowering progress never brings
        // springs back.
        while (edges.size() > 0 && edges.size() > 180 - (progress / 100) * 180) {
            Edge e1 = edges.remove(edges.size() - 1);
            e1.detach();
            sparks.add(new Spark(e1));
        }
    }

    private void updateNodes(float dt) {
        for (int i = 0; i < nodes.size(); i++)
            nodes.get(i).smooth(dt);
    }

    private void updateTargets() {
        // Clamped because setProgress limits only the top of the range.
        float p = progress / 100;
        p = Math.min(1, Math.max(0, p));
        for (int i = 0; i < triangles.size(); i++) {
            Triangle t = triangles.get(i);
            t.targetAX = AppUtils.lerp(t.startAX, t.restAX, p);
            t.targetBX = AppUtils.lerp(t.startBX, t.restBX, p);
            t.targetCX = AppUtils.lerp(t.startCX, t.restCX, p);
            t.targetAY = AppUtils.lerp(t.startAY, t.restAY, p);
            t.targetBY = AppUtils.lerp(t.startBY, t.restBY, p);
            t.targetCY = AppUtils.lerp(t.startCY, t.restCY, p);
        }
    }

    private void stepAnimation(float dt) {
        // The pull speed grows from 1x at progress 0 to 5x at 100; whole units run as full
        // snapping steps, e.g. progress 50 and dt 0.5 give 1.5, which is one step at 1 and then
        // one at 0.5.
        float dX = (1 + (progress / 100 * 4)) * dt;

        while (dX > 1) {
            updateTriangles(1);
            dX--;
        }

        updateTriangles(dX);
        relaxEdges(dt);
        advanceWave(dt);
    }

    /**
     * Links all three vertex pairs; connect skips pairs an earlier triangle has already linked, so
     * shared sides keep a single Edge.
     */
    private void addTriangle(int a, int b, int c) {
        Triangle t = new Triangle();
        t.vertexA = nodes.get(a);
        t.vertexB = nodes.get(b);
        t.vertexC = nodes.get(c);
        t.vertexA.connect(t.vertexB);
        t.vertexA.connect(t.vertexC);
        t.vertexB.connect(t.vertexC);
        triangles.add(t);
    }

    private Node midpoint(Node a, Node b) {
        Node mc = new Node();
        mc.posX = 0.5f * a.posX + 0.5f * b.posX;
        mc.posY = 0.5f * a.posY + 0.5f * b.posY;
        mc.connect(a);
        mc.connect(b);

        return mc;
    }

    /**
     * Caches the midpoint on the shared edge, so the two triangles on either side of it split it
     * at the same new node.
     */
    private Node getMidpoint (Node a, Node b) {
        Edge e = a.findEdge(b);
        return e.midpoint != null ? e.midpoint : (e.midpoint = midpoint(a, b));
    }

    private void addNode(Node n) {
        n.index = (short) nodes.size();
        nodes.add(n);
    }

    // Splits every triangle into four using the midpoints of its edges,
    // then drops the edges that were split.
    private void subdivide() {
        // Only the original triangles are split, because the new ones are appended past origCount.
        int origCount = triangles.size();

        for (int i = 0; i < origCount; i++) {
            Triangle t = triangles.get(i);

            Node nA = t.vertexA;
            Node nB = t.vertexB;
            Node nC = t.vertexC;

            Node mAB = getMidpoint(nA, nB);
            Node mBC = getMidpoint(nB, nC);
            Node mCA = getMidpoint(nC, nA);

            mAB.connect(mBC);
            mAB.connect(mCA);
            mBC.connect(mCA);

            if (mAB.index == -1) addNode(mAB);
            if (mBC.index == -1) addNode(mBC);
            if (mCA.index == -1) addNode(mCA);

            // The original triangle is reused as the corner at nA; the other three pieces are
            // appended.
            t.vertexB = mAB;
            t.vertexC = mCA;

            triangles.add(new Triangle(nB, mAB, mBC));
            triangles.add(new Triangle(nC, mBC, mCA));
            triangles.add(new Triangle(mAB, mBC, mCA));
        }

        // Removing the split edges from node lists leaves only the half-edges and the inner edges
        // of the finer mesh for drawing.
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            for (int j = 0; j < n.edges.size();)
                if (n.edges.get(j).midpoint != null) n.edges.remove(j);
                else j++;
        }
    }

    /**
     * Lays out 21 nodes on a triangular lattice with side 1 (dx = √3/2) and joins them into 21
     * triangles before subdividing.
     */
    private void buildMesh() {
        float dx = (float) (Math.sqrt(3.0) / 2.0);
        float dy = 0.5f;

        addNode(new Node(0, 0));
        addNode(new Node(dx, +dy));
        addNode(new Node(+dx * 2, 0));
        addNode(new Node(+dx * 2, -1));
        addNode(new Node(+dx * 3, -dy));
        addNode(new Node(+dx * 3, -3 * dy));
        addNode(new Node(+dx * 2, -4 * dy));
        addNode(new Node(+dx, -3 * dy));
        addNode(new Node(+dx, -dy));
        addNode(new Node(+dx, +3 * dy));
        addNode(new Node(0, 4 * dy));
        addNode(new Node(-dx, +3 * dy));
        addNode(new Node(0, +2 * dy));
        addNode(new Node(-dx, +dy));
        addNode(new Node(-dx, -dy));
        addNode(new Node(0, -2 * dy));
        addNode(new Node(-dx * 2, -2 * dy));
        addNode(new Node(-dx * 2, -4 * dy));
        addNode(new Node(-dx, -5 * dy));
        addNode(new Node(-dx, -3 * dy));
        addNode(new Node(0, -4 * dy));

        addTriangle(0, 8, 1);
        addTriangle(1, 8, 2);
        addTriangle(2, 8, 3);
        addTriangle(3, 8, 7);
        addTriangle(3, 7, 6);
        addTriangle(3, 6, 5);
        addTriangle(3, 5, 4);
        addTriangle(0, 1, 12);
        addTriangle(9, 10, 12);
        addTriangle(9, 1, 12);
        addTriangle(11, 10, 12);
        addTriangle(12, 0, 13);
        addTriangle(13, 14, 0);
        addTriangle(14, 15, 0);
        addTriangle(20, 7, 15);
        addTriangle(7, 8, 15);
        addTriangle(19, 20, 15);
        addTriangle(19, 14, 15);
        addTriangle(19, 14, 16);
        addTriangle(19, 16, 17);
        addTriangle(19, 18, 17);

        subdivide();

        // Rest offsets are taken after subdivision, so they describe the finer mesh that the
        // animation settles back to.
        for (int i = 0; i < triangles.size(); i++) {
            Triangle t = triangles.get(i);

            Node a = t.vertexA;
            Node b = t.vertexB;
            Node c = t.vertexC;

            float centerX = t.centerX();
            float centerY = t.centerY();

            t.restAX = t.targetAX = a.posX - centerX;
            t.restBX = t.targetBX = b.posX - centerX;
            t.restCX = t.targetCX = c.posX - centerX;
            t.restAY = t.targetAY = a.posY - centerY;
            t.restBY = t.targetBY = b.posY - centerY;
            t.restCY = t.targetCY = c.posY - centerY;
        }

        initialize();

        invalidate();
        setAnimating(true);
    }

    /**
     * Restarts the animation from progress 0, replacing any springs left over from the last run
     * with 180 new ones and scattering the triangles again.
     */
    public void initialize () {
        progress = 0;

        // Detaching removes each spring from its nodes' lists and neighbour sets, so the same
        // pairs may be linked again below.
        while (edges.size() > 0) {
            Edge e = edges.get(0);
            if (edges.remove(e))
                e.detach();
        }

        // connect 180 random pairs of distinct, not yet connected nodes
        for (int i = 0; i < 180; i++) {
            // b is drawn from one fewer slot and shifted past a, so it is uniform over every node
            // except a; a pair that is already linked fails to connect and the count is retried.
            int a = (int) (Math.random() * nodes.size());
            int b = (int) (Math.random() * (nodes.size() - 1));
            if (b >= a) b++;

            Edge e = nodes.get(a).connect(nodes.get(b));
            if (e != null) {
                // Replaces the actual distance with a random rest length from 0.5 to 4.5, so each
                // spring tugs the mesh out of shape.
                e.restLength = (float) (0.5 + 4.0 * Math.random() );
                edges.add(e);
            } else
                i--;
        }

        resetVelocities(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dt = getAndResetDeltaTime();

        float minXSrc = minX();
        float minYSrc = minY();
        float maxXSrc = maxX();
        float maxYSrc = maxY();

        float margin = ViewUtils.dpToPxFloat(48, getContext());

        // Fits the mesh's bounding box inside the view minus a 48dp margin on each side, keeping
        // the aspect ratio by taking the smaller of the two ratios.
        float targetScale = Math.min(
            (getWidth() - 2 * margin) / (maxXSrc - minXSrc),
            (getHeight() - 2 * margin) / (maxYSrc - minYSrc));

        if (scale < 0)
            scale = targetScale;
        else
            scale += AppUtils.decayTowards(targetScale, scale, dt, 2);

        float targetOffsetX = -(minXSrc + maxXSrc) / 2;
        float targetOffsetY = -(minYSrc + maxYSrc) / 2;

        if (Float.isNaN(offsetX) || Float.isNaN(offsetY)) {
            offsetX = targetOffsetX;
            offsetY = targetOffsetY;
        } else {
            offsetX += AppUtils.decayTowards(targetOffsetX, offsetX, dt, 5);
            offsetY += AppUtils.decayTowards(targetOffsetY, offsetY, dt, 5);
        }

        // Fades in or out at one unit per unit of dt, clamped to [0, 1]; it tints the background
        // and pulls blendColor toward red.
        errorAmount = errorMode ? errorAmount + dt : errorAmount - dt;
        errorAmount = Math.min(1, Math.max(0, errorAmount));

        // Targets must be updated from progress before stepAnimation pulls vertices toward them;
        // updateNodes then runs last so drawing sees this frame's positions.
        updateTargets();

        spawnSparks();

        stepAnimation(dt);

        updateNodes(dt);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(AppUtils.withAlpha(0xFF801010, errorAmount));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // Fill and sparks are drawn after the lines and circles, so they cover them.
        drawEdges(canvas);
        drawNodes(canvas);
        drawFill(canvas);
        drawSparks(canvas, dt);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Uses the size given by the spec, or 0 where the spec gives none.
        setMeasuredDimension(
            ViewUtils.getSizeIfSpecified(widthMeasureSpec, 0),
            ViewUtils.getSizeIfSpecified(heightMeasureSpec, 0));
    }

    public void setErrorMode (boolean state) {
        // Switching on from off restarts the red fade from zero; switching off lets onDraw fade it
        // out.
        if (!errorMode && state) errorAmount = 0;
        errorMode = state;
    }

    public void setProgress (int progress) {
        this.progress = progress;
        // Only values above 100 are clamped; values below 0 are kept as given.
        this.progress = Math.min(this.progress, 100);
    }
}
