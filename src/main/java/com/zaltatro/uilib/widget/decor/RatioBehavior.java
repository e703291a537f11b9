/*
 * Sizes a view from one dimension and a width-to-height ratio. applyAttributes parses a string
 * shaped like side,w:h, where side w means the width is known. measure derives the other dimension
 * from it, and applyLayoutParams sets that derived dimension to 0 in the layout params.
 */
package com.zaltatro.uilib.widget.decor;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

/**
 * Module description:尺寸比例行为
 */
public class RatioBehavior<T extends View> extends BaseDecorator<T> {

    /**
     * 为true时按宽度来测量
     */
     boolean horizontal ;

    /**
     * Width divided by height. A value of 0 or less means no ratio, and measure then returns null.
     */
    float ratio = -1;

    @Override
    public void applyAttributes(T view,TypedArray array) {
        super.applyAttributes(view,array);
        try {
            String ratioWh = array.getString(R.styleable.KGUIView_kgui_ratio_wh);
            if (!TextUtils.isEmpty(ratioWh)) {
                // Example: "w,16:9" gives horizontal true and a ratio of about 1.78; any first
                // token other than w measures from the height. Wrong part counts leave the ratio
                // unset, and a number that fails to parse resets it to -1.
                String[] params = ratioWh.split(",");
                if (params.length == 2) {
                    horizontal = params[0].equals("w");
                    String[] wh = params[1].split(":");
                    if (wh.length == 2) {
                        ratio = Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            ratio = -1;
        }
        applyLayoutParams();
    }

    @Override
    public void setView(T view) {
        super.setView(view);
    }

    public void setHorizontal(boolean widthEnable){
        this.horizontal = widthEnable;
    }

    @Override
    public int[] measure(int layoutWidth, int layoutHeight) {
        // Example: ratio 2 with width 300 gives 300x150, and with height 100 gives 200x100. The
        // int casts truncate.
        if(ratio > 0){
            if(horizontal){
                // 按宽来测量,设置高度
                return new int[]{layoutWidth,(int)(layoutWidth/ratio) };
            }else{
                // 按高来测量，设置宽度
                return new int[]{(int)(layoutHeight*ratio), layoutHeight};
            }
        }
        return null;
    }

    public void setRatio(float ratio){
        this.ratio = ratio;
        applyLayoutParams();
        view.requestLayout();
    }

    /**
     * Needs a bound view. Without layout params nothing changes.
     */
    private void applyLayoutParams(){
        if(ratio > 0){
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if(lp != null ){
                if(horizontal){
                    lp.height = 0;
                }else {
                    lp.width = 0;
                }
            }
        }
    }

}
