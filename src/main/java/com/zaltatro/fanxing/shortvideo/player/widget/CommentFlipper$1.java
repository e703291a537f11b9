package com.zaltatro.fanxing.shortvideo.player.widget;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration that draws a gradient through an xfermode over the top 200px of the list; paint,
 * xfermode and gradient must be set before drawing.
 */
class CommentFlipper$1 extends RecyclerView.ItemDecoration {
    Paint paint;
    Xfermode xfermode;
    LinearGradient gradient;

    @Override
    public void b(Canvas c2, RecyclerView parent, RecyclerView.State state) {
        super.b(c2, parent, state);
        paint.setXfermode(xfermode);
        paint.setShader(gradient);
        c2.drawRect(0, 0, parent.getRight(), 200, paint);
        // The xfermode is cleared so that later uses of this paint draw normally.
        paint.setXfermode(null);
    }

    @Override
    public void a(Canvas c2, RecyclerView parent, RecyclerView.State state) {
        super.a(c2, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

}
