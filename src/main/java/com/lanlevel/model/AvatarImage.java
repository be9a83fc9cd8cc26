/*
 * Turns an image file into a square avatar. It decodes a subsampled bitmap, fits it to 400x300,
 * applies the EXIF rotation and squares it with ImageUtils. The result is compressed to JPEG and
 * exposed three ways: as a Base64 string, a byte stream and a temp file in the cache dir. The size
 * fields are static and shared by every instance. calculateInSampleSize records the raw dimensions
 * that calculateNewDimensions then reads, so decoding must come first, and each construction
 * overwrites the values seen through the static getters.
 */
package com.lanlevel.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;

import com.lanlevel.common.FolrApplication;
import com.lanlevel.util.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarImage {
	
	private String filename = null;
	private static double newwidth = 0;
	private static double newheight = 0;
	private static double currentheight = 0;
	private static double currentwidth = 0;
	private Bitmap adjustedBitmap = null;
	private String base64string = "";
	private ByteArrayInputStream fileInputStream;
	private File imageFile;
	
	public AvatarImage(String filename) throws IOException {
		
		this.filename = filename;	
				
		// With a null filename every field keeps its default: an empty Base64 string and null
		// bitmap, stream and file.
		if (this.filename != null) {
		
			Bitmap decodedBitMap = decodeSampledBitmapFromFile(filename, 400,300);
			
			// Must follow the decode, which stored the raw dimensions this reads.
			calculateNewDimensions(400,300);
			
			//check orientation and make any changes required
			ExifInterface exif = new ExifInterface(filename);
			
			// This is the raw EXIF orientation constant, not degrees; exifToDegrees converts it.
			int angle = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			int exifToDegrees = exifToDegrees(angle);
			
			// Height is passed before width to match getResizedBitmap's parameter order.
			Bitmap correctedBitmap = getResizedBitmap(decodedBitMap, (int)newheight, (int)newwidth, angle, exifToDegrees);
			
			adjustedBitmap = ImageUtils.squareBitMap(correctedBitmap);
						
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			byte[] byte_arr = stream.toByteArray();
			base64string = Base64.encodeToString(byte_arr, Base64.DEFAULT);
			// The stream and the temp file hold the same JPEG bytes that were Base64-encoded.
			fileInputStream = new ByteArrayInputStream(byte_arr);
						
			try {
			    File outputDir = FolrApplication.getAppContext().getCacheDir();
			    imageFile = File.createTempFile("folr", ".jpg", outputDir);
		        FileOutputStream fos = new FileOutputStream(imageFile);
		        fos.write(byte_arr);
		        fos.close();
			}
			catch (IOException e) {
			    e.printStackTrace();
			    // The error is logged and rethrown, so the constructor fails.
			    throw e;
			}
		}
			
	}
	
	/**
	 * Scales from the decoded bitmap's size, not the raw file's. A 4000x3000 file decoded at
	 * sample size 8 is 500x375, and reaching 400x300 uses 0.8 on both axes.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth, int angle, int exifToDegrees) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	    // RESIZE THE BIT MAP
	    matrix.preScale(scaleWidth, scaleHeight);
	   
	    // A normal orientation maps to 0 degrees, so preRotate adds no rotation.
	    if(angle!=0) matrix.preRotate(exifToDegrees);
	   
	    // "RECREATE" THE NEW BITMAP
	    Bitmap resizedBitmap = Bitmap.createBitmap(
	        bm, 0, 0, width, height, matrix, true);
	    return resizedBitmap;
	}
	

	
	/**
	 * Decodes twice: once for bounds only, to choose a power-of-two sample size, then for pixels
	 * at that reduced size.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filename, options);
	    
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(filename, options);
	}
	
	private static void calculateNewDimensions(int reqWidth, int reqHeight) {
		//scale image down to fit within the requested size if needed.
    	double percentage;
    	
    	// Keeps the aspect ratio and shrinks only. Landscape 4000x3000 gives 400x300; portrait
    	// 3000x4000 scales by height to 225x300. A square image takes the portrait branch.
    	if (currentwidth > reqWidth || currentheight > reqHeight) {
    		if (currentwidth > currentheight) {
    			//landscape
    			percentage = reqWidth / currentwidth;
    			newwidth = Math.round(currentwidth*percentage);
    			newheight = Math.round(currentheight * percentage);
    			if (newheight > reqHeight) {
    				//still has to convert
    				percentage = reqHeight / newheight;
    				newwidth = Math.round(newwidth*percentage);
    				newheight = Math.round(newheight* percentage);
    			}
    		} else {
    			//portrait
    			percentage = reqHeight / currentheight;
    			newwidth = Math.round(currentwidth*percentage);
    			newheight = Math.round(currentheight * percentage);
    			if (newwidth > reqWidth) {
    				//still has to convert
    				percentage = reqWidth / newwidth;
    				newwidth = Math.round(newwidth*percentage);
    				newheight = Math.round(newheight* percentage);
    			}
    		}
    	} else {
    		newwidth = currentwidth;
    		newheight = currentheight;
    	}
		
	}

	/**
	 * Also stores the raw size in the static fields. Doubles the sample size while both halved
	 * sides still exceed the request: 4000x3000 against 400x300 goes 1, 2, 4, 8 and stops at 8.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    
	    currentheight = height;
	    currentwidth = width;
	    
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	
	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	
	    return inSampleSize;
	}
	
	/**
	 * Orientations other than the three rotations, including flips, map to 0.
	 */
	private static int exifToDegrees(int exifOrientation) {        
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { return 270; }            
        return 0;    
   } 
   

   public String getBase64String() {
	   return base64string;
   }
   
   /**
    * Only usable after construction with a non-null filename; otherwise imageFile is null.
    */
   public File getImageFile() {
	   Log.d("AvatarImage", "getTotalSpace" + imageFile.getTotalSpace());
	   Log.d("AvatarImage", "getName" + imageFile.getAbsolutePath());
	   Log.d("AvatarImage", "canRead" + imageFile.getName());
	   
	   return imageFile;
   }
   
   
   /**
    * Replaces only the string; the stored bitmap, stream and file keep the encoded image.
    */
   public void setBase64String(String base64String) {
	   this.base64string = base64String;
   }

	public String getFileName() {
		return filename;
	}
	
	public ByteArrayInputStream getFileInputStream() {
		return fileInputStream;
	}
	
	public Bitmap getBitMap() {
		return adjustedBitmap;
	}
   
	/**
	 * These getters report the most recently constructed image.
	 */
	public static double getNewWidth() {
		return newwidth;
	}
	
	public static double getNewHeight() {
		return newheight;
	}

	public static double getCurrentHeight() {
		return currentheight;
	}

	public static double getCurrentWidth() {
		return currentwidth;
	}
	
	

}
