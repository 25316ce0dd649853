package quarozo.google.httpssites.taxicamer.MyViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import quarozo.google.httpssites.taxicamer.R;

/**
 * A floating button menu is a simple menu that have a main floating button for opening and closing
 * the menu and others floating button which are triggered when the menu is opened from the bottom to the top. It uses RelativeLayout,
 * so it's usable inside a coordinatorLayout to be able to show the Snackbar and more importantly to stuck to it's original position during
 * the snackBar shows.
 */
public class FloatingButtonMenu extends RelativeLayout {
    /**
     * True between open() and close(). Both check it, so repeated calls never stack translations
     * or rotations.
     */
    private boolean showing;
    private static final int ANIM_DURATION = 100;

    public FloatingButtonMenu(Context context) {
        super(context);
        init();
    }

    public FloatingButtonMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingButtonMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatingButtonMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Creates a new button to add to the menu
     * @return the created button
     */
    private FloatingActionButton createButton()
    {
        Context context = getContext();
        FloatingActionButton button = new FloatingActionButton(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every button is anchored to the bottom, so closed buttons sit stacked behind the menu
        // button until open() moves them up.
        params.addRule(ALIGN_PARENT_BOTTOM);
        button.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.fab_color)));
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The margin of each button (both with the side and top)
        int margin = MyViewsUtils.dpToPx(10);
        // Set the margin between the buttons and the menu
        params.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(params);
        return button;
    }

    private void init()
    {
        showing = false;

        // Spread the FloatingButtonMenu
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Full height at the bottom end, so the sub-buttons have room to rise above the menu
        // button.
        params.gravity = Gravity.END|Gravity.BOTTOM;
        setLayoutParams(params);

        // The menu button i.e. the button that open and close the menu
        FloatingActionButton menuButton = createButton();
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(! showing)
                    open();
                else
                    close();
            }
        });
        menuButton.setImageResource(R.drawable.plus);
        menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(menuButton);


    }

    /**
     * Listeners set on the menu itself are dropped; clicks are handled only by the inner menu
     * button.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        /**
         * Nothing, as this button shouldn't respond to this way
         */
    }

    public FloatingActionButton getMenuButton()
    {
        // The menu button is always the last child, and sub-buttons are children 0 to count-2.
        // Every loop below depends on this order.
        return (FloatingActionButton)getChildAt(getChildCount()-1);
    }

    /**
     * Add a floating button to the current menu
     */
    public FloatingActionButton addFloatingbutton() {
        FloatingActionButton b = createButton();
        // The menu button
        View menuButton = getChildAt(getChildCount()-1);

        //Normally only the menubutton would be here so we need to add the button but before menubutton
        removeViewAt(getChildCount()-1);


        addView(b);

        // Re-add the menu button again so that it shown up in-front of the new created one
        addView(menuButton);

        return b;
    }

    /**
     * Open the submenu
     * This method should be called only if the menu is not already opened
     */
    public void open()
    {

        if(! showing)
        {
            int space = MyViewsUtils.dpToPx(18);
            final int translation = MyViewsUtils.dpToPx(10);


            // This is 0 until the menu button has been laid out.
            final int HEIGHT = getMenuButton().getHeight();
            int baseSpace = MyViewsUtils.dpToPx(18) + translation;
            for(int i = 0; i < getChildCount()-1; i++)
            {
                final View view = getChildAt(i);
                // Equals baseSpace + (i+1)*HEIGHT + i*space; the i == 0 branch gives the same
                // value. With HEIGHT 56dp: i=0 rises 84dp and settles at 74dp, i=1 rises 158dp and
                // settles at 148dp.
                final int finalSpace = (i == 0) ? (baseSpace+HEIGHT) : (baseSpace + HEIGHT + space*i + HEIGHT*i);
                view.animate().translationYBy(-finalSpace).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Moving back down by 10dp makes each button overshoot and then settle.
                        view.animate().translationYBy(translation).setDuration(ANIM_DURATION).start();
                    }
                }).start();
            }

            // Spins past 45 to 55 and back, so the plus icon settles as a cross.
            getMenuButton().animate().rotation(55).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    getMenuButton().animate().rotation(45).setDuration(ANIM_DURATION).start();
                }
            }).start();

            showing = true;
        }
    }

    /**
     * Close the submenu
     * This method should be called only if the menu is already opened
     */
    public void close(final Runnable onEnd)
    {
        if(showing)
        {
            for(int i = 0; i < getChildCount()-1; i++)
            {
                final View view = getChildAt(i);
                // Moves to the menu button's absolute y instead of reversing the translations, so
                // buttons return home whatever the overshoot left.
                view.animate().y(getMenuButton().getY()).setDuration(ANIM_DURATION).start();
            }
            // onEnd runs when the rotation finishes; it may be null.
            getMenuButton().animate().rotation(0).setDuration(ANIM_DURATION).withEndAction(onEnd).start();

            showing = false;
        }
    }

    public void close()
    {
        close(null);
    }

    public void show()
    {
        // Sub-buttons reappear only after the menu button's show animation has completed.
        getMenuButton().show(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onShown(FloatingActionButton fab) {
                for(int i = 0; i < getChildCount()-1; i++)
                    getChildAt(i).setVisibility(VISIBLE);
            }
        });
    }

    public void hide()
    {
        // Sub-buttons vanish at once, before the menu button's hide animation starts.
        for(int i = 0; i < getChildCount()-1; i++)
        {
            getChildAt(i).setVisibility(GONE);
        }
        getMenuButton().hide();
    }
}
