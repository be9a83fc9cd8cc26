/*
 * Bitmap helpers that return new bitmaps: one crops a centred square and one masks the corners
 * into transparency. Called in that order, they give a square with rounded corners.
 */
package com.lanlevel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtils {

	/**
	 * Crops the largest centred square out of the bitmap.
	 */
	public static Bitmap squareBitMap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The halved differences centre the square. For example, a 300x200 bitmap gives size 200,
		// an x offset of 50 and a y offset of 0.
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
	}

	/**
	 * Draws the bitmap into a rounded rectangle of the given corner radius; the corners become
	 * transparent.
	 */
	public static Bitmap roundCornerImage(Bitmap bitmap, float radius) {
		// ARGB_8888 gives the output an alpha channel, so the cut corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was painted, so everything
		// outside it stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
