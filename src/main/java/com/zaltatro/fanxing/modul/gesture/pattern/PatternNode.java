package com.zaltatro.fanxing.modul.gesture.pattern;

/**
 * One touch target of the pattern lock: its number in the 3x3 grid (1 to 9), its bounds in view
 * pixels and its state (0 idle, 1 selected).
 */
public class PatternNode {

    private final int num;
    private final int leftX;
    private final int topY;
    private final int rightX;
    private final int bottomY;
    private int status;

    public PatternNode(int num, int leftX, int topY, int rightX, int bottomY) {
        this.num = num;
        this.leftX = leftX;
        this.topY = topY;
        this.rightX = rightX;
        this.bottomY = bottomY;
    }

    public int getNum() {
        return num;
    }

    public int getLeftX() {
        return leftX;
    }

    public int getTopY() {
        return topY;
    }

    public int getRightX() {
        return rightX;
    }

    public int getBottomY() {
        return bottomY;
    }

    public float getCenterX() {
        return (leftX + rightX) / 2f;
    }

    public float getCenterY() {
        return (topY + bottomY) / 2f;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
