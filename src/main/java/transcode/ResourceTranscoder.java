package transcode;

import com.bumptech.glide.load.engine.Resource;

import app.imageloader.Options;

/**
 * Turns a resource of one type into a resource of another.
 */
public interface ResourceTranscoder<Z, R> {
    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
