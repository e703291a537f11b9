/*
 * Hosts a fragment named by the KEY_EXTRA_CLASS extra under the title from KEY_EXTRA_TITLE. It
 * creates the fragment by reflection only on a fresh start and passes all intent extras to it as
 * arguments. The KEY_EXTRA_THEME value 1 applies the h0 style and its transition, and it also
 * turns off swipe-back. Intents built by newIntent carry no theme, so they get theme 0. The soft
 * keyboard is hidden before the activity finishes.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

/**
 * 这是一个简单的Activity,使用它时需要在Intent中包含下列的值: "KEY_EXTRA_CLASS" String, 类名,
 * 必须继承自BaseFragment "KEY_EXTRA_TITLE" String ，标题 "KEY_EXTRA_THEME" int, 0为默认主题
 * 1为R.style.h0主题
 */
public class SVCommonFragmentActivity extends BaseUIActivity {
	private int theme = 0;

	/**
	 * Sets only the class and title, so the theme falls back to 0.
	 */
	public static Intent newIntent(Context context, String className, String title) {
		Intent intent = new Intent(context, SVCommonFragmentActivity.class);
		intent.putExtra("KEY_EXTRA_CLASS", className);
		intent.putExtra("KEY_EXTRA_TITLE", title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field's own value, 0, serves as the default when the extra is absent.
		theme = getIntent().getIntExtra("KEY_EXTRA_THEME", theme);
		// Must come before setContentView, since a theme set afterwards does not affect views that
		// are already inflated.
		applyTheme(theme);
		setContentView(R.layout.qe);
		String title = getIntent().getStringExtra("KEY_EXTRA_TITLE");
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		setTitle(title);
		setHomeAsUpVisible(true);
		String className = getIntent().getStringExtra("KEY_EXTRA_CLASS");

		// Skipped on recreation because the FragmentManager restores the existing fragment.
		if (savedInstanceState == null) {
			if (classExists(className)) {
				try {
					Class<?> clazz = Class.forName(className);
					BaseFragment fragment = (BaseFragment) clazz.newInstance();
					fragment.setArguments(getIntent().getExtras());
					getSupportFragmentManager().beginTransaction().add(R.id.b1m, fragment).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		// The value stored in onCreate decides this, so it gives the right answer only after
		// onCreate has run.
		if (theme == 1) {
			return false;
		}
		return super.isSwipeBackEnabled();
	}

	public void applyTheme(int theme) {
		if (theme == 1) {
			setTheme(R.style.h0);
			overridePendingTransition(R.anim.a3, R.anim.a4);
		}

	}

	private boolean classExists(String className) {
		boolean should = false;
		try {
			Class clazz = Class.forName(className);
			should = true;
		} catch (Exception e) {
			should = false;
		}
		return should;
	}

	@Override
	protected void beforeFinish() {
		DeviceUtils.hideSoftInput(this);
		super.beforeFinish();
	}
}
