/*
 * Checks that HomeBannerRelativeLayout derives its height from its width: measured with an exact
 * width of 1080 and an unspecified height, it must report 1080 × 150 / 375 = 432.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.renvovik.hui313.widget.ratiolayout.HomeBannerRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatioLayoutTest {

    @Test
    public void homeBannerHeightFollowsWidthAt150To375() {
        HomeBannerRelativeLayout banner = new HomeBannerRelativeLayout(RuntimeEnvironment.getApplication());
        // Height is left unspecified, so the measured height has to come from the width.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(1080, banner.getMeasuredWidth());
        assertEquals(432, banner.getMeasuredHeight());
    }
}
