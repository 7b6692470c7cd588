/*
 * Cuts a rectangle, given as fractions of the source width and height, out of a bitmap and can
 * stretch the cut back to the source size.
 */
package app.listeners;

import android.graphics.Bitmap;

public final class CropTransform implements BitmapTransform {
	public final float fracX, fracY, fracW, fracH;
	public final boolean scaleToOriginal;

	public CropTransform(float fracX, float fracY, float fracW, float fracH, boolean scaleToOriginal) {
		this.fracX = fracX; this.fracY = fracY;
		this.fracW = fracW; this.fracH = fracH;
		this.scaleToOriginal = scaleToOriginal;
	}

	@Override
	public final Bitmap transform(Bitmap src) {
		int sw = src.getWidth(), sh = src.getHeight();
		// Clamping keeps the crop inside the source and at least 1 px on each side; e.g. width
		// 1000, fracX 0.25 and fracW 0.9 give x 250 and a width of 750, not 900.
		int cx = Math.max(0, Math.min(sw - 1, Math.round(fracX * sw)));
		int cy = Math.max(0, Math.min(sh - 1, Math.round(fracY * sh)));
		int cw = Math.max(1, Math.min(sw - cx, Math.round(fracW * sw)));
		int ch = Math.max(1, Math.min(sh - cy, Math.round(fracH * sh)));
		Bitmap cropped = Bitmap.createBitmap(src, cx, cy, cw, ch);
		if (scaleToOriginal) {
			return Bitmap.createScaledBitmap(cropped, sw, sh, true);
		}
		return cropped;
	}
}
