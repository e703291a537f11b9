/*
 * Rounds a view's corners and can stroke a border along them. With four equal, set radii on API
 * 21+, it clips through the view outline. Otherwise onLayout rebuilds a clip path from the view's
 * size, onDraw clips the canvas to it, and onDrawOverlay strokes the border path. setView picks
 * the mode and creates the path and rect that onLayout fills, so it must run before layout. The
 * setters change radii or border, then call setView, requestLayout or invalidate.
 */
package com.zaltatro.uilib.widget.decor;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.util.DensityUtils;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

import java.util.Arrays;

/**
 * Module description:圆角行为
 */
public class CornerRadiusBehavior<T extends View> extends BaseDecorator<T> {

    private Path clipPath;
    // 4个数字，代表四个角的半径
    private final float[] radii = new float[]{-1f,-1f,-1f,-1f}; // 0 1 2 3 左上角 右上角 右下角 左下角
    /**
     * Uniform radius in pixels. It is copied to all four corners only when no single corner was
     * given; -1 means unset.
     */
    private float cornerRadius = -1;
    private Path borderPath;
    private int borderColor;
    private Paint borderPaint;
    /**
     * Border stroke width in pixels. A value of 0 or less means no border.
     */
    private float borderWidth = 0;
    private RectF rect;
    /**
     * True when corners are shaped by the path in onDraw rather than by the view outline.
     */
    private boolean clipToOutline;
    private T view;

