/*
 * Sets up a SimpleGuideBanner in a bare activity with four drawable sources, chained indicator and
 * animation settings, and auto-scroll. It then advances Robolectric's main-looper clock to watch
 * the pages move. The find helper walks the view tree to reach the ViewPager and the jump
 * TextView, matched by its guide_jump string. The checks are: the jump button stays hidden until
 * the last page, paging stops on that page, and a click reaches the listener exactly once.
 */
package com.tg.component.banner.widget.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.tg.component.R;
import com.tg.component.banner.anim.select.ZoomInEnter;
import com.tg.component.banner.transform.FadeSlideTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The guide banner set up as GuideActivity does: its pages turn by themselves through the four
 * guide images, the last page offers the jump button, and the button calls the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleGuideBannerTest {

    @Test
    public void pagesThroughItsSourcesAndCallsTheJumpListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SimpleGuideBanner banner = new SimpleGuideBanner(activity);
        activity.setContentView(banner);
        List<Object> guides = new ArrayList<>();
        guides.add(R.drawable.ic_guide_one);
        guides.add(R.drawable.ic_guide_two);
        guides.add(R.drawable.ic_guide_three);
        guides.add(R.drawable.ic_guide_four);
        banner.setIndicatorWidth(6)
                .setIndicatorHeight(6)
                .setIndicatorGap(12)
                .setIndicatorCornerRadius(3.5f)
                .setSelectAnimClass(ZoomInEnter.class)
                .setTransformerClass(FadeSlideTransformer.class)
                .barPadding(0, 10, 0, 10)
                .setSource(guides)
                .startScroll();
        // A one-slot array lets the lambda count clicks, because captured locals must be
        // effectively final.
        int[] jumps = new int[1];
        banner.setOnJumpClickListener(() -> jumps[0]++);
        // idle runs the work already posted without advancing the clock, so the pager is set up
        // but still on page 0.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = find(banner, ViewPager.class, null);
        TextView jump = find(banner, TextView.class, activity.getString(R.string.guide_jump));
        assertNotNull(pager);
        assertNotNull(jump);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, jump.getVisibility());

        // Each 5 seconds of looper time is expected to move exactly one page: 5 s gives page 1, 10
        // s page 2, 15 s page 3.
        for (int page = 1; page <= 3; page++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(page, pager.getCurrentItem());
        }
        // Page 3 is the last of the four, and only there does the jump button show.
        assertEquals(View.VISIBLE, jump.getVisibility());
        // Ten more seconds leave the pager on page 3, so scrolling neither wraps back to 0 nor
        // goes past the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, pager.getCurrentItem());

        jump.performClick();
        assertEquals(1, jumps[0]);
    }

    /**
     * Searches depth-first in pre-order and returns the first view of the given type whose text
     * equals text, or any such view when text is null; returns null if none matches. A non-null
     * text casts the view to TextView, so pass text only with TextView types.
     */
    private static <V extends View> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
