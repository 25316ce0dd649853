/*
 * Shows a list of stored images as swipeable pages with a row of dot indicators. The constructor
 * installs the zoom-out transformer, registers this object for page changes and makes each of the
 * layout's first three children jump to its page when clicked. init must then be called with the
 * activity and the storage references; it sizes the adapter to the list, shows one indicator per
 * reference and sets the adapter. Each page's fragment runs a setup callback that shows a cached
 * bitmap, or a loading drawable and then a Firebase Storage download, and onPageSelected moves the
 * filled dot to the selected page.
 */
package quarozo.google.httpssites.taxicamer.MyViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import quarozo.google.httpssites.taxicamer.R;
import quarozo.google.httpssites.taxicommun.MyImageLoader;

import java.util.List;

/**
 * Managing the ViewPager for images managing and viewing
 */
public class ImagePager implements ViewPager.OnPageChangeListener {
    /**
     * Filled by init and read by getItem by page position; a null entry or the text "null" means
     * that page has no image and keeps the loading drawable.
     */
    private List<String> references;
    private LinearLayout layout;
    /**
     * Prefix joined to each reference to form the location passed to getReferenceFromUrl.
     */
    private final String STORAGE_ROOT;

    /**
     * A simple pager transformer, just "zooms out" the page.
     * A View that is off-screen to the left or to the right is made transparent.
     * A View that is just moving off-screen will shrink and fade.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // A page that is off-screen to the left
            if (position < -1) {
                // Position below -1 means the page lies wholly off-screen to the left, so it is
                // only made invisible.
                view.setAlpha(0);

            } else if (position <= 1) {

                // Example: at position 0.1 the scale is 0.9 and alpha is 0.5 + 0.05 / 0.15 * 0.5,
                // about 0.67; from 0.15 outward the scale stays at 0.85 and alpha at 0.5.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pulls the shrunken page back toward the centre, with the sign chosen by which
                // side of the screen it is on.
                if (position < 0)
                    view.setTranslationX(horzMargin - vertMargin / 2);
                else view.setTranslationX(-horzMargin + vertMargin / 2);

                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else
                view.setAlpha(0);

        }
    }


    // Adapter creating one image fragment per reference
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private final int NUM_PAGES;

        /**
         * Cache of downloaded bitmaps indexed by page position, with room for three pages,
         * matching the three indicator views.
         */
        Bitmap[] bitmaps = new Bitmap[3];

        public ScreenSlidePagerAdapter(FragmentManager fm, int nb)
        {
            super(fm);
            // Fixed when init builds the adapter from the size of the reference list.
            NUM_PAGES = nb;
        }

        /**
         * Applied only once a real bitmap is shown, so the image wraps its width, fills the height
         * and is centred; the loading drawable keeps the default parameters.
         */
        private void setLayoutParams(ImageView imageView)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(params);
        }

        @Override
        public Fragment getItem(final int position) {
            ImageFragment imageFragment = new ImageFragment();
            // The callback is stored in the fragment and runs from onCreateView, so loading starts
            // when the pager builds the page's view rather than inside getItem.
            imageFragment.setSetup(new ImageFragment.Setup() {
                @Override
                public void setup(final ImageView imageView) {

                    // Already downloaded
                    if(bitmaps[position] != null)
                    {
                        imageView.setImageBitmap(bitmaps[position]);
                        setLayoutParams(imageView);
                        return;
                    }

                    // Shown until the download finishes, and kept if the reference is missing or
                    // the download URL cannot be obtained.
                    imageView.setImageResource(R.drawable.loading);
                    // No image to load
                    if((references.get(position) == null) || references.get(position).equals("null"))
                        return;

                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    StorageReference imageRef = storage.getReferenceFromUrl(STORAGE_ROOT + references.get(position));

                    // Getting the download URL is asynchronous; only on success is the image
                    // handed to MyImageLoader.
                    imageRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            // The download url could not be obtained
                            if(!task.isSuccessful() || task.getResult() == null)
                                return;

                            MyImageLoader.displayImage(imageView, task.getResult().toString(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // If we had not already load it
                                    if(bitmaps[position] == null)
                                        bitmaps[position] = loadedImage;
                                    setLayoutParams(imageView);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        }
                    });
                }
            });
            return imageFragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    public static class ImageFragment extends Fragment
    {

        /**
         * Held only in this instance, not in saved state, which is why a restored fragment has
         * none.
         */
        private ImageFragment.Setup setup;

        public void setSetup(ImageFragment.Setup setup)
        {
            this.setup = setup;
        }

        /**
         * Setup applied to the image view when the fragment view is created
         */
        public interface Setup
        {
            public void setup(ImageView imageView);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Context context = inflater.getContext();
            FrameLayout frameLayout = new FrameLayout(context);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            frameLayout.addView(imageView);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(params);

            // A fragment that the fragment manager restores itself, after the activity was
            // recreated, was given no setup and stays empty.
            if (setup != null)
                setup.setup(imageView);
            return frameLayout;
        }
    }

    private ViewPager viewPager;


    public ImagePager(ViewPager pager, LinearLayout layout, final String STORAGE_ROOT)
    {
        this.viewPager = pager;
        this.layout = layout;
        this.STORAGE_ROOT = STORAGE_ROOT;

        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pager.addOnPageChangeListener(this);

        // The layout must have at least three children; the final copy of i gives each click
        // listener its own page index.
        for(int i = 0; i < 3; i++)
        {
            final int position = i;
            layout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }

    }

    public void init(AppCompatActivity activity, List<String> references)
    {
        this.references = references;
        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(activity.getSupportFragmentManager(), references.size());
        final int size = references.size();
        for(int i = 0; i < 3 ; i++)
        {
            // Example: with two references, indicators 0 and 1 are visible, 0 shows the filled
            // circle and 1 the unselected one, and indicator 2 is gone.
            layout.getChildAt(i).setVisibility((i < size) ? View.VISIBLE : View.GONE);
            // First one selected other not selected
            if(i < size)
                ((ImageView)layout.getChildAt(i)).setImageResource((i == 0) ? R.drawable.circle : R.drawable.unselected_circle);
        }

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Walks only as many indicators as the adapter has pages. Example: with two pages,
        // selecting page 1 fills indicator 1 and clears indicator 0, while the hidden third one is
        // left alone.
        for(int i = viewPager.getAdapter().getCount() - 1; i >= 0; i--)
            ((ImageView)layout.getChildAt(i)).setImageResource((i == position) ? R.drawable.circle : R.drawable.unselected_circle);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
