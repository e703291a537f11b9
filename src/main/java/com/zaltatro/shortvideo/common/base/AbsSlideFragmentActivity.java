/*
 * Base activity that can place a sliding menu beside its content and drives a lazily created
 * FragmentComponentManager through the activity lifecycle. The slide style comes from the
 * launching intent in onCreate, and the menu is attached on the first setContentView or
 * addContentView call when a subclass enables it; by default, opening the menu finishes the
 * activity with no transition. From onPostCreate on, the delegate gets the menu view and the
 * start, resume, pause, stop and destroy calls. Subclasses fill in hooks such as onSlideReady,
 * onSlideScrolled and onDelegatesReady, and must supply createDelegate.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.widget.slidingmenu.CustomViewAbove;
import com.zaltatro.shortvideo.widget.slidingmenu.SlidingMenu;

public abstract class AbsSlideFragmentActivity extends AbsFragmentActivity {
	/**
	 * Created on the first getDelegate call and stays null when needsDelegate returns false; each
	 * lifecycle forward below is skipped while it is null.
	 */
	private FragmentComponentManager delegate;

	/**
	 * Makes initDelegates run its body once per activity instance, even though the method is
	 * protected and can be called again.
	 */
	private boolean delegateInitialized = false;
	private CustomViewAbove.OnPageChangeListener pageChangeListener;
    private SlidingMenu slidingMenu;
	private int slideStyle = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing ':slideStyle' extra gives 1; the value is used later by setupSlidingMenu in
		// attachToActivity.
		slideStyle = intent.getIntExtra(":slideStyle", 1);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The hooks run only when isSlideEnabled allows, but the delegate is set up either way,
		// after onSlideReady.
		if (isSlideEnabled())
		{
			onSlideReady();
		}
		initDelegates();
	}

	@Override
	public void finish() {
		super.finish();
		if (isSlideEnabled())
		{
			onActivityFinish();
		}
	}

	/**
	 * 子类可重写，若返回false，则不回调onSlideReady与onActivityFinish
	 */
	protected boolean isSlideEnabled() {
		return true;
	}

	protected void onSlideReady() {
	}

	protected void onActivityFinish() {
	}
	
	/**
	 * Returns early once a menu exists, so the menu is attached only once however many times
	 * setContentView or addContentView is called. The menu side is a transparent placeholder view,
	 * so sliding it open shows nothing of its own before the activity finishes.
	 */
	protected void setupSlidingMenu() {
        if (slidingMenu != null) {
            return;
        }
		// 设置视图
		View view = new View(this);
		view.setBackgroundColor(Color.TRANSPARENT);
        slidingMenu = createSlidingMenu();
		slidingMenu.setMenu(view);

		slidingMenu.setMode(0);

		slidingMenu.setTouchModeAbove(1);

		// 菜单打开时关闭页面
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				FxLog.debug("***********SlidingMenu.OnOpened->finish activity!!!***************");

                finishOnOpened();
			}
		});

		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {

			}
		});

		slidingMenu.setOnPageChangeListener(new CustomViewAbove.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The subclass hook sees each scroll before any outside listener does.
				onSlideScrolled(position, positionOffset, positionOffsetPixels);
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});

		// Attached last, after every listener is in place, using the style read in onCreate.
		slidingMenu.attachToActivity(this, slideStyle, true);
		slidingMenu.setFadeEnabled(false);
	}

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // shouldSetupSlidingMenu is false by default, so plain subclasses get no menu; super runs
        // first so the content exists before the menu is attached.
        if (shouldSetupSlidingMenu()) {
            setupSlidingMenu();
        }
    }

    @Override
    public void setContentView(int layoutResName) {
        super.setContentView(layoutResName);
        if (shouldSetupSlidingMenu()) {
            setupSlidingMenu();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (shouldSetupSlidingMenu()) {
            setupSlidingMenu();
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        if (shouldSetupSlidingMenu()) {
            setupSlidingMenu();
        }
    }

    protected boolean shouldSetupSlidingMenu() {
        return false;
	}

    protected SlidingMenu createSlidingMenu() {
        return new SlidingMenu(this);
    }

	protected void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

    /**
     * Has no effect until setupSlidingMenu has created the menu.
     */
    public void setSlidingEnabled(boolean enabled) {
        if (slidingMenu != null) {
            slidingMenu.setSlidingEnabled(enabled);
        }
    }

    public void setSlideEnabled(boolean enabled) {
        setSlidingEnabled(enabled);
    }

    protected void finishOnOpened() {
        finish();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }

    public void addSlidingIgnoredView(View v) {
        if (slidingMenu != null && v != null) {
            slidingMenu.addIgnoredView(v);
        }
	}

	public void removeIgnoredView(View v) {
        if (slidingMenu != null && v != null) {
            slidingMenu.removeIgnoredView(v);
        }
    }

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
	
	/**
	 * Null until the sliding menu is set up; initDelegates hands this view to the delegate.
	 */
	public View getMenuView() {
		return getSlidingMenu();
	}
	
	protected void onDelegatesReady() {
	}

	protected void initDelegates() {
		if (delegateInitialized) {
			return;
		}
		delegateInitialized = true;
		
		// Creates the delegate if it does not exist yet; one created here has already missed
		// onStart, so that callback is forwarded after attaching it.
		boolean createdHere = delegate == null;
		// getDelegate may create the delegate here, or return null when needsDelegate is false.
		if (getDelegate() != null) {
			delegate.setView(getMenuView());
			if (createdHere) {
				delegate.onStart();
			}
		}
		// Runs even when no delegate exists.
		onDelegatesReady();
	}
	
	protected boolean needsDelegate() {
		return true;
	}
	
	/**
	 * Once created, the delegate is kept even if needsDelegate later returns false.
	 */
	public FragmentComponentManager getDelegate() {
		if (needsDelegate() && delegate == null) {
			delegate = createDelegate();
		}
		return delegate;
	}
	
	protected abstract FragmentComponentManager createDelegate();
	
    @Override
    protected void onResume() {
        super.onResume();
        // Calls reach the delegate only once it exists, which is normally from onPostCreate on.
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onPause();
        }
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	if (delegate != null) {
    		delegate.onStart();
    	}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	if (delegate != null) {
    		delegate.onStop();
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }
    
    /**
     * Creates the delegate on demand so listeners can be added before onPostCreate; needsDelegate
     * must return true, since addListener is called on the result.
     */
    protected void registerEvent(ActivityEvent event) {
    	if (delegate == null) {
    		delegate = getDelegate();
    	}
    	delegate.addListener(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    
}
