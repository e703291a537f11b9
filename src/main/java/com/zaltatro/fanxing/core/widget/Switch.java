/*
 * Renders a two-state toggle as a track drawable with a sliding thumb that carries the on or off
 * label, placed at the right end of the compound button with the button's own text to its left.
 * onMeasure builds the label layouts and derives the switch and thumb widths, onLayout fixes the
 * switch rectangle from vertical gravity, and onDraw paints track, thumb and label from those
 * values. onTouchEvent moves dragState from 0 (idle) to 1 (pressed on the thumb) to 2 (dragging),
 * shifting thumbPosition, and stopDrag settles the checked state from fling velocity or thumb
 * position. The shared padding Rect is scratch space refilled by each getPadding call.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;

import com.zaltatro.coolchild.R;

public class Switch extends CompoundButton {
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    private final Drawable thumbDrawable;
    private float thumbPosition;
    private int switchWidth;
    private int switchHeight;
    private int thumbWidth;
    private int switchLeft;
    private int switchTop;
    private int switchRight;
    private int switchBottom;
    private ColorStateList textColor;
    private CharSequence textOn;
    private CharSequence textOff;
    private final Drawable trackDrawable;
    private final int switchPadding;
    private final int switchMinWidth;
    private final int thumbTextPadding;
    private final int touchSlop;
    private float downX, downY;
    private final int minFlingVelocity;
    private int dragState;

    private Layout onLayout;
    private Layout offLayout;

    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    private final Rect padding = new Rect();
    private final TextPaint textPaint;

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bb);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Resources res = getResources();
        textPaint.density = res.getDisplayMetrics().density;
        // Values are read by index from the styled attributes, with defStyle as the default style
        // attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, com.zaltatro.shortvideoapp.R.styleable.FXSwitchEx, defStyle, 0);
        thumbDrawable = a.getDrawable(5);
        trackDrawable = a.getDrawable(7);
        textOn = a.getText(4);
        textOff = a.getText(3);
        switchPadding = a.getDimensionPixelSize(6, 0);
        switchMinWidth = a.getDimensionPixelSize(0, 0);
        thumbTextPadding = a.getDimensionPixelSize(1, 0);
        // Without a text appearance textColor stays null, and onDraw then never sets a color on
        // the paint.
        int appearance = a.getResourceId(2, 0);
        if (appearance != 0) {
            applyTextAppearance(context, appearance);
        }
        a.recycle();

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        // At this point switchWidth and thumbWidth are still 0, so the thumb position set here is
        // provisional; onLayout recomputes it once sizes are measured.
        refreshDrawableState();
        setChecked(isChecked());
    }

    /**
     * Reads color (index 3), size (0), typeface family (1) and style (2); a missing color falls
     * back to the view's own text colors, and a size of 0 or the current size skips the relayout.
     */
    public void applyTextAppearance(Context context, int resid) {
        TypedArray appearance = context.obtainStyledAttributes(resid, com.zaltatro.shortvideoapp.R.styleable.FXAndroid);
        ColorStateList textColor = appearance.getColorStateList(3);
        if (textColor != null) {
            this.textColor = textColor;
        } else {
            this.textColor = getTextColors();
        }
        int textSize = appearance.getDimensionPixelSize(0, 0);
        if (textSize != 0 && textSize != textPaint.getTextSize()) {
            textPaint.setTextSize(textSize);
            requestLayout();
        }
        applyTypefaceFamily(appearance.getInt(1, -1), appearance.getInt(2, -1));
        appearance.recycle();
    }

    /**
     * Codes 1, 2 and 3 pick sans-serif, serif and monospace; any other code, including the -1
     * default, passes null so the default typeface is used.
     */
    private void applyTypefaceFamily(int typeface, int tf) {
        Typeface tfam = null;
        switch (typeface) {
        case 1:
            tfam = Typeface.SANS_SERIF;
            break;
        case 2:
            tfam = Typeface.SERIF;
            break;
        case 3:
            tfam = Typeface.MONOSPACE;
            break;
        }
        applyTypeface(tfam, tf);
    }

    public void applyTypeface(Typeface typeface, int style) {
        if (style > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(typeface, style);
            }
            setSwitchTypeface(typeface);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            // Bits requested but not provided by the typeface are faked; e.g. style 3 (bold and
            // italic) on a typeface whose style is 1 gives need 2, so only italic is simulated
            // with a -0.25 skew.
            int need = style & ~typefaceStyle;
            textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            setSwitchTypeface(typeface);
        }
    }

    public void setSwitchTypeface(Typeface tf) {
        // Compares by reference, so relayout and redraw happen only when a different Typeface
        // object is set.
        if (textPaint.getTypeface() != tf) {
            textPaint.setTypeface(tf);
            requestLayout();
            invalidate();
        }
    }

    public CharSequence getTextOn() {
        return textOn;
    }

    public void setTextOn(CharSequence text) {
        this.textOn = text;
        // Dropping the cached layout makes the next onMeasure rebuild it from the new text.
        onLayout = null;
        requestLayout();
    }

    public CharSequence getTextOff() {
        return textOff;
    }

    public void setTextOff(CharSequence text) {
        this.textOff = text;
        offLayout = null;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (onLayout == null) {
            onLayout = makeLayout(textOn);
        }
        if (offLayout == null) {
            offLayout = makeLayout(textOff);
        }

        // The track padding is counted once on the width; e.g. labels 40 px wide, switchPadding 4
        // and padding 2 and 2 give 40*2 + 16 + 4 = 100, unless switchMinWidth is larger.
        trackDrawable.getPadding(padding);
        final int maxTextWidth = Math.max(onLayout.getWidth(), offLayout.getWidth());
        final int switchWidth = Math.max(switchMinWidth, maxTextWidth * 2 + switchPadding * 4 + padding.left + padding.right);
        final int switchHeight = trackDrawable.getIntrinsicHeight();

        // The thumb fits the wider label plus switchPadding on both sides; with the numbers above
        // it is 48.
        thumbWidth = maxTextWidth + switchPadding * 2;

        // switchWidth must be stored before super.onMeasure, because getCompoundPaddingRight adds
        // it to reserve room for the switch.
        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Raises the measured height to the track height; from Honeycomb on, the measured width is
        // passed with its state bits kept.
        if (getMeasuredHeight() < switchHeight) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setMeasuredDimension(getMeasuredWidth(), switchHeight);
            } else {
                setMeasuredDimension(getMeasuredWidthAndState(), switchHeight);
            }
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);

        // Announces the label for the current state; an empty label falls back to a string
        // resource.
        if (isChecked()) {
            CharSequence text = onLayout.getText();
            if (TextUtils.isEmpty(text)) {
                text = getContext().getString(R.string.rc);
            }
            event.getText().add(text);
        } else {
            CharSequence text = offLayout != null ? offLayout.getText() : null;
            if (TextUtils.isEmpty(text)) {
                text = getContext().getString(R.string.rb);
            }
            event.getText().add(text);
        }
    }

    private Layout makeLayout(CharSequence text) {
        // The layout width is the rounded-up desired width of the text, so the label stays on one
        // line.
        return new StaticLayout(text, textPaint, (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)), Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
    }

    /**
     * Thumb padding overwrites the shared Rect here. With switchLeft 100, thumbPosition 30,
     * touchSlop 8, thumbWidth 48 and zero padding, the box spans x 122 to 178 and the switch
     * height plus 8 above and below.
     */
    private boolean hitThumb(float x, float y) {
        thumbDrawable.getPadding(padding);
        final int top = switchTop;
        final int bottom = switchBottom;

        final int left = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
        final int right = left + thumbWidth + padding.left + padding.right + touchSlop;
        final int bottomm = bottom + touchSlop;
        final int topp = top - touchSlop;
        return x > left && x < right && y > topp && y < bottomm;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        velocityTracker.addMovement(ev);
        // Before Froyo getActionMasked is unavailable, so the raw action is used.
        final int action = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? ev.getAction() : ev.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            final float x = ev.getX();
            final float y = ev.getY();
            // A press only arms a drag when it lands on the thumb of an enabled switch; the event
            // still reaches super so the button shows its press.
            if (isEnabled() && hitThumb(x, y)) {
                dragState = 1;
                downX = x;
                downY = y;
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            // Ending a drag is handled by stopDrag and consumed, so super's click does not toggle
            // the state a second time.
            if (dragState == 2) {
                stopDrag(ev);
                return true;
            }
            // A press without a drag goes to super, where a tap toggles the state through the
            // normal click path.
            dragState = 0;
            velocityTracker.clear();
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            if (dragState == 2) {
                stopDrag(ev);
                return true;
            }
            dragState = 0;
            velocityTracker.clear();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            switch (dragState) {
            case 1: {
                final float x = ev.getX();
                final float y = ev.getY();
                final float dx = Math.abs(x - downX);
                final float dy = Math.abs(y - downY);
                // Movement past the slop on either axis starts a drag; the parent is told not to
                // intercept, and the reference point is reset so the thumb moves from here.
                if (dx > touchSlop || dy > touchSlop) {
                    dragState = 2;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downX = x;
                    downY = y;
                    return true;
                }
                break;
            }
            case 2: {
                final float x = ev.getX();
                final float dx = x - downX;
                // Moves by the change since the last event, clamped to 0 through the scroll range;
                // e.g. range 52, position 50 and dx 10 give 52.
                final float newPos = Math.max(0, Math.min(thumbPosition + dx, getThumbScrollRange()));
                if (newPos != thumbPosition) {
                    thumbPosition = newPos;
                    downX = x;
                    invalidate();
                }
                // Drag moves are consumed so super does not treat them as part of a tap.
                return true;
            }
            }
            break;
        }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Sends a cancelled copy of the event to super so it drops its pressed state without
     * performing a click; the copy is recycled afterwards.
     */
    private void cancelTouch(MotionEvent ev) {
        MotionEvent c = MotionEvent.obtain(ev);
        c.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(c);
        c.recycle();
    }

    private void stopDrag(MotionEvent ev) {
        dragState = 0;

        boolean commitChange;
        // Only a release on an enabled switch commits; a cancel, or a disabled switch, restores
        // the current state and snaps the thumb back.
        final boolean success = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();
        if (success) {
            commitChange = true;
        } else {
            commitChange = false;
        }
        
        cancelTouch(ev);

        if (!commitChange) {
            commitChecked(isChecked());
            return;
        }

        // Velocity is in pixels per second; a fling faster than the minimum decides by direction,
        // rightward meaning checked.
        velocityTracker.computeCurrentVelocity(1000);
        boolean newState;
        float xvel = velocityTracker.getXVelocity();
        if (Math.abs(xvel) > minFlingVelocity) {
            newState = xvel > 0;
        } else {
            newState = getTargetCheckedState();
        }

        commitChecked(newState);
    }

    private void commitChecked(boolean checked) {
        setChecked(checked);
    }

    private boolean getTargetCheckedState() {
        // Integer midpoint of the range; e.g. range 52 makes positions from 26 on count as
        // checked.
        return thumbPosition >= getThumbScrollRange() / 2;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Snaps the thumb to either end; before measurement the range is not yet meaningful, which
        // onLayout corrects.
        thumbPosition = checked ? getThumbScrollRange() : 0;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        thumbPosition = isChecked() ? getThumbScrollRange() : 0;
        // The switch sits flush against the right padding, left of it by switchWidth.
        int switchRight = getWidth() - getPaddingRight();
        int switchLeft = switchRight - switchWidth;

        int switchTop = 0;
        int switchBottom = 0;
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
        // Unhandled gravities fall through to top alignment.
        default:
        case Gravity.TOP:
            switchTop = getPaddingTop();
            switchBottom = switchTop + switchHeight;
            break;

        case Gravity.CENTER_VERTICAL:
            // Centers within the padded area; e.g. paddings 4 and 4, height 60 and switchHeight 30
            // give top 15 and bottom 45.
            switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 - switchHeight / 2;
            switchBottom = switchTop + switchHeight;
            break;

        case Gravity.BOTTOM:
            switchBottom = getHeight() - getPaddingBottom();
            switchTop = switchBottom - switchHeight;
            break;
        }

        // These bounds are read by hitThumb and onDraw.
        this.switchLeft = switchLeft;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = switchRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int switchLeft = this.switchLeft;
        final int switchTop = this.switchTop;
        final int switchRight = this.switchRight;
        final int switchBottom = this.switchBottom;

        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(canvas);
        canvas.save();

        trackDrawable.getPadding(padding);
        final int switchInnerLeft = switchLeft + padding.left;
        final int switchInnerTop = switchTop + padding.top;
        final int switchInnerRight = switchRight - padding.right;
        final int switchInnerBottom = switchBottom - padding.bottom;
        // Clips horizontally to the track's inner area but keeps the full height, so the thumb
        // cannot paint over the track's side padding.
        canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);

        thumbDrawable.getPadding(padding);
        final int thumbPos = (int) (thumbPosition + 0.5f);
        // The thumb's own padding extends it outward so its content area begins at the inner track
        // edge plus the thumb offset.
        final int thumbLeft = switchInnerLeft - padding.left + thumbPos;
        final int thumbRight = switchInnerLeft + thumbPos + thumbWidth + padding.right;

        thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
        thumbDrawable.draw(canvas);

        if (textColor != null) {
            textPaint.setColor(textColor.getColorForState(getDrawableState(), textColor.getDefaultColor()));
        }
        textPaint.drawableState = getDrawableState();
        // The label follows the thumb's side rather than the checked state, so it flips mid-drag
        // once the thumb passes the midpoint.
        Layout switchText = getTargetCheckedState() ? onLayout : offLayout;

        // Centers the label horizontally on the thumb and vertically in the track's inner area.
        canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2, (switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight() / 2);
        switchText.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getCompoundPaddingRight() {
        // Reserves the switch width, plus thumbTextPadding when there is button text, so the text
        // ends left of the switch.
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += thumbTextPadding;
        }
        return padding;
    }

    private int getThumbScrollRange() {
        // Guards calls made before the constructor assigns trackDrawable, such as from the
        // superclass constructor; the range is then 0.
        if (trackDrawable == null) {
            return 0;
        }
        trackDrawable.getPadding(padding);
        return switchWidth - thumbWidth - padding.left - padding.right;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the checked state can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Pushing the view's state into both drawables lets their state lists follow pressed,
        // checked and enabled changes.
        final int[] myDrawableState = getDrawableState();

        // Set the state of the Drawable
        if (thumbDrawable != null) {
            thumbDrawable.setState(myDrawableState);
        }
        if (trackDrawable != null) {
            trackDrawable.setState(myDrawableState);
        }

        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the two drawables lets them schedule invalidations on this view.
        return super.verifyDrawable(who) || who == thumbDrawable || who == trackDrawable;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        thumbDrawable.jumpToCurrentState();
        trackDrawable.jumpToCurrentState();
    }

}
