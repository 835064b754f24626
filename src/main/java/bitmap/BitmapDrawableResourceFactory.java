package bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import engine.Resource;

/**
 * Wraps a bitmap resource as a BitmapDrawable resource; recycling it recycles the bitmap resource.
 */
public final class BitmapDrawableResourceFactory {
    private BitmapDrawableResourceFactory() {
    }

    /** Null for a null bitmap resource. */
    public static Resource<BitmapDrawable> obtain(final Resources resources, final Resource<Bitmap> bitmapResource) {
        if (bitmapResource == null) {
            return null;
        }
        return new Resource<BitmapDrawable>() {
            @Override
            public BitmapDrawable get() {
                return new BitmapDrawable(resources, bitmapResource.get());
            }

            @Override
            public void recycle() {
                bitmapResource.recycle();
            }
        };
    }
}
