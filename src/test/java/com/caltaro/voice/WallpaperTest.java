/*
 * Runs VoiceWallpaperService's engine with no window system behind it by writing a Surface into
 * the engine's private mSurfaceHolder. Each lockCanvas hands out a fresh 300 x 500 canvas, and
 * each posted canvas is kept in order. Robolectric's Canvas shadow describes the draw calls as
 * text, which the test searches for the wallpaper bitmap scaled to the size last passed to
 * onSurfaceChanged. The test checks a draw on each surface change and on becoming visible, and no
 * draw on becoming hidden.
 */
package com.caltaro.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job 11: the live wallpaper draws its bitmap, scaled to the surface. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/** The 300 x 500 surface the wallpaper host gives the engine; it keeps each posted frame. */
	static final class Surface extends BaseSurfaceHolder {
		/**
		 * Frames are kept in the order they were posted, so lastFrame reads the newest one.
		 */
		final List<Canvas> posted = new ArrayList<Canvas>();

		@Override
		public Canvas lockCanvas() {
			// The canvas is always 300 x 500, even after rotation, so the scale in the drawing
			// comes only from the size given to onSurfaceChanged.
			return new Canvas(Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void unlockCanvasAndPost(final Canvas canvas) {
			posted.add(canvas);
		}

		@Override
		public void onUpdateSurface() {
		}

		@Override
		public void onRelayoutContainer() {
		}

		@Override
		public boolean onAllowLockCanvas() {
			// Returning true lets lockCanvas proceed.
			return true;
		}

		@Override
		public boolean isCreating() {
			// Reports that the surface is not being created at this moment.
			return false;
		}

		@Override
		public void setKeepScreenOn(final boolean screenOn) {
		}
	}

	private static String lastFrame(final Surface surface) {
		// Throws IndexOutOfBoundsException if no frame has been posted yet.
		return shadowOf(surface.posted.get(surface.posted.size() - 1)).getDescription();
	}

	@Test
	public void engineScalesWallpaperToSurfaceAndDrawsItWhenVisible() throws Exception {
		WallpaperService.Engine engine = Robolectric.setupService(VoiceWallpaperService.class).onCreateEngine();
		Surface surface = new Surface();
		// Set by reflection, because the engine normally receives its holder only when the system
		// attaches it.
		Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		holder.setAccessible(true);
		holder.set(engine, surface);

		// One frame on the surface change, none on becoming hidden, and one more on becoming
		// visible again.
		engine.onSurfaceChanged(surface, 0, 300, 500);
		assertEquals(1, surface.posted.size());
		engine.onVisibilityChanged(false);
		assertEquals(1, surface.posted.size());
		engine.onVisibilityChanged(true);
		assertEquals(2, surface.posted.size());
		// The frame description is also the failure message, so a failing run shows what was
		// actually drawn.
		assertTrue(lastFrame(surface), lastFrame(surface).contains("drawable/wallpaper scaled to 300 x 500"));

		// Rotation: the surface stays alive with its sides swapped.
		engine.onSurfaceChanged(surface, 0, 500, 300);
		// After the sides are swapped the canvas is still 300 x 500, yet the bitmap is scaled to
		// 500 x 300.
		assertTrue(lastFrame(surface), lastFrame(surface).contains("drawable/wallpaper scaled to 500 x 300"));
	}
}
