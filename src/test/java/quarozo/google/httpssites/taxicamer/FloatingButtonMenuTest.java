/*
 * A Robolectric test that checks FloatingButtonMenu inside a themed CoordinatorLayout: the order
 * of its children, the open and close animation of the added buttons and the menu button's
 * rotation, and hide and show.
 */
package quarozo.google.httpssites.taxicamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import quarozo.google.httpssites.taxicamer.MyViews.FloatingButtonMenu;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonMenuTest extends TestSupport {

    /**
     * Advances the main looper's clock by one second so running animations reach their end values
     * before the assertions.
     */
    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Added buttons sit before the menu button; open, close, hide and show
    @Test
    public void addOpenCloseHideShow() {
        // Built from a context carrying AppTheme, which the design-library button styles are read
        // from.
        CoordinatorLayout root = new CoordinatorLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        FloatingButtonMenu menu = new FloatingButtonMenu(root.getContext());
        root.addView(menu);
        // Each added button is inserted ahead of the menu button, so with two added buttons the
        // menu button is the last of three children.
        FloatingActionButton main = menu.getMenuButton(), a = menu.addFloatingbutton(), b = menu.addFloatingbutton();
        assertEquals(3, menu.getChildCount());
        assertSame(a, menu.getChildAt(0));
        assertSame(b, menu.getChildAt(1));
        assertSame(main, menu.getMenuButton());
        // An exact 480x800 measure and layout gives the buttons real sizes and positions for the
        // animation to move.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        main.performClick();
        animate();
        // Opening moves the added buttons upward, with the later-added one further up, and turns
        // the menu button 45 degrees; closing undoes both and puts b back on the menu button's
        // position to within half a pixel.
        assertTrue(a.getTranslationY() < 0 && b.getTranslationY() < a.getTranslationY());
        assertEquals(45f, main.getRotation(), 0.01f);
        main.performClick();
        animate();
        assertEquals(0f, main.getRotation(), 0.01f);
        assertEquals(main.getY(), b.getY(), 0.5f);
        // hide sets the added buttons to GONE after the animation, and show makes them VISIBLE
        // again.
        menu.hide();
        animate();
        assertEquals(View.GONE, a.getVisibility());
        assertEquals(View.GONE, b.getVisibility());
        menu.show();
        animate();
        assertEquals(View.VISIBLE, a.getVisibility());
        assertEquals(View.VISIBLE, b.getVisibility());
    }
}
