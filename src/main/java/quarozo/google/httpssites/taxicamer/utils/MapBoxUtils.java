/*
 * Turns a drawable resource into a Mapbox marker icon of an exact pixel size, by decoding it,
 * scaling it and passing it to the icon factory.
 */
package quarozo.google.httpssites.taxicamer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;

public class MapBoxUtils {

    public static Icon drawableToIcon(@NonNull Context context, @DrawableRes int id, final int width, final int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        IconFactory iconFactory = IconFactory.getInstance(context);
        // Passing false for filtering makes the resize use nearest-neighbour sampling.
        return iconFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, width, height, false));
    }
}
