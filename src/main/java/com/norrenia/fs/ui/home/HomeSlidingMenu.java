/*
 * A SlidingMenu whose four constructors all run the same init after super: the menu sits on the
 * left, the behind offset comes from a dimension resource, the fade degree is 0.35, content swipes
 * are ignored, and the menu_frame layout is used.
 */
package com.norrenia.fs.ui.home;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.norrenia.fs.R;
import com.slidingmenu.lib.SlidingMenu;

public class HomeSlidingMenu extends SlidingMenu {

	public HomeSlidingMenu(Context context) {
		super(context);
		init();
	}

	public HomeSlidingMenu(Activity activity, int slideStyle) {
		super(activity, slideStyle);
		init();
	}

	public HomeSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomeSlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	
	@Override 
	public void attachToActivity(Activity activity, int slideStyle) {
		super.attachToActivity(activity, slideStyle);
		
	}
	
	private void init() {
		setBehindOffsetRes(R.dimen.slidingmenu_offset);
		setFadeDegree(0.35f);
		setMode(SlidingMenu.LEFT);
		// With TOUCHMODE_NONE, swiping the content does not open the menu, so it only opens when
		// toggled from code.
		setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// setMenu comes last in init, after the other settings.
		setMenu(R.layout.menu_frame);

	}

}
