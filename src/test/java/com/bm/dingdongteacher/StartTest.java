/*
 * Checks the splash screen's timing and routing in one test, moving the main looper's clock by
 * hand rather than waiting in real time.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bm.dingdongteacher.activity.GuideActivity;
import com.bm.dingdongteacher.activity.LodingInActivity;
import com.bm.dingdongteacher.activity.SplishActivity;

import org.junit.Test;

import java.time.Duration;

/** The splash waits two seconds, then the guide on first launch (leading to login), login on later launches. */
public class StartTest extends JobTestBase {

	@Test
	public void firstLaunchShowsGuideThenLaterLaunchGoesToLogin() {
		SplishActivity splash = launch(SplishActivity.class);
		// Advancing 1900 ms and then 200 ms more brackets the two-second delay: nothing may start
		// before it, and something must start after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent guide = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

		GuideActivity guideActivity = launch(GuideActivity.class, guide);
		click(guideActivity, R.id.bt_experience);
		assertEquals(LodingInActivity.class.getName(),
				shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());

		// This launch runs in the same test after the first launch and the guide, so whatever they
		// left behind decides its route.
		SplishActivity later = launch(SplishActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LodingInActivity.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}
}
