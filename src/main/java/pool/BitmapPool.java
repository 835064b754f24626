package pool;

import android.graphics.Bitmap;

/**
 * Takes back bitmaps that are no longer used. This app keeps none for reuse, so each one is
 * recycled when it comes back.
 */
public class BitmapPool {
    public void put(Bitmap bitmap) {
        bitmap.recycle();
    }
}
