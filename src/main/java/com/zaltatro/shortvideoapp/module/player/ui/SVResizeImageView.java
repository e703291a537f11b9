/*
 * Image view that works out its own size from a container size, a video size and a scale type, and
 * forces that size in onMeasure. updateLayoutSize does nothing when all five inputs match the last
 * call. Otherwise it stores them, computes mViewWidth/mViewHeight and requests a layout. onMeasure
 * applies the result only when both values are non-zero.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SVResizeImageView extends SVFrescoImageView {
    private int mScaleType;
    private int mContainerWidth;
    private int mContainerHeight;
    private int mVideoWidth;
    private int mVideoHeight;

    private int mViewWidth;
    private int mViewHeight;
    private boolean useFixSize = true;
    public SVResizeImageView(Context context) {
        super(context);
    }

    public SVResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVResizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example with container 1080x1920 (ratio 0.5625) and video 1920x1080 (ratio 1.778). Type 1
     * fits inside the container: 1080x607. Type 2 fills it and overflows: 3413x1920. Type 3 always
     * matches the width, here 1080x607. Type 4 fits, then fills a dimension when the leftover is
     * under a fifth. A 1080x1700 video gives 1080x1700, but 220 < 384 left over, so the result
     * becomes 1219x1920. Other types keep the previous size.
     */
    public void updateLayoutSize(int scaleType,int containerWidth, int containerHeight, int videoWidth, int videoHeight) {
        if(scaleType==mScaleType&&mContainerWidth==containerWidth&&mContainerHeight==containerHeight&&mVideoWidth==videoWidth&&mVideoHeight==videoHeight){
            return;
        }
        mScaleType=scaleType;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        float ratio = mContainerWidth / (float) mContainerHeight;
        float viewRatio = mVideoWidth / (float) mVideoHeight;
        switch (scaleType) {
            case 1:
                if (viewRatio > ratio) {//--
                    mViewWidth = mContainerWidth;
                    mViewHeight = (int) (mContainerWidth / viewRatio);
                } else {//|| 与容器等高、等宽
                    mViewHeight = mContainerHeight;
                    mViewWidth = (int) (mContainerHeight * viewRatio);
                }
                break;
            case 2:
                if (viewRatio > ratio) {//||
                    mViewHeight = mContainerHeight;
                    mViewWidth = (int) (viewRatio * mContainerHeight);
                } else {//--
                    mViewHeight = (int) (mContainerWidth / viewRatio);
                    mViewWidth = mContainerWidth;
                }
                break;
            case 3:
                mViewWidth = mContainerWidth;
                mViewHeight = (int) (mContainerWidth / viewRatio);
                break;
            case 4:
                if(viewRatio > ratio){
                    mViewWidth = mContainerWidth;
                    mViewHeight = (int) (mContainerWidth / viewRatio);
                    if(mContainerHeight - mViewHeight < mContainerHeight / 5.0F){
                        mViewHeight = mContainerHeight;
                        mViewWidth = (int) (mViewHeight * viewRatio);
                    }
                }else{
                    mViewHeight = mContainerHeight;
                    mViewWidth = (int) (mContainerHeight * viewRatio);
                    if(mContainerWidth - mViewWidth < mContainerWidth / 5.0F){
                        mViewWidth = mContainerWidth;
                        mViewHeight = (int) (mViewWidth / viewRatio);
                    }

                }
                break;

            default:
                break;
        }

        FxLogger.log("SVResize mViewWidth ="+mViewWidth+"  mViewHeight="+mViewHeight +" url="+getTag());
        this.requestLayout();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero values, such as before any successful updateLayoutSize, leave the normal
        // measurement in place.
        if(useFixSize&&mViewWidth!=0&&mViewHeight!=0){
            setMeasuredDimension(mViewWidth, mViewHeight);
        }
    }
}
