package easymutianimview.anim;

import java.util.ArrayList;

/**
 * Stand-in for the unserved easymutianimview library: how many sprites to start, the key frames
 * they all follow and the image drawn for each.
 */
public class AnimConfig {
    public int count = 1;
    public ArrayList<AnimFrame> frames = new ArrayList<>();
    private int imageRes;

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
