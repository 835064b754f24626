/*
 * Compresses a bitmap resource into a byte-array resource, using a fixed format and quality that
 * default to JPEG at 100. The source resource is recycled once its bytes have been written out.
 */
package transcode;

import android.graphics.Bitmap;

import app.imageloader.Options;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;

/**
 * An {@link ResourceTranscoder} that compresses {@link Bitmap}s using the given format
 * and quality.
 *
 */
public class BitmapBytesEncoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat format;
    /**
     * Passed unchanged to Bitmap.compress, which ignores it for lossless formats such as PNG.
     */
    private final int quality;

    public BitmapBytesEncoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesEncoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = resource.get();
        bitmap.compress(format, quality, os);
        // Recycled only after compress has read the pixels; the returned bytes are a separate
        // array.
        resource.recycle();
        return new BytesResource(os.toByteArray());
    }
}
