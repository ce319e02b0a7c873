package com.evvolio.qingkele;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvolio.qingkele.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The host's part of a start, as Android does it: the launcher activity is created, the main
 * looper runs (the splash's delay, the server's answers), every activity the app starts is
 * created in turn, and the screen reached is printed. The one tap is the guide's start button.
 * The screen is tall, so that the whole home tab is printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class Launcher {

	@Test
	public void start() throws Exception {
		TestServer.start();
		Activity shown = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		for (int step = 0; step < 6; step++) {
			TestServer.run(6000);
			Intent next = shadowOf(shown).getNextStartedActivity();
			ViewPager guide = shown.findViewById(R.id.guide_viewpager);
			if (next == null && guide != null) {
				// The user pages to the guide's end and taps its start button.
				guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
				TestServer.run(500);
				shown.findViewById(R.id.start_bt).performClick();
				next = shadowOf(shown).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(type, next).setup().get();
		}
		TestServer.run(4000);
		System.out.println("== " + shown.getClass().getSimpleName());
		print(shown.getWindow().getDecorView());
	}

	/** Robolectric's TabHost leaves every tab's content visible, so only the current one is printed. */
	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (v.getId() != android.R.id.tabcontent || i == ((TabHost) v.getParent().getParent()).getCurrentTab()) {
					print(((ViewGroup) v).getChildAt(i));
				}
			}
		}
	}
}
