package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import app.imageloader.Options;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.drawable.Drawable}s into bytes by handing
 * the underlying {@link android.graphics.Bitmap} or {@link GifDrawable} to the transcoder for that type.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapEncoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifEncoder;

    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder<Bitmap, byte[]> bitmapEncoder,
            ResourceTranscoder<GifDrawable, byte[]> gifEncoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapEncoder = bitmapEncoder;
        this.gifEncoder = gifEncoder;
    }

    /**
     * Dispatches on the runtime type of the drawable; any other type returns null, so callers must
     * handle a null result.
     */
    @Override
    public Resource<byte[]> transcode(Resource<Drawable> resource, Options options) {
        Drawable drawable = resource.get();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is rewrapped with the pool because the bitmap encoder takes a Bitmap
            // resource, not the drawable resource.
            return bitmapEncoder.transcode(
                    BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            return gifEncoder.transcode(toGifResource(resource), options);
        }
        // We can only handle BitmapDrawables and GifDrawables.
        return null;
    }

    /**
     * Returns the same object, so recycling it through the gif encoder recycles the original
     * drawable resource.
     */
    @SuppressWarnings("unchecked")
    private static Resource<GifDrawable> toGifResource(Resource<Drawable> toConvert) {
        // This is fine since we'll only be using the object we create if toConvert contains a GifDrawable
        return (Resource<GifDrawable>) (Resource<?>) toConvert;
    }

}
