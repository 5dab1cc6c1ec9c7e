/*
 * Checks small utilities against known values: the seeded random generator against
 * java.util.Random, vector magnitude, direction and normals, animation frame order forward and
 * reversed, the mode limit of LimitedAnimation, and the keyboard and soft-input wrappers under
 * Robolectric.
 */
package com.teltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Random, Vector, Animation, LimitedAnimation and the two SDK wrappers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void randomIsJavaUtilRandomWithARawSeed() {
		Random r = new Random();
		// The seed field is set directly, not through a constructor.
		r.seed = 42;
		// XOR-ing with the same multiplier java.util.Random applies cancels its scrambling,
		// leaving an internal seed of 42 on both sides.
		java.util.Random same = new java.util.Random(42 ^ 0x5DEECE66DL); // java.util.Random scrambles its seed
		for (int i = 0; i < 200; i++) {
			assertEquals(same.nextLong(), r.nextLong());
			assertEquals(same.nextFloat(), r.nextFloat(), 0f);
			assertEquals(same.nextBoolean(), r.nextBoolean());
			// nextInt(lo, hi) must equal lo + nextInt(hi - lo), so nextInt(2, 5) is 2 plus a draw
			// below 3.
			assertEquals(2 + same.nextInt(3), r.nextInt(2, 5));
			assertEquals(2 + same.nextInt(2), r.nextInt(2, 4)); // a power-of-two range
		}
		// An empty range, where lo equals hi, gives 0.
		assertEquals(0, r.nextInt(5, 5));
	}

	@Test
	public void vectorMagnitudeDirectionNormalsAndSnap() {
		Vector v = new Vector(3, 4);
		assertEquals(5f, v.mag, 1e-6f);
		// atan2(4, 3) is about 53.13 degrees; adding 90 and truncating gives 143.
		assertEquals(143, v.dir); // 53 degrees from the x axis, turned by 90
		assertEquals(0.6f, v.nx, 1e-6f);
		assertEquals(0.8f, v.ny, 1e-6f);
		// lx, ly is the unit vector (0.6, 0.8) turned a quarter turn to (0.8, -0.6).
		assertEquals(0.8f, v.lx, 1e-6f);
		assertEquals(-0.6f, v.ly, 1e-6f);
		// A vector of magnitude about 0.07 is expected to snap to zero, while dir keeps its
		// earlier value of 143.
		v.reset(0.05f, 0.05f);
		assertEquals(0f, v.mag + v.x + v.y + v.nx + v.ny, 0f);
		assertEquals(143, v.dir);
	}

	@Test
	public void animationRepeatsAndPlaysInReverse() {
		Animation a = new Animation(0, 0, 1, false);
		a.setImage(new Bitmap[3], 10, 10);
		StringBuilder frames = new StringBuilder();
		while (!a.done) {
			a.update();
			frames.append(a.animFrame);
		}
		// Frames after each update are 1, 2, 0, 1, 2, then 2 again with done set.
		assertEquals("120122", frames.toString()); // one repeat, then it holds its last frame

		// In reverse, playback starts on the last of the three frames and ends on frame 0 after
		// three updates.
		Animation back = new Animation(0, 0, 0, false, true);
		back.setImage(new Bitmap[3], 10, 10);
		assertEquals(2, back.animFrame);
		back.update();
		back.update();
		back.update();
		assertTrue(back.done);
		assertEquals(0, back.animFrame);

		LimitedAnimation limited = new LimitedAnimation(0, 0, 0, false, false);
		limited.addMode(2);
		// Mode 2 was added, so checking it leaves the animation running; mode 3 was not, so
		// checking it ends it.
		limited.check(2);
		assertFalse(limited.done);
		limited.check(3);
		assertTrue(limited.done);
		// With the fifth argument true, an unadded mode does not end the animation.
		LimitedAnimation unlimited = new LimitedAnimation(0, 0, 0, false, true);
		unlimited.check(3);
		assertFalse(unlimited.done);
	}

	@Test
	public void wrappersFindTheKeyboardAndShowTheSoftInput() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(new WrapConfiguration(context).hasPhysicalKeyboard());
		// A new WrapConfiguration is built after the qualifier change so it reads the keyboard
		// configuration again.
		RuntimeEnvironment.setQualifiers("+qwerty");
		assertTrue(new WrapConfiguration(context).hasPhysicalKeyboard());

		View view = new View(context);
		new WrapInputMethodManager(context).showSoftInput(view);
		assertTrue(shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}
}
