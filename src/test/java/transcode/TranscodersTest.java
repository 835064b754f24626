/*
 * Robolectric tests for three resource transcoders and the Options container. A bitmap is turned
 * into compressed bytes, and a bitmap is turned into a BitmapDrawable. A generic drawable is
 * turned into bytes by whichever of two injected encoders matches its kind. Options is checked for
 * defaults, explicit nulls, equality and digest. Each test builds its own inputs and shares only
 * the pool, so the tests can run in any order.
 */
package transcode;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;

import app.imageloader.Option;
import app.imageloader.Options;

@RunWith(RobolectricTestRunner.class)
public class TranscodersTest {
    /**
     * BitmapPoolAdapter pools nothing: putting a bitmap into it recycles that bitmap at once,
     * which is what lets the first test see its source bitmap recycled.
     */
    private final BitmapPool pool = new BitmapPoolAdapter();

    /**
     * Wraps any drawable as a Glide Resource so it can be fed to a transcoder that takes
     * Resource<Drawable>; its size is 0 and recycle does nothing, so the wrapper never touches the
     * drawable.
     */
    private static Resource<Drawable> drawable(Drawable drawable) {
        return new Resource<Drawable>() {
            public Class<Drawable> getResourceClass() { return Drawable.class; }
            public Drawable get() { return drawable; }
            public int getSize() { return 0; }
            public void recycle() { }
        };
    }

    @Test
    public void bitmapBecomesCompressedBytesAndIsRecycled() {
        // A 4×4 ARGB bitmap is enough for the encoder to write a complete image stream.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        byte[] bytes = new BitmapBytesEncoder().transcode(BitmapResource.obtain(bitmap, pool), new Options()).get();
        // 0xFF 0xD8 is the JPEG start-of-image marker, so with default Options the output is JPEG.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        // The transcoder must recycle its input resource, and through the adapter pool that
        // recycles the bitmap itself.
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void bitmapBecomesADrawableAndNullIsRefused() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        BitmapDrawableTranscoder transcoder = new BitmapDrawableTranscoder(RuntimeEnvironment.getApplication().getResources());
        // assertSame checks that the drawable holds the very same bitmap, not a copy.
        assertSame(bitmap, transcoder.transcode(BitmapResource.obtain(bitmap, pool), new Options()).get().getBitmap());
        // A null resource yields null rather than an exception, while a null Resources is refused
        // at construction.
        assertNull(transcoder.transcode(null, new Options()));
        assertThrows(NullPointerException.class, () -> new BitmapDrawableTranscoder(null));
    }

    @Test
    public void drawableBytesGoToTheEncoderOfTheirKind() {
        // A one-slot array lets the lambdas record which encoder ran, since a local String cannot
        // be reassigned inside them.
        String[] used = new String[1];
        // The second argument handles bitmaps and the third handles gifs, and each tags used[0]
        // with its kind.
        DrawableBytesTranscoder transcoder = new DrawableBytesTranscoder(pool,
                (res, options) -> { used[0] = "bitmap"; return new BytesResource(new byte[]{1}); },
                (res, options) -> { used[0] = "gif"; return new BytesResource(new byte[]{2}); });
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // A BitmapDrawable with null Resources is enough here, because only the drawable's class
        // decides the route.
        transcoder.transcode(drawable(new BitmapDrawable(null, bitmap)), new Options());
        assertEquals("bitmap", used[0]);
        // A GifDrawable with a bare decoder and the 2×2 bitmap as its first frame; it is never
        // started, only routed.
        transcoder.transcode(drawable(new GifDrawable(RuntimeEnvironment.getApplication(),
                new StandardGifDecoder(new GifBitmapProvider(pool)), UnitTransformation.get(), 2, 2, bitmap)), new Options());
        assertEquals("gif", used[0]);
        // A ColorDrawable is neither kind, so the transcoder returns null.
        assertNull(transcoder.transcode(drawable(new ColorDrawable(0)), new Options()));
    }

    /**
     * Hashes the bytes that updateDigest writes, so two Options can be compared by what they
     * contribute to a digest.
     */
    private static byte[] digest(Options options) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        options.updateDigest(md);
        return md.digest();
    }

    @Test
    public void optionsStoreDefaultNullDigestAndEquality() throws Exception {
        Option<Integer> quality = new Option<>("quality", 90);
        Option<String> format = new Option<>("format", "jpeg");
        Options options = new Options();
        // An option that was never set reads as its default, 90.
        assertEquals(Integer.valueOf(90), options.get(quality));
        // set returns the Options so calls chain, and an explicit null is stored as null, not
        // replaced by the default "jpeg".
        options.set(quality, 50).set(format, null);
        assertEquals(Integer.valueOf(50), options.get(quality));
        assertNull(options.get(format));

        Options same = new Options();
        // putAll copies every value, so the copy must compare equal, hash alike and give the same
        // digest.
        same.putAll(options);
        assertEquals(options, same);
        assertEquals(options.hashCode(), same.hashCode());
        assertArrayEquals(digest(options), digest(same));
        // Changing one value from 50 to 51 must break both equality and digest equality.
        same.set(quality, 51);
        assertNotEquals(options, same);
        assertFalse(Arrays.equals(digest(options), digest(same)));
    }
}
