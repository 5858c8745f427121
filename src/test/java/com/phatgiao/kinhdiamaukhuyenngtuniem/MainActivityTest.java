/*
 * Launches MainActivity through create, start and resume under Robolectric and checks that the
 * ll_adView banner container exists and is shown.
 */
package com.phatgiao.kinhdiamaukhuyenngtuniem;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchesAndShowsTheBannerContainer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout container = activity.findViewById(R.id.ll_adView);
        assertNotNull(container);
        // isShown holds only if the view and every ancestor are visible and attached to a window.
        assertTrue(container.isShown());
    }
}
