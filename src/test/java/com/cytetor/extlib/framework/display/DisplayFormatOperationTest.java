/*
 * Exercises DisplayFormatOperation against a HiDisplayManager whose settings are static, so every
 * test's changes are undone after it. One test shows that setting a format explicitly turns
 * optimal-format selection off until it is enabled again. The other walks the refusal rules, each
 * with its own result code: a format missing from the display capability, 3840x2160 formats while
 * output is disabled, and 1080i while HDR10 is active.
 */
package com.cytetor.extlib.framework.display;

import static com.cytetor.extlib.framework.display.DisplayFormatConstant.*;
import static org.junit.Assert.assertEquals;

import com.selnelor.android.hidisplaymanager.HiDisplayManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DisplayFormatOperationTest {
    /**
     * The operation and the display are separate objects. The tests depend on them sharing display
     * state, because capability and static changes made through display decide what operation
     * accepts.
     */
    private final DisplayFormatOperation operation = new DisplayFormatOperation();
    private final HiDisplayManager display = new HiDisplayManager();

    // The display manager keeps one display's settings for the whole run: the HDR mode and the
    // output enable are the display's own state, set here as a display would report them.
    private void displayReports(int outputEnable, int hdrType) {
        // outputEnable is a static one-element array, so it is written in place, while hdrType is
        // a static int and is replaced.
        ReflectionHelpers.<int[]>getStaticField(HiDisplayManager.class, "outputEnable")[0] = outputEnable;
        ReflectionHelpers.setStaticField(HiDisplayManager.class, "hdrType", hdrType);
    }

    @After
    public void restoreTheDisplay() {
        // Restores output enabled, no HDR, PAL in the capability, 1080p60 set and saved, and
        // optimal format on, so each test starts from the same display whatever the last one
        // changed.
        displayReports(1, 0);
        display.getDisplayCapability().ENC_FMT_PAL = 1;
        display.setFmt(ENC_FMT_1080P_60);
        display.saveParam();
        display.setOptimalFormatEnable(OPTIMALFORMATENABLE);
    }

    @Test
    public void setsTheFormatAndTurnsOptimalFormatOff() {
        // An explicit format is expected to switch optimal-format selection off, which the
        // assertion two lines down checks.
        assertEquals(DISPLAYFORM_SET_SUCCESS, operation.setDisplayFormat(ENC_FMT_720P_50));

        assertEquals(ENC_FMT_720P_50, operation.getDisplayFormat());
        assertEquals(OPTIMALFORMATDISABLE, operation.getOptimalFormatEnable());
        operation.setOptimalFormatEnable(OPTIMALFORMATENABLE);
        assertEquals(OPTIMALFORMATENABLE, operation.getOptimalFormatEnable());
    }

    @Test
    public void refusesFormatsTheDisplayTheOutputOrTheHdrModeRuleOut() {
        // With PAL cleared from the capability, PAL is refused with FAILURE_2 while NTSC still
        // succeeds, so the check is made per format.
        display.getDisplayCapability().ENC_FMT_PAL = 0;
        assertEquals(DISPLAYFORM_SET_FAILURE_2, operation.setDisplayFormat(ENC_FMT_PAL));
        assertEquals(DISPLAYFORM_SET_SUCCESS, operation.setDisplayFormat(ENC_FMT_NTSC));

        // With output disabled, both 3840x2160 formats give FAILURE_3, while a 1080p format is
        // still accepted.
        displayReports(0, 0);
        assertEquals(DISPLAYFORM_SET_FAILURE_3, operation.setDisplayFormat(ENC_FMT_3840X2160_24));
        assertEquals(DISPLAYFORM_SET_FAILURE_3, operation.setDisplayFormat(ENC_FMT_3840X2160_29_97));
        assertEquals(DISPLAYFORM_SET_SUCCESS, operation.setDisplayFormat(ENC_FMT_1080P_59_94));

        displayReports(1, DisplayFormatOperation.TV_HDR_MODE_HDR10);
        // Under HDR10, 1080i_50 returns DISPLAYFORM_SET_NORMAL and the previous 1080p format stays
        // in place, whereas a 3840x2160 format is applied.
        assertEquals(DISPLAYFORM_SET_NORMAL, operation.setDisplayFormat(ENC_FMT_1080i_50));
        assertEquals(ENC_FMT_1080P_59_94, operation.getDisplayFormat());
        assertEquals(DISPLAYFORM_SET_SUCCESS, operation.setDisplayFormat(ENC_FMT_3840X2160_60));
        assertEquals(ENC_FMT_3840X2160_60, operation.getDisplayFormat());
    }
}
