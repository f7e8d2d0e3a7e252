/*
 * Checks that the controller's setters and getters pass audio and subtitle language, storage path,
 * hearing-impaired, custom parameter and HbbTV settings through to the settings service that
 * TestSupport installs. It also checks that the HbbTV manager the controller hands out works on
 * that same service. The test service keeps name lists, record titles and a call log in public
 * fields, which the tests fill or read directly. Two tests cover the case with no service: after
 * unBindService, and when the service component is removed so getInstance has nothing to bind. In
 * both cases the setters have no effect and the getters fall back to empty or zero defaults.
 */
package com.zenvarel.dtvmgr.settings;

import static com.zenvarel.dtvmgr.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.zenvarel.dtvkit.inputsource.service.DtvkitSettingService;
import com.zenvarel.dtvmgr.TestSupport;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DtvKitControllerTest {
    private DtvkitSettingService mService;
    private DtvKitController mController;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetEngine();
        mService = TestSupport.installSettingsService();
        mController = DtvKitController.getInstance(context());
        TestSupport.idle();
    }

    @Test
    public void audioLanguages() {
        // The lists are filled directly on the test service, and the getters must return exactly
        // those entries.
        mService.mLangNameList.addAll(Arrays.asList("English", "German"));
        mService.mSecondLangNameList.add("French");
        // The positions set here are what the id getters later return: 1 and 2 for audio.
        mController.setPrimaryAudioLangByPosition(1);
        mController.setSecondaryAudioLangByPosition(2);
        assertEquals(Arrays.asList("English", "German"), mController.getCurrentLangNameList());
        assertEquals(Collections.singletonList("French"), mController.getCurrentSecondLangNameList());
        assertEquals(1, mController.getCurrentMainAudioLanguageId());
        assertEquals(2, mController.getCurrentSecondAudioLanguageId());
    }

    @Test
    public void subtitleLanguages() {
        mController.setPrimarySubtitleLangByPosition(3);
        mController.setSecondarySubtitleLangByPosition(4);
        assertEquals(3, mController.getCurrentMainSubtitleLanguageId());
        assertEquals(4, mController.getCurrentSecondSubtitleLanguageId());
    }

    @Test
    public void storagePath() {
        mController.setStoragePath("/mnt/usb/record");
        assertEquals("/mnt/usb/record", mController.getStoragePath());
    }

    @Test
    public void hearingImpairedSwitch() {
        mController.setHearingImpairedSwitchStatus(true);
        assertTrue(mController.getHearingImpairedSwitchStatus());
    }

    @Test
    public void customParameters() {
        mController.setCustomParameter("tv_region", "eu");
        assertEquals("eu", mController.getCustomParameter("tv_region", "none"));
        assertEquals("none", mController.getCustomParameter("unset", "none"));
    }

    @Test
    public void renameRecord() {
        mController.renameRecord("/mnt/usb/record/1.ts", "News");
        // Renaming is checked on the service side, keyed by the recording's full path.
        assertEquals("News", mService.mRecordTitles.get("/mnt/usb/record/1.ts"));
    }

    @Test
    public void hbbtvSettings() {
        HbbtvSettingManager hbbtv = mController.getHbbtvSettingManager();
        hbbtv.setHbbTvFeature(true);
        hbbtv.setHbbTvServiceStatusForCurChannel(true);
        hbbtv.setHbbTvDistinctiveIdentifierStatus(true);
        hbbtv.setHbbTvCookiesStatus(true);
        hbbtv.setHbbTvTrackingStatus(true);
        // Of all these calls, only clearHbbTvCookies is expected in the service's call log; the
        // setters are checked through their getters instead.
        hbbtv.clearHbbTvCookies();
        assertTrue(hbbtv.getHbbTvFeature());
        assertTrue(hbbtv.getHbbTvServiceStatusForCurChannel());
        assertTrue(hbbtv.getHbbTvDistinctiveIdentifierStatus());
        assertTrue(hbbtv.getHbbtvCookiesStatus());
        assertTrue(hbbtv.getHbbTvTrackingStatus());
        assertEquals(Collections.singletonList("clearHbbTvCookies"), mService.mCalls);
    }

    @Test
    public void unBindServiceDropsTheConnection() {
        mController.setStoragePath("/mnt/usb/record");
        mController.unBindService();
        assertEquals(1, shadowOf(context()).getUnboundServiceConnections().size());
        // After unbinding, the getter gives an empty string rather than the path set just before.
        assertEquals("", mController.getStoragePath());
    }

    @Test
    public void gettersGiveDefaultsWhileNoServiceIsInstalled() throws Exception {
        TestSupport.resetEngine();
        // Removing the service from the package manager leaves getInstance nothing to bind, so the
        // setter below has no effect.
        shadowOf(context().getPackageManager()).removeService(
                new ComponentName("com.zenvarel.dtvkit.inputsource", DtvkitSettingService.class.getName()));
        DtvKitController controller = DtvKitController.getInstance(context());
        TestSupport.idle();
        controller.setStoragePath("/mnt/usb/record");
        assertEquals(0, controller.getCurrentMainAudioLanguageId());
        assertEquals(0, controller.getCurrentSecondSubtitleLanguageId());
        assertNull(controller.getCurrentLangNameList());
        assertEquals("", controller.getStoragePath());
        assertFalse(controller.getHearingImpairedSwitchStatus());
        // Without a service, the custom parameter getter gives an empty string, not the default
        // "none" that was passed in.
        assertEquals("", controller.getCustomParameter("tv_region", "none"));
        assertFalse(controller.getHbbtvSettingManager().getHbbTvFeature());
    }
}
