package com.sensetime.stmobile.model;

/**
 * Stand-in for the SenseTime SDK's detection result (not served). It holds no detected points,
 * so turning or mirroring it leaves it as it is.
 */
public class STHumanAction {

    public static STHumanAction humanActionRotate(int height, int width, int orientation, boolean rotateBackground, STHumanAction action) {
        return action;
    }

    public static STHumanAction humanActionMirror(int width, STHumanAction action) {
        return action;
    }
}
