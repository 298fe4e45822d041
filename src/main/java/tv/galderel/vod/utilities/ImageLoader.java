package tv.galderel.vod.utilities;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads images from URLs into views. */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** Loads url into view; a null or empty url leaves the view as it is. */
    public static void load(ImageView view, String url) {
        if (!Helper.isNullOrEmpty(url))
            Glide.with(view.getContext()).load(url).into(view);
    }
}
