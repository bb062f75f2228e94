/*
 * Decodes a local image file at reduced size into a view, or shows a placeholder when decoding
 * gives nothing.
 */
package com.zalrobex.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galrano.zalrobex.android.R;

/**
 * Shows an image file from local storage (a meal photo not yet uploaded) in an ImageView.
 */
public class SDImageLoader {

	public SDImageLoader() {
	}

	/**
	 * Decodes filePath with the given inSampleSize (1 for the full view, 4 for thumbnails) into
	 * target. A missing or undecodable file shows R.drawable.no_image.
	 */
	public void load(String filePath, ImageView target, int sampleSize) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Each side is divided by the sample size: a 2000x1600 file at 4 decodes to 500x400, a
		// sixteenth of the pixels.
		o.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, o);
		if (bitmap != null)
			target.setImageBitmap(bitmap);
		else
			target.setImageResource(R.drawable.no_image);
	}
}
