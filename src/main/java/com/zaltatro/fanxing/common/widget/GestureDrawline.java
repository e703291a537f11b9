/*
 * Draws a 3x3 unlock pattern into an offscreen bitmap and turns a finger drag into a string of
 * node digits. A touch-down or the first node entered starts the path. Each later node entered
 * adds a committed segment, and onDraw copies the bitmap to the screen. When the finger lifts, the
 * path is cleared from the view and then checked in one of two ways. In verify mode its MD5 is
 * compared with expectedCode. Otherwise the raw digit string is handed to the listener.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.modul.gesture.pattern.PatternNode;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GestureDrawline extends View {
    /**
     * Offscreen target for every line the view draws; its size is fixed at size x size by the
     * constructor.
     */
    private Bitmap bitmap;
    private List<PatternNode> nodes;
    /**
     * Committed segments between selected nodes. drawAllLines repaints them on each move so the
     * line that follows the finger does not pile up in the bitmap.
     */
    private List<Pair<PatternNode, PatternNode>> linePairs;
    //合并两个key，方便索引
    private Map<String, PatternNode> nodeByKey;
    private Canvas canvas;
    private Paint paint;
    private int downX, downY;

    //起始点
    private PatternNode lastNode;
    //当前选择的路径
    private StringBuilder pathBuilder;
    private OnPatternListener listener;

    /**
     * When false, onTouchEvent consumes every event without drawing or reporting anything. The
     * constructor sets it to true.
     */
    private boolean enabled;

    /**
     * Lays out a 3x3 grid of nodes numbered 1 to 9 over a size x size square. In verify mode a
     * release compares the MD5 of the path with expectedCode; otherwise it reports the path.
     */
    public GestureDrawline(Context context, int size, boolean verifyMode, String expectedCode,
                           OnPatternListener listener) {
        super(context);
        this.verifyMode = verifyMode;
        this.expectedCode = expectedCode;
        this.listener = listener;
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width scales with the view; for example, size 600 gives a 15 px line.
        paint.setStrokeWidth(size / 40f);
        nodes = new ArrayList<PatternNode>();
        // Integer division sets the cell size. Size 600 gives cells of 200, so node 5 covers
        // [200,400) on both axes. When size is not a multiple of 3, the last size % 3 pixels on
        // each axis belong to no node.
        int cell = size / 3;
        for (int i = 0; i < 9; i++) {
            int left = (i % 3) * cell;
            int top = (i / 3) * cell;
            // Nodes are numbered row by row. For example, i = 5 gives left 400, top 200 and number
            // 6.
            nodes.add(new PatternNode(i + 1, left, top, left + cell, top + cell));
        }
        // The node that lies halfway on a straight line between two others, keyed "low,high".
        nodeByKey = new HashMap<String, PatternNode>();
        // Each triple is {a, b, middle} with a < b: the three rows, the three columns and both
        // diagonals, such as {3,7,5}.
        int[][] middles = {{1, 3, 2}, {4, 6, 5}, {7, 9, 8}, {1, 7, 4}, {2, 8, 5}, {3, 9, 6}, {1, 9, 5}, {3, 7, 5}};
        for (int[] m : middles) {
            // Node numbers start at 1, so the list index is one less.
            nodeByKey.put(m[0] + "," + m[1], nodes.get(m[2] - 1));
        }
        linePairs = new ArrayList<Pair<PatternNode, PatternNode>>();
        pathBuilder = new StringBuilder();
        enabled = true;
        // The layout size matches the bitmap, so the touch coordinates line up with the node
        // rectangles.
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!enabled) {
            return true;
        }

        paint.setColor(getResources().getColor(R.color.hr));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // This is null when the touch lands outside every cell. The move handler then
                // starts the path at the first node the finger enters.
                lastNode = findNodeAt(downX, downY);
                if (lastNode != null) {
                    lastNode.setStatus(1);
                    pathBuilder.append(lastNode.getNum());
                }

                invalidate(); //触发onDraw()
                return true;
            case MotionEvent.ACTION_MOVE:
                //重新绘制
                drawAllLines();
                // drawAllLines has just cleared the bitmap and redrawn the committed segments, so
                // the finger line drawn below lasts for one frame only.
                PatternNode moveNode = findNodeAt((int) event.getX(), (int) event.getY());
                if (lastNode == null && moveNode == null) {
                    return true;
                }

                // This starts a path that began outside the grid. The entered node becomes both
                // the start and the current node.
                if (lastNode == null) {
                    lastNode = moveNode;
                    lastNode.setStatus(1);
                    pathBuilder.append(lastNode.getNum());
                }

                // Only the finger line is drawn when the finger is over no node, over the current
                // node or over an already selected node. Selected nodes are therefore never added
                // to the path twice.
                if (moveNode == null || lastNode.equals(moveNode) || 1 == moveNode.getStatus()) {
                    //画最后的线
                    canvas.drawLine(lastNode.getCenterX(), lastNode.getCenterY(), event.getX(), event.getY(), paint);
                } else {
                    //落在节点上了
                    canvas.drawLine(lastNode.getCenterX(), lastNode.getCenterY(), moveNode.getCenterX(), moveNode.getCenterY(), paint);
                    moveNode.setStatus(1);
                    // For example, going from 1 to 3 looks up "1,3" and finds node 2. If 2 is
                    // unselected, the path grows from "1" to "123" with two segments. If 2 is
                    // already selected, "3" is appended directly.
                    PatternNode startEndMiddleNode = findLinkNode(lastNode, moveNode);
                    if (startEndMiddleNode == null || 1 == startEndMiddleNode.getStatus()) {
                        // 直接走下去
                        linePairs.add(new Pair<PatternNode, PatternNode>(lastNode, moveNode));
                        pathBuilder.append(moveNode.getNum());
                        lastNode = moveNode;
                    } else {
                        // 分两段连接
                        linePairs.add(new Pair<PatternNode, PatternNode>(lastNode, startEndMiddleNode));
                        pathBuilder.append(startEndMiddleNode.getNum());
                        linePairs.add(new Pair<PatternNode, PatternNode>(startEndMiddleNode, moveNode));
                        pathBuilder.append(moveNode.getNum());
                        startEndMiddleNode.setStatus(1);
                        lastNode = moveNode;
                    }

                }

                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The path is read before resetPattern empties the builder. It is an empty string
                // if the drag never touched a node.
                String path = pathBuilder.toString();
                resetPattern();
                if (verifyMode) {
                    // In verify mode, expectedCode and listener must be non-null, because methods
                    // are called on both.
                    if (expectedCode.equals(Md5Utils.md5(path))) {
                        listener.onPatternSuccess();
                    } else {
                        listener.onPatternFailure();
                    }
                } else {
                    listener.onPatternRecorded(path);
                }
                return true;
        }

        // Other actions, cancel included, are consumed without changing the path or calling the
        // listener.
        return true;
    }

    /**
     * The bounds are half-open, so a point on a shared edge belongs to the cell to its right or
     * below. The method returns null outside the grid.
     */
    private PatternNode findNodeAt(int x, int y) {
        for (PatternNode n : nodes) {
            if ((x >= n.getLeftX() && x < n.getRightX())) {
                if (y >= n.getTopY() && y < n.getBottomY()) {
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * Ordering the two numbers makes (3,1) and (1,3) share a key. Adjacent pairs such as 1,2 and
     * short diagonals such as 2,4 have no entry, so the result is null.
     */
    private PatternNode findLinkNode(PatternNode start, PatternNode end) {
        int s = start.getNum();
        int e = end.getNum();
        String key = s < e ? s + "," + e : e + "," + s;
        return nodeByKey.get(key);
    }

    /**
     * Clears the digit string, the segments, every node status and the bitmap, then redraws so the
     * screen is empty.
     */
    private void resetPattern() {
        pathBuilder.setLength(0);
        linePairs.clear();
        for (PatternNode n : nodes) {
            n.setStatus(0);
        }
        lastNode = null;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    private boolean verifyMode;
    private String expectedCode;

    public interface OnPatternListener {
        void onPatternSuccess();

        void onPatternRecorded(String path);

        void onPatternFailure();
    }

    /**
     * CLEAR mode wipes the bitmap to transparent before the committed segments are repainted with
     * the current paint.
     */
    private void drawAllLines() {
        //擦屏
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (Pair<PatternNode, PatternNode> np : linePairs) {
            canvas.drawLine(np.first.getCenterX(),
                    np.first.getCenterY(), np.second.getCenterX(), np.second.getCenterY(), paint);
        }
    }
}
