/*
 * Builds a compound text input from an inflated layout: an EditText with a left icon, a clear
 * button, an arrow icon, a right-hand text and a password toggle, configured from styled XML
 * attributes in the constructor. The constructor wires a TextWatcher and a focus listener that
 * read the show flags to decide when the clear button and right text appear, and both then forward
 * events to optional caller listeners. The length filter counts characters in the U+4E00–U+9FA5
 * range as two units, so maxLength caps a weighted width rather than a character count. Setters
 * that touch child views depend on the constructor having looked those views up.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.resource.CornerMaskStyleable;

public class FXInputEditText extends RelativeLayout {
	private Context context;
	View rootView;
	private ImageView leftIcon;
	private ImageView clearIcon;
	private ImageView arrowIcon;
	private TextView rightText;
	private EditText editText;
	/**
	 * Records which of the two arrow drawables is showing; it starts true, so the first
	 * toggleArrowIcon call switches to the a6q drawable.
	 */
	boolean arrowToggled = true;
	/**
	 * Re-entry guard for toggleArrowIcon: true means a toggle may start; it is cleared while the
	 * drawable is switched and set back afterwards.
	 */
	boolean toggleBusy = true;
	/**
	 * showClearIcon is read by both listeners below to decide whether they may touch the clear
	 * button at all; each flag is kept in step with its child's visibility by the matching setShow
	 * method.
	 */
	private boolean showLeftIcon ;
	private boolean showArrowIcon ;
	private boolean showClearIcon ;
	private boolean showRightText ;
  
	int textColor;
	int hintTextColor;
	int containerPaddingLeft;
	int containerPaddingRight;
	int editPaddingLeft;
	
   /**
    * Records the last value passed to setPassword; the toggle below decides its next state from
    * its label text, not from this field.
    */
   boolean passwordMode;
   private TextView passwordToggle;//密码切换实例

    public FXInputEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        TypedArray a = null;
        try {
        	// Attribute values are read by index from the CornerMaskStyleable.FxInputEditText
        	// array; the finally block recycles the array even if inflation or a view lookup
        	// throws.
        	a = context.obtainStyledAttributes(attrs, CornerMaskStyleable.FxInputEditText);
        	int layoutId = a.getResourceId(12, R.layout.bt);
	    	// The layout comes from an attribute and falls back to R.layout.bt; a replacement
	    	// layout must contain every id looked up below, or the casts and setters will
	    	// dereference null.
	    	rootView = LayoutInflater.from(context).inflate(layoutId, null);
	    	addView(rootView);
	    	editText =(EditText) rootView.findViewById(R.id.gf);
	    	rightText = (TextView)rootView.findViewById(R.id.gj);
	    	leftIcon = (ImageView)rootView.findViewById(R.id.ge);
	    	clearIcon = (ImageView)rootView.findViewById(R.id.gg);
	    	arrowIcon = (ImageView)rootView.findViewById(R.id.gh);
	    	editText.setSelectAllOnFocus(false);
	    	showLeftIcon=a.getBoolean(15, false);
	    	showArrowIcon=a.getBoolean(13, false);
	    	showClearIcon=a.getBoolean(14, false);
	    	showRightText=a.getBoolean(16, false);
	    	// Applying the flags through the setters both stores them and sets each child's
	    	// visibility; the clear button may still be hidden again a few lines below.
	    	setShowLeftIcon(showLeftIcon);
	    	setShowClearIcon(showClearIcon);
	    	setShowArrowIcon(showArrowIcon);
	    	setShowRightText(showRightText);
	    	String hint = a.getString(5);
	    	if(!TextUtils.isEmpty(hint)){
	    		editText.setHint(hint);
	    	}
	    	String text = a.getString(4);
	    	// The initial text is set before the TextWatcher is attached further down, so it
	    	// neither hides the right text nor reaches the caller listener; when there is no text,
	    	// the clear button is hidden here instead.
	    	if(!TextUtils.isEmpty(text)){
	    		editText.setText(text);
	    	}else{
	    		clearIcon.setVisibility(View.GONE);
	    	}
	    	// The focus listener never runs for a field that cannot take focus, so the clear
	    	// button is not shown that way; the text watcher can still show it after a later text
	    	// change.
	    	if(!editText.isFocusable()){
	    		clearIcon.setVisibility(View.GONE);
	    	}
	    	 String hintText = a.getString(18);
	    	 rightText.setText(hintText);
    	     textColor = a.getColor(1,Color.parseColor("#848484"));
    	     editText.setTextColor(textColor);
    	     hintTextColor=a.getColor(2,Color.parseColor("#FFA7A7A7"));
    	     editText.setHintTextColor(hintTextColor);
    	     // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
    	     // second time.
    	     int textSize=a.getDimensionPixelOffset(0,this.context.getResources().getDimensionPixelSize(R.dimen.em));
    	     editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    	     int backGroundResId = a.getResourceId(3, R.color.dv);
    	     setBackgroundResource(backGroundResId);
    	     int leftIconResId = a.getResourceId(17, R.color.dv);
    	     leftIcon.setImageResource(leftIconResId);
    	     // This runs during construction, so it replaces whatever inputType the inflated
    	     // EditText declared.
    	     setPassword(a.getBoolean(6, false));
    	     int editTextId=a.getResourceId(11,0);
            // An id from the attributes is given to the inner EditText; zero means none was
            // supplied, and the layout's own id is kept.
            if(editText!=null&&editTextId!=0){
                editText.setId(editTextId);
            }
            int defaultPaddingLeft=getContext().getResources().getDimensionPixelSize(R.dimen.j2);
            int defaultPaddingRight=getContext().getResources().getDimensionPixelSize(R.dimen.j3);
            containerPaddingLeft=a.getDimensionPixelSize(9,defaultPaddingLeft);
            containerPaddingRight=a.getDimensionPixelOffset(10,defaultPaddingRight);
    	    rootView.findViewById(R.id.gd).setPadding(containerPaddingLeft, 0, containerPaddingRight, 0);
    	    clearIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setText("");
				}
			});
    	    editText.addTextChangedListener(textWatcher);
    	   int defaultEditPaddingLeft= getContext().getResources().getDimensionPixelSize(R.dimen.ce);
    	    editPaddingLeft=a.getDimensionPixelSize(20,defaultEditPaddingLeft);
    	    editText.setPadding(editPaddingLeft, 0, 0, 0);
			int maxLength = a.getInt(8, 64);
			final boolean simpleLengthFilter = a.getBoolean(19, false);
			// maxLength defaults to 64; with the simple flag it counts characters, and otherwise
			// it counts the weighted units from measureByteLength.
			editText.setFilters(createLengthFilters(simpleLengthFilter, maxLength));
			editText.setOnFocusChangeListener(focusChangeListener);
	        passwordToggle = (TextView) rootView.findViewById(R.id.gi);
	        // The toggle starts hidden and showing its first label; the label text is its only
	        // state, and each click flips setPassword and swaps to the other label.
	        passwordToggle.setVisibility(View.GONE);
	        passwordToggle.setText("隐藏密码");
	        passwordToggle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (passwordToggle.getText().equals("隐藏密码")) {
						setPassword(true);
						passwordToggle.setText("显示密码");
						try {
							editText.setSelection(getText().length());
						} catch (Exception e) {
							// a failed cursor move is ignored
						}
						
					}else if(passwordToggle.getText().equals("显示密码")){
						setPassword(false);
						passwordToggle.setText("隐藏密码");
						try {editText.setSelection(getText().length());} catch (Exception e) {
							// a failed cursor move is ignored
						}
					}
				}
			});
    	
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        // This runs after the attributes are recycled and leaves the container with a transparent
        // background.
        this.setErrorBackground(false);
    }
    /**
     * Returns a one-element filter array; the custom filter measures the whole current text dst
     * plus the incoming source, and when the sum would pass maxLength it keeps only the longest
     * prefix of source that fits. Example: with maxLength 10, dst "abcdef" (6) and source "中中中"
     * (6) sum to 12, so truncateToLength returns "中中" (6 + 4 = 10).
     */
    public static InputFilter[] createLengthFilters(final boolean simpleFilter, final int maxLength) {
    	if (simpleFilter) {
    		return new InputFilter[] {
					new InputFilter.LengthFilter(maxLength)
			};
    	}
		return new InputFilter[] {
				new InputFilter.LengthFilter(maxLength) {
					public CharSequence filter(CharSequence source, int srcStart, int srcEnd, Spanned dst,int dstStart, int dstEnd) {
						int dstLength = (int)measureByteLength(dst.toString());
						int srcLength = (int)measureByteLength(source.toString());
						if (dstLength + srcLength > maxLength) {
							return truncateToLength(source, maxLength, dstLength);
						}
						else{
							if (source.length()<1 && (dstEnd - dstStart) >= 1) {
								return source;
							}
						}
						return source;
					}
				}
		};
    }

	// Returns the longest prefix of value whose measured length plus otherLength does not exceed maxLength
	private static CharSequence truncateToLength(CharSequence value, int maxLength, int otherLength) {
		// Grows the prefix one character at a time and stops at the first one that overflows; if
		// the first character already overflows, the result is an empty string, and if every
		// prefix fits, value is returned as it came in.
		for(int i = 1; i <= value.length(); i++) {
			String tmp = value.toString().substring(0, i);
			int len = (int)measureByteLength(tmp.toString()) + otherLength;
			if (len > maxLength) {
				return value.toString().substring(0, i - 1);
			}
		}
		return value;
	}
	/**
	 * 测量中文长度
	 * @param value
	 * @return 中文长度按2个字节算
	 */
    public static double measureByteLength(String value){
        // Each UTF-16 unit is checked on its own: one in U+4E00–U+9FA5 adds 2 and any other adds
        // 1, so "ab中" measures 4 and an empty string measures 0.
        double len = 0;
        for (int i = 0; i < value.length(); i++) {
			String tmp = value.substring(i, i+1);
			if(tmp.matches("[\u4E00-\u9FA5]"))
				len = len + 2;
			else
				len=len+1;
        }

        return Math.ceil(len);
    }
    
	public Context getmContext() {
		return context;
	}
	public void setmContext(Context context) {
		this.context = context;
	}
	public ImageView getLeftIcon() {
		return leftIcon;
	}
	public void setLeftIcon(ImageView leftIcon) {
		this.leftIcon = leftIcon;
	}
	public ImageView getClearIcon() {
		return clearIcon;
	}
	public void setClearIcon(ImageView clearIcon) {
		this.clearIcon = clearIcon;
	}
	public ImageView getArrowIcon() {
		return arrowIcon;
	}
	public void setArrowIcon(ImageView arrowIcon) {
		this.arrowIcon = arrowIcon;
	}
	
	/**
	 * Acts only while showArrowIcon is set; it flips arrowToggled and swaps between the a6q and
	 * a6p drawables, and the toggleBusy check returns early if a toggle is already in progress.
	 */
	public void toggleArrowIcon(){
		if(showArrowIcon){
			if(!toggleBusy){
				return;
			}
			toggleBusy=false;
			if(arrowToggled){
				arrowToggled=false;
				arrowIcon.setImageResource(R.drawable.a6q);
			}else{
				arrowToggled=true;
				arrowIcon.setImageResource(R.drawable.a6p);
			}
			toggleBusy=true;
		}
	}
	public EditText getEditText() {
		return editText;
	}
	public void setEditText(EditText editText) {
		this.editText = editText;
	}
	public TextView getTextView() {
		return rightText;
	}
	public void setTextView(TextView hintText) {
		this.rightText = hintText;
	}
	/**
	 * Each setShow method stores its flag and maps true to VISIBLE and false to GONE, so a hidden
	 * child takes no layout space.
	 */
	public void setShowLeftIcon(boolean showLeftIcon){
		this.showLeftIcon=showLeftIcon;
		int v=View.VISIBLE;
		if(!showLeftIcon){
			v=View.GONE;
		}
		leftIcon.setVisibility(v);
	}
	
	public void setShowRightText(boolean showRightText){
		this.showRightText=showRightText;
		int v=View.VISIBLE;
		if(!showRightText){
			v=View.GONE;
		}
		rightText.setVisibility(v);
	}
	
	public void setShowClearIcon(boolean showClearIcon){
		this.showClearIcon=showClearIcon;
		int v=View.VISIBLE;
		if(!showClearIcon){
			v=View.GONE;
		}
		clearIcon.setVisibility(v);
	}
	
	public void setShowArrowIcon(boolean showArrowIcon){
		this.showArrowIcon=showArrowIcon;
		int v=View.VISIBLE;
		if(!showArrowIcon){
			v=View.GONE;
		}
		arrowIcon.setVisibility(v);
	}
	
	/**
	 * 会覆盖android:inputType属性，请谨慎使用
	 * @param password
	 */
	public void setPassword(boolean password) {
		this.passwordMode = password;
		
	   // Replaces the whole input type, dropping any other class or flags the field had; false
	   // gives plain TYPE_CLASS_TEXT.
	   editText.setInputType(password ? InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD
			    					  : InputType.TYPE_CLASS_TEXT);
	}

	public void setLeftIcon(int resId){
		leftIcon.setImageResource(resId);
	}
	
	public void setLeftIcon(Bitmap bitmap){
		leftIcon.setImageBitmap(bitmap);
	}
	
	public void setBackGround(int resId){
		this.setBackgroundResource(resId);
	}
	
	public void setBackGround(Bitmap bitmap){
		// The bitmap is wrapped with this view's resources, so the drawable takes its density from
		// them.
		this.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}
	
	public void setText(String text){
		// Null is treated as empty, and the EditText is rewritten only when the value differs, so
		// an unchanged value neither fires the TextWatcher nor moves the cursor; after a change
		// the cursor goes to the end.
		if(text==null){
			text="";
		}
		if(!text.equals(getText())){
			editText.setText(text);
			editText.setSelection(editText.getText().length());
		}
	}
	
	public String getText(){
		return editText.getText().toString();
	}
	
	public void setClearIconOnClickedListenter(View.OnClickListener listenter){
		clearIcon.setOnClickListener(listenter);
	}
	
	public void setArrowIconOnClickedListenter(View.OnClickListener listenter){
		arrowIcon.setOnClickListener(listenter);
	}
	
	public void setSelection(int length){
		editText.setSelection(length);
	}
	
	/**
	 * edit 必须同时enable和disable
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// The gk overlay is shown while the field is disabled, but only when
		// AppManager.getVersionCode() returns more than 10; the left icon and the right text are
		// not disabled.
		if(AppManager.getVersionCode()>10){
			rootView.findViewById(R.id.gk).setVisibility(enabled ? View.GONE : View.VISIBLE);
		}
		editText.setEnabled(enabled);
		clearIcon.setEnabled(enabled);
		
		arrowIcon.setEnabled(enabled);
	}
	
	private FocusChangedListener focusChangedListener;
	
	/**
	 * 监听焦点改变
	 * 清除按钮显示
	 */
	private View.OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		// When the clear button is enabled, it is visible only while the field is focused and
		// non-empty, and it is hidden on focus loss; the caller listener is notified in every
		// case, after this update.
		public void onFocusChange(View v, boolean hasFocus) {
			if(showClearIcon){
				if (hasFocus) {
	                if (TextUtils.isEmpty(FXInputEditText.this.editText.getText())) {
	                	FXInputEditText.this.clearIcon.setVisibility(View.GONE);
	                } else {
	                	FXInputEditText.this.clearIcon.setVisibility(View.VISIBLE);
	                }
	            } else {
	            	FXInputEditText.this.clearIcon.setVisibility(View.GONE);
	            }		
			}
			if (focusChangedListener != null) {
				focusChangedListener.onFocusChanged(v, hasFocus);
			}
		}
	};
	
	public FocusChangedListener getOnFocusChangedListener() {
		return focusChangedListener;
	}
	
	public void setOnFocusChangedListener(FocusChangedListener l) {
		this.focusChangedListener = l;
	}
	
	private TextChangedListener textChangedListener;
	
	/**
	 * 监听文字改变
	 * 清除按钮显示
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Non-empty text hides the right-hand text and, if allowed, shows the clear button,
			// while empty text reverses both; setShowRightText also overwrites the showRightText
			// flag each time.
			if (!TextUtils.isEmpty(FXInputEditText.this.editText.getText())) {
				if(showClearIcon){
					FXInputEditText.this.clearIcon.setVisibility(View.VISIBLE);
				}
				FXInputEditText.this.setShowRightText(false);
			} else {
				if(showClearIcon){
					FXInputEditText.this.clearIcon.setVisibility(View.GONE);
				}
				FXInputEditText.this.setShowRightText(true);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The caller listener receives the full text after each change, as a String.
			if (textChangedListener != null) {
				textChangedListener.onTextChanged(s.toString());
			}
		}
	};
	boolean errorBackground=false;
	public void setErrorBackground(boolean errorBackground) {
		this.errorBackground = errorBackground;
		Drawable drawable = null;
		// The error state gives the gd container a red 3-pixel stroke with a corner radius of 5
		// over a transparent fill; clearing the error makes the container transparent, replacing
		// any background the layout gave it.
		if (errorBackground) {
			drawable =  createErrorDrawable(this.context);
			rootView.findViewById(R.id.gd).setBackgroundDrawable(drawable);
		} else {
		    rootView.findViewById(R.id.gd).setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	private Drawable createErrorDrawable(Context context) {
		GradientDrawable errorDrawable = new GradientDrawable();
		errorDrawable.setCornerRadius(5);
		errorDrawable.setColor(Color.TRANSPARENT);
		errorDrawable.setStroke(3, Color.RED);
		return errorDrawable;
	}
	
	public TextChangedListener getOnTextChanged() {
		return textChangedListener;
	}
	
	public void setOnTextChanged(TextChangedListener l) {
		this.textChangedListener = l;
	}
	
	public interface FocusChangedListener {
		void onFocusChanged(View v, boolean hasFocus);
	}
	
	public interface TextChangedListener{
		public void onTextChanged(String text);
	}

		
}
