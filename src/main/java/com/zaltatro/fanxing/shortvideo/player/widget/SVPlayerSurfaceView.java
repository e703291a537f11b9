/*
 * A GL surface with an OpenGL ES 2 context that sizes itself to a 9:16 frame covering the whole
 * screen and uses negative margins to centre the overflow.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class SVPlayerSurfaceView extends GLSurfaceView {

    private int screenWidth;
    private int screenHeight;

    public SVPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEglContext();
        screenWidth = DeviceUtils.getScreenWidth(context);
        screenHeight = DeviceUtils.getScreenHeight(context);
    }

    private void initEglContext(){
        // GLSurfaceView requires this to run before a renderer is set.
        setEGLContextClientVersion(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // The parent must supply MarginLayoutParams; the measure specs are ignored in favour of
         // the screen size read in the constructor.
         ViewGroup.MarginLayoutParams layoutParams =
                 (ViewGroup.MarginLayoutParams) this.getLayoutParams();
         float screenRate = (float)screenWidth / (float)screenHeight;

         // Keep 9:16 and cover the screen, centering the overflow with negative margins
         int targetWidth, targetHeight;
         // 0.5625 is 9/16. A 1080×2340 screen gives 0.46, so the height stays 2340, the width
         // becomes 1316, and leftMargin is (1080 - 1316) / 2 = -118. An exact 9:16 screen such as
         // 1080×1920 takes the else branch and has no overflow.
         if(screenRate > 0.5625){
              targetWidth = screenWidth;
              targetHeight = (int)(targetWidth * 16.0f / 9.0f);
         }else{
              targetHeight = screenHeight;
              targetWidth = (int)(targetHeight * 9.0f / 16.0f);
         }
         setMeasuredDimension(targetWidth, targetHeight);
         layoutParams.leftMargin = (screenWidth - targetWidth) / 2;
         layoutParams.topMargin = (screenHeight - targetHeight) / 2;
         this.setLayoutParams(layoutParams);
    }
}
