package com.dalnonia.SMXL.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The offset between two sizes and the size order that pick the recommended size. */
@RunWith(RobolectricTestRunner.class)
public class SizeTest {

    private static Size chestWaist(double chest, double waist, String label) {
        return new Size(0, chest, 0, waist, 0, 0, 0, 0, 0, 0, 0, 0, 0, label, "US", 0);
    }

    @Test
    public void offsetSumsOnlyTheMeasuresGivenOnBothSides() {
        // |100.1 - 96.3| exactly; the waist, missing on the carried side, adds nothing
        assertEquals(3.8, chestWaist(100.1, 80, "M").getOffsetWithMeasures(chestWaist(96.3, 0, null)), 0.0);
        assertEquals(0.0, chestWaist(0, 80, "M").getOffsetWithMeasures(chestWaist(96.3, 0, null)), 0.0);
    }

    @Test
    public void bestSizeIsTheLargestOfTheTiesInLetterOrder() {
        QuickSize quickSize = new QuickSize();
        quickSize.setSizeCarried(chestWaist(110, 0, null));
        for (Size s : Arrays.asList(chestWaist(112, 90, "2XL"), chestWaist(94, 80, "S"), chestWaist(108, 88, "XL"), chestWaist(104, 84, "L"))) {
            quickSize.addSize(s);
        }
        List<Size> best = quickSize.computeBestSize();
        assertEquals("[2XL, XL]", best.toString());
        // as the wizard and the profile recommend: the largest by Size order, 2XL after XL (not text order)
        assertEquals("2XL", Collections.max(best).getSize());
        assertTrue(chestWaist(0, 0, "XS").compareTo(chestWaist(0, 0, "S")) < 0);
        // other labels keep text order
        assertTrue(chestWaist(0, 0, "38").compareTo(chestWaist(0, 0, "40")) < 0);
        // a guide that mixes letter sizes with another label has one largest, in whatever order its rows come
        List<Size> mixed = Arrays.asList(chestWaist(0, 0, "S"), chestWaist(0, 0, "L"), chestWaist(0, 0, "L/XL"));
        String largest = Collections.max(mixed).getSize();
        Collections.reverse(mixed);
        assertEquals(largest, Collections.max(mixed).getSize());

        quickSize.clearSizes();
        assertTrue(quickSize.computeBestSize().isEmpty());
    }
}
