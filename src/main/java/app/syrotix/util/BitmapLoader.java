package app.syrotix.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads bitmaps from drawable resources.
 */
public interface BitmapLoader {

	/**
	 * Loads the given drawable resource into a {@link Bitmap}.
	 *
	 * @param context          android context
	 * @param drawableResource android resource
	 * @return the loaded bitmap
	 */
	Bitmap loadBitmap(Context context, int drawableResource);

}
