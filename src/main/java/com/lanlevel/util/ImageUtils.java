package com.lanlevel.util;
import android.graphics.Bitmap;
public class ImageUtils {
	public static Bitmap squareBitMap(Bitmap b) { return b; }
	public static Bitmap roundCornerImage(Bitmap b, float r) { return b; }
}
