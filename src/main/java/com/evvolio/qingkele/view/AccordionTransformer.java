package com.evvolio.qingkele.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Accordion page effect: a page folds towards its outer edge as it leaves the screen.
 */
public class AccordionTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0 ? 0 : page.getWidth());
		page.setScaleX(Math.max(0f, position < 0 ? 1f + position : 1f - position));
	}
}
