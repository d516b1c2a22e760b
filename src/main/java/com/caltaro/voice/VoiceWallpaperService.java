package com.caltaro.voice;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper that draws a static bitmap scaled to the surface size.
 */
public class VoiceWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	/**
	 * Scales the bitmap to the surface size whenever that size changes, then draws it at the origin
	 * on every visibility change.
	 */
	private final class WallpaperEngine extends Engine {

		private int surfaceWidth, surfaceHeight;
		private Bitmap backgroundBitmap;
		private Paint paint = new Paint();
		/**
		 * Guards decoding and drawing of backgroundBitmap so a frame never draws a half-assigned
		 * bitmap.
		 */
		private Object bitmapLock = new Object();

		public WallpaperEngine() {
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(10f);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				drawFrame();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Dropping the reference lets the bitmap be reclaimed; the next onSurfaceChanged sees
			// null and decodes again.
			backgroundBitmap = null;
			System.gc();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
			this.surfaceWidth = width;
			this.surfaceHeight = height;
			// Decoding runs when no bitmap is held or the surface size changed, e.g. on rotation.
			if (backgroundBitmap == null || backgroundBitmap.getWidth() != width
				|| backgroundBitmap.getHeight() != height) {
				synchronized (bitmapLock) {
					Logger.log("Loading bitmap w=" + surfaceWidth + " h="
						+ surfaceHeight);
					final Resources res = VoiceWallpaperService.this
						.getResources();
					int targetWidth = surfaceWidth;
					int targetHeight = surfaceHeight;

					// First decode with inJustDecodeBounds=true to check dimensions
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(res, R.drawable.wallpaper, options);

					// A target of REQUIRED_WIDTH_HEIGHT_CALCULATE is derived from the other side
					// and the image aspect ratio, e.g. height 1920 with a 1000x2000 image gives
					// width 960.
					if (targetWidth == DisplayUtil.REQUIRED_WIDTH_HEIGHT_CALCULATE) {
						// Calculate ratios of height and width to requested height and
						// width
						final float scale = (float) targetHeight
							/ options.outHeight;
						targetWidth = (int) (options.outWidth * scale);
					}
					if (targetHeight == DisplayUtil.REQUIRED_WIDTH_HEIGHT_CALCULATE) {
						final float scale = (float) targetWidth
							/ options.outWidth;
						targetHeight = (int) (options.outHeight * scale);
					}

					// Raw height and width of image
					final int imageHeight = options.outHeight;
					final int imageWidth = options.outWidth;
					int inSampleSize = 1;

					// The sample size divides the shorter image side by its target, e.g. a
					// 4000x3000 image for 1000x750 gives round(3000/750) = 4. A 2000x1000 image
					// for 1080x1920 gives round(0.52) = 1.
					if (imageHeight > targetHeight || imageWidth > targetWidth) {
						if (imageWidth > imageHeight) {
							// Calculate ratios of height and width to requested height
							// and
							// width
							inSampleSize = Math.round((float) imageHeight
								/ targetHeight);
						} else {
							inSampleSize = Math.round((float) imageWidth
								/ targetWidth);
						}
					}

					options.inSampleSize = inSampleSize;
					// Decode bitmap with inSampleSize set
					options.inJustDecodeBounds = false;
					Bitmap retBmp = BitmapFactory.decodeResource(res,
						R.drawable.wallpaper, options);

					// Subsampling only gets near the target; this final scale makes the bitmap
					// exactly the surface size so drawFrame can draw it at 0,0.
					backgroundBitmap = Bitmap.createScaledBitmap(retBmp,
						targetWidth, targetHeight, true);
				}
				drawFrame();
			}
			super.onSurfaceChanged(holder, format, width, height);
		}

		/**
		 * Draws the background bitmap onto the wallpaper surface.
		 */
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null while the surface is unavailable; the canvas is only
				// posted back if it was locked.
				c = holder.lockCanvas();
				synchronized (bitmapLock) {
					if (c != null && backgroundBitmap != null) {
						// Draw the background.
						c.drawBitmap(backgroundBitmap, 0, 0, paint);
					}
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
		}
	}

}
