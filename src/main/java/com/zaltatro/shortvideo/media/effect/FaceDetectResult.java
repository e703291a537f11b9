/*
 * Plain holder for one face; each point is a float x and y, filled in elsewhere.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * The face points (106 a face) that face detection found in a frame.
 */
public class FaceDetectResult {
    public FacePoint[] facePoints;

    public static class FacePoint {
        public float x;
        public float y;
    }
}
