package image;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options for app icons in lists.
 */
public class ImageOptions {
    public RequestOptions build() {
        return new RequestOptions().fitCenter();
    }
}
