/*
 * Wraps the shared Universal Image Loader instance: init configures it once with defaults, and
 * displayImage loads a URL into an ImageView with placeholder images.
 */
package quarozo.google.httpssites.taxicommun;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import quarozo.google.httpssites.taxicamer.R;

public class MyImageLoader {
    public static void displayImage(ImageView v, String url) {
        displayImage(v, url, null);
    }

    public static void displayImage(ImageView v, String url, ImageLoadingListener listener) {
        // The options are rebuilt on every call: an empty URI or a failed load shows the error
        // icon, and the loading drawable is shown while the image is fetched.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.error_icon) // resource or drawable
                .showImageOnFail(R.drawable.error_icon) // resource or drawable
                .showImageOnLoading(R.drawable.loading) // resource or drawable
                .build();
        ImageLoader.getInstance().displayImage(url, v, options, listener);
    }

    /**
     * Must run before any displayImage call, since both use the same ImageLoader singleton.
     */
    public static void init(Context c) {
        final ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(c)
                .build();

        ImageLoader.getInstance().init(conf);

    }
}
