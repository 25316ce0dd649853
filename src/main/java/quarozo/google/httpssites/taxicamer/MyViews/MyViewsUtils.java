package quarozo.google.httpssites.taxicamer.MyViews;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Small helpers shared by the custom views.
 */
public class MyViewsUtils {

    /**
     * Converts dp into pixels with the screen density.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setBackgroundTint(View view, int colour) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(colour));
    }
}
