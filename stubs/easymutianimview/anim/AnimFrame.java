package easymutianimview.anim;

/**
 * Stand-in for the unserved easymutianimview library: one key frame of a sprite's path. A sprite
 * reaches this frame's position and alpha over its duration; onFrame runs on every drawing tick
 * of that stretch and may move the frame.
 */
public class AnimFrame {
    public float x;
    public float y;
    public float offsetX;
    public float offsetY;
    public float alpha = 1f;
    public long duration;

    public void onFrame() {
    }
}
