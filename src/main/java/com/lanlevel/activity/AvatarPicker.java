/*
 * Starts a gallery pick or a camera capture for a calling activity and turns the result into an
 * AvatarImage built from a file path in the activity's cache directory. The caller starts one of
 * the two requests, then passes its onActivityResult arguments to fromResult, which tells them
 * apart by the request codes below. The camera app writes a capture straight to one fixed cache
 * file, while a pick is copied from its content URI into a second fixed file. Each new avatar
 * therefore overwrites the previous one of the same kind.
 */
package com.lanlevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanlevel.model.AvatarImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked (gallery) or captured (camera) image into an AvatarImage; shared by the sign-in
 * profile step and the settings avatar.
 */
class AvatarPicker {

	/**
	 * Request codes shared with the callers' onActivityResult; fromResult returns null for any
	 * other code, so a caller's own requests must use different numbers.
	 */
	static final int REQUEST_CHOOSE_PHOTO = 101;
	static final int REQUEST_TAKE_PHOTO = 102;

	static void choosePhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
	}

	static void takePhoto(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full image to this file instead of returning it in the result
		// intent; fromResult reopens the same name afterwards.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile(activity, "avatar_capture.jpg")));
		activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/**
	 * The avatar of a finished pick or capture; null when cancelled, not one of these requests or
	 * unreadable.
	 */
	static AvatarImage fromResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// A cancelled or failed request ends here, before the request code is looked at.
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		try {
			if (requestCode == REQUEST_TAKE_PHOTO) {
				// Nothing is read from the result intent for a capture, since the camera already
				// wrote the file given as EXTRA_OUTPUT in takePhoto.
				return new AvatarImage(imageFile(activity, "avatar_capture.jpg").getAbsolutePath());
			}
			if (requestCode == REQUEST_CHOOSE_PHOTO && data != null && data.getData() != null) {
				// AvatarImage reads a file path, so the picked content is copied to the cache first
				File file = imageFile(activity, "avatar_pick.jpg");
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				// Copies in chunks of up to 8192 bytes until read reports no more bytes.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				return new AvatarImage(file.getAbsolutePath());
			}
		} catch (IOException e) {
			// An I/O failure is only logged; the method then falls through to return null, as it
			// does for a pick without a content URI.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Both names resolve into the app's private cache directory, so the same file is reused on
	 * every call.
	 */
	private static File imageFile(Activity activity, String name) {
		return new File(activity.getCacheDir(), name);
	}
}
