/*
 * A vertical sign-in day cell that inflates its own layout, then fills a day label, description,
 * picture and check mark from one SignActItem through setData. setData also decides whether a
 * state overlay is painted. When drawBackground is set, dispatchDraw draws that overlay over the
 * children and picks its drawable once by comparing the view width with a dimension.
 */
package com.zaltatro.fanxing.modul.mainframe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.modul.signin.entity.NewSignEntity;
import com.zaltatro.shortvideo.common.base.AppManager;

public class FxSignItemView extends LinearLayout {

	private TextView dayText;
	private TextView descText;
	private ImageView pictureView;
	private ImageView stateView;
	
	private Drawable backgroundDrawable;
	private boolean drawBackground = false;
	private int backgroundResId = 0;
	
	public FxSignItemView(Context context) {
		this(context, null);
	}

	public FxSignItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FxSignItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		setOrientation(VERTICAL);
		// Inflating with this view as the root attaches the layout's views as children, which is
		// why the findViewById calls below can find them.
		inflate(getContext(), R.layout.md, this);
		dayText = (TextView) findViewById(R.id.akj);
		descText = (TextView) findViewById(R.id.akm);
		pictureView = (ImageView) findViewById(R.id.akl);
		stateView = (ImageView) findViewById(R.id.akk);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after super.dispatchDraw puts the overlay on top of the children rather than
		// under them.
		super.dispatchDraw(canvas);
		if(drawBackground) {
			// The resource choice and the loaded drawable are cached on the first overlay draw and
			// never re-evaluated, so a later width change keeps the first pick.
			if(backgroundResId == 0) {
				if(getWidth() > getResources().getDimensionPixelSize(R.dimen.jg)) {
					backgroundResId = R.drawable.acz;
				} else {
					backgroundResId = R.drawable.a6d;
				}
			}
			if(backgroundDrawable == null) {
				backgroundDrawable = getResources().getDrawable(backgroundResId);
			}
			backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
			backgroundDrawable.draw(canvas);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	public void setData(NewSignEntity.SignActItem signActItem) {
		if(signActItem != null) {
			dayText.setText("第" + signActItem.day + "天");
			// An "@" in secondOrderName becomes a CRLF line break, so "A@B" shows on two lines.
			// secondOrderName must therefore be non-null here.
			String strDesc = signActItem.secondOrderName.replace("@", "\r\n");
			descText.setText(strDesc);
			AppManager.getImageLoader().displayImage(signActItem.pictureLink, pictureView, R.drawable.a6f);
			// receiveState 2 turns on the overlay with the a_a background. State 1 shows the check
			// mark with the a_b background. Any other state gets a_a with no overlay and no check
			// mark.
			drawBackground =  signActItem.receiveState == 2;
			boolean checked = signActItem.receiveState == 1;
			setBackgroundResource(checked ? R.drawable.a_b : R.drawable.a_a);
			stateView.setVisibility(checked ? VISIBLE : GONE);
		}
	}
}