    @Override
    public void applyAttributes(T view,TypedArray typedArray) {
        // A missing dimension comes back as -1, which later steps treat as an unset corner.
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.KGUIView_kgui_corner_radius,-1);
        radii[0] = typedArray.getDimensionPixelSize(R.styleable.KGUIView_kgui_corner_radius_top_left,-1);
        radii[1] = typedArray.getDimensionPixelSize(R.styleable.KGUIView_kgui_corner_radius_top_right,-1);
        radii[2] = typedArray.getDimensionPixelSize(R.styleable.KGUIView_kgui_corner_radius_bottom_right,-1);
        radii[3] = typedArray.getDimensionPixelSize(R.styleable.KGUIView_kgui_corner_radius_bottom_left,-1);
        // A missing border width comes back as -1, so no paint is made and nothing is stroked.
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.KGUIView_kgui_border_width,-1);
        borderColor = typedArray.getColor(R.styleable.KGUIView_kgui_border_color,Color.TRANSPARENT);
        setView(view);
    }

    @Override
    public void setView(final T view) {
        this.view = view;
        boolean hasCorner = false;
        boolean isPartCorner = false;
        // isPartCorner ends true if any corner is unset, and hasCorner if any corner is set.
        // Example: with only top_left = 8, both are true, so the other three corners are later
        // clamped to 0 and drawn square.
        for (int i = 0, len = radii.length; i < len; i++) {
            if(radii[i] < 0f){
                isPartCorner = true;
            }else{
                hasCorner = true;
            }
        }
        // 未单独设置任何角时，四个角统一使用cornerRadius
        if(!hasCorner){
            // With no single corner given, cornerRadius fills all four. If it is also unset, the
            // radii stay -1 and isPartCorner stays true, which forces path mode with every radius
            // clamped to 0.
            if(cornerRadius < 0f){
                cornerRadius = -1f;
            }else{
                isPartCorner = false;
            }
            for (int i = 0, len = radii.length; i < len; i++) {
                radii[i] = cornerRadius;
            }
        }
        // Outline clipping needs API 21 and four equal, non-negative radii, because setRoundRect
        // takes only one radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isPartCorner
                && radii[0] == radii[1] && radii[1] == radii[2] && radii[2] == radii[3]) {
            clipToOutline = false;
            view.setClipToOutline(true);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The radius is capped at half the height when it exceeds that, otherwise at
                    // half the width. Example: radius 100 on a 200x40 view becomes 20.
                    float radius = radii[0];
                    if(radius > view.getHeight()/2f){
                        radius = view.getHeight()/2f;
                    }else if(radius > view.getWidth()/2f){
                        radius = view.getWidth()/2f;
                    }
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        }else{
            // Turns off outline clipping that an earlier setView call may have enabled, since the
            // path now shapes the corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setClipToOutline(false);
            }
            clipToOutline = true;
        }
        // onLayout uses both objects, so setView must have run before the first layout.
        clipPath = new Path();
        rect = new RectF();
        updateBorderPaint();
        // ViewGroups skip their own drawing by default. Clearing that flag lets the view's draw
        // pass run.
        if(view instanceof ViewGroup){
            view.setWillNotDraw(false);
        }
    }

    /**
     * The paint is created once, on the first positive width, and after that only updated. A width
     * of 0 or less leaves any earlier paint unchanged.
     */
    private void updateBorderPaint() {
        if(borderWidth > 0f){
            if(borderPaint == null){
                borderPaint = new Paint();
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setAntiAlias(true);
            }
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A border turns on path clipping even in outline mode.
        if(clipToOutline || borderWidth > 0f){
           canvas.clipPath(clipPath);
        }
    }

    @Override
    public void onDrawOverlay(Canvas canvas) {
        if(borderWidth > 0f){
            canvas.drawPath(borderPath,borderPaint);
        }
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilds the paths from the current size on each layout. Outline mode without a border
        // needs no paths.
        if(clipToOutline || borderWidth > 0f){
            if(borderWidth < 0f){
                borderWidth = 0f;
            }
            rect.set(0f,0f,view.getWidth(),view.getHeight());
            clipPath.reset();

            // Works on a copy so the -1 markers in radii survive for setExistingCornerRadius.
            // Unset corners become 0, and larger ones are capped at half the height, otherwise
            // half the width. Example: radii 8,-1,30,-1 on a 100x40 view give 8,0,20,0.
            float[] radius = Arrays.copyOf(radii,radii.length);
            {
                for (int i = 0; i < radius.length; i++) {
                    if (radius[i] < 0f) {
                        radius[i] = 0f;
                    } else if (radius[i] > view.getHeight() / 2f) {
                        radius[i] = view.getHeight() / 2f;
                    } else if (radius[i] > view.getWidth() / 2f) {
                        radius[i] = view.getWidth() / 2f;
                    }
                }
            }
            // Path takes an x and a y radius per corner, ordered top-left, top-right,
            // bottom-right, bottom-left, so each value appears twice.
            float[] radiusExector = new float[]{
                    radius[0],radius[0],radius[1],radius[1],radius[2],radius[2],radius[3],radius[3],
            };
            clipPath.addRoundRect(rect,radiusExector, Path.Direction.CCW);
            if(borderWidth > 0f){
                // The border rect is inset by half the stroke so the whole stroke stays inside the
                // view. Example: width 4 on a 100x40 view gives 2,2 to 98,38.
                rect.set(borderWidth/2f, borderWidth/2f,view.getWidth() - borderWidth/2f,view.getHeight() - borderWidth/2f);
                if(borderPath == null){
                    borderPath = new Path();
                }
                borderPath.reset();
                borderPath.addRoundRect(rect,radiusExector, Path.Direction.CCW);
            }
        }
    }

    /**
     * The radius is given in dp and replaces all four corners. setView then picks outline or path
     * mode again.
     */
    public void setCornerRadius(float cornerRadius) {
        float radiusPx =  DensityUtils.dpToPx(cornerRadius);
        for (int i = 0, len = radii.length; i < len; i++) {
            radii[i] = radiusPx;
        }
        setView(view);
        view.requestLayout();
    }

    /**
     * Only corners already set (non-negative) take the new radius, so unset corners stay square.
     */
    public void setExistingCornerRadius(float cornerRadius){
        float radiusPx =  DensityUtils.dpToPx(cornerRadius);
        for (int i = 0, len = radii.length; i < len; i++) {
            if(radii[i] >= 0){
                radii[i] = radiusPx;
            }
        }
        setView(view);
        view.requestLayout();
    }

    /**
     * The width is in pixels, unlike the dp corner setters. requestLayout makes onLayout rebuild
     * the border path.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        updateBorderPaint();
        view.requestLayout();
    }

    /**
     * Only the paint color changes, so a redraw is enough. With no positive width the paint is
     * left untouched.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        updateBorderPaint();
        view.invalidate();
    }
}
