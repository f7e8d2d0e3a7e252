/*
 * Checks the audio manager on two paths. Audio description and AD mix values reach both the engine
 * client and the AudioManager parameters that Robolectric records. Audio languages resolve through
 * the engine's {"name", "id"} lists, by position or by id. Each test starts from resetEngine, so
 * indexes into the request log count from zero.
 */
package com.zenvarel.dtvmgr.manager;

import static com.zenvarel.dtvmgr.TestSupport.context;
import static com.zenvarel.dtvmgr.TestSupport.entries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.zenvarel.dtvmgr.TestSupport;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zenvarel.dtvkit.DtvkitGlueClient;

@RunWith(RobolectricTestRunner.class)
public class DtvTvAudioManagerTest {
    private DtvkitGlueClient mEngine;
    private DtvTvAudioManager mManager;

    @Before
    public void setUp() throws Exception {
        mEngine = TestSupport.resetEngine();
        mManager = DtvTvAudioManager.getInstance(context());
    }

    private String halParameter(String key) {
        // Reads back the value last set for key through AudioManager.setParameters, as
        // Robolectric's shadow records it.
        return shadowOf((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).getParameter(key);
    }

    @Test
    public void audioDescriptionSwitch() {
        mManager.setADMixLevel(30);
        assertTrue(mManager.setAudioDescriptionSwitch(true));
        assertTrue(mManager.getAudioDescriptionSwitch());
        // setADMixLevel sent nothing to the engine, so the first recorded request is
        // setAudioDescriptionOn, with arguments 0 and true.
        assertEquals("Player.setAudioDescriptionOn [0,true]", mEngine.getRequests().get(0));
        // Switching on is written to the HAL as "1".
        assertEquals("1", halParameter("ad_switch_enable"));
        assertEquals("30", halParameter("hal_param_dual_dec_mix_level"));
    }

    @Test
    public void adMixVolumeAndLevelKeepTheirOwnValues() {
        mManager.setADMixLevel(30);
        // Level and volume go to separate keys: 30 under hal_param_dual_dec_mix_level and 80 under
        // dual_decoder_advol_level. Neither overwrites the other's value.
        mManager.setADMixVolume(80);
        assertEquals(30, mManager.getADMixLevel());
        assertEquals(80, mManager.getADMixVolume());
        assertEquals("80", halParameter("dual_decoder_advol_level"));
        assertEquals("30", halParameter("hal_param_dual_dec_mix_level"));
    }

    @Test
    public void audioLanguages() throws Exception {
        TestSupport.reply("Dvb.getAudioLangList", entries("English", 10, "German", 20));
        TestSupport.reply("Dvb.getSecondAudioLangList", entries("French", 30));
        TestSupport.reply("Dvb.getPrimaryAudioLangId", 20);
        TestSupport.reply("Dvb.getSecondaryAudioLangId", 30);
        // The set answer becomes {"data": {"accepted": true}}, which is read back through
        // setPrimaryAudioLangByPosition.
        TestSupport.reply("Dvb.setPrimaryAudioLangId", new JSONObject().put("accepted", true));
        assertEquals(Arrays.asList("English", "German"), mManager.getCurrentLangNameList());
        assertEquals(Arrays.asList("French"), mManager.getCurrentSecondLangNameList());
        assertEquals(20, mManager.getCurrentMainAudioLangId());
        assertEquals(30, mManager.getCurrentSecondAudioLangId());
        // Id 20 is the second entry of the first list, so its name is German.
        assertEquals("German", mManager.getCurrentMainAudioLangName());
        assertEquals("French", mManager.getCurrentSecondAudioLangName());
        assertEquals(10, mManager.getLangIndexCodeByPosition(0));
        assertEquals(30, mManager.getSecondLangIndexCodeByPosition(0));

        assertTrue(mManager.setPrimaryAudioLangByPosition(0).getJSONObject("data").getBoolean("accepted"));
        mManager.setSecondaryAudioLangByPosition(0);
        mManager.setPrimaryAudioLangId(20);
        mManager.setSecondaryAudioLangId(10);
        List<String> requests = mEngine.getRequests();
        // Each by-position set first fetches its list, so the secondary set logs
        // getSecondAudioLangList and then id 30 from position 0. The by-id setters send their id
        // with no list request. Only the last five requests are compared.
        assertEquals(Arrays.asList("Dvb.setPrimaryAudioLangId [10]", "Dvb.getSecondAudioLangList []",
                "Dvb.setSecondaryAudioLangId [30]", "Dvb.setPrimaryAudioLangId [20]", "Dvb.setSecondaryAudioLangId [10]"),
                requests.subList(requests.size() - 5, requests.size()));
    }

    @Test
    public void positionPastTheLanguageListSendsNothing() throws Exception {
        TestSupport.reply("Dvb.getAudioLangList", entries("English", 10));
        TestSupport.reply("Dvb.getPrimaryAudioLangId", 99);
        // Position 1 is past the one-entry list, so the id resolves to -1 and nothing is sent.
        assertNull(mManager.setPrimaryAudioLangByPosition(1));
        assertEquals(-1, mManager.getLangIndexCodeByPosition(1));
        // Id 99 is not in the list, so the name is null.
        assertNull(mManager.getCurrentMainAudioLangName());
        // The log holds only three list fetches and one id fetch, in call order, which shows that
        // no set command went out.
        assertEquals(Arrays.asList("Dvb.getAudioLangList []", "Dvb.getAudioLangList []",
                "Dvb.getPrimaryAudioLangId []", "Dvb.getAudioLangList []"), mEngine.getRequests());
    }

    @Test
    public void audioStreamType() throws Exception {
        mManager.setAudioType(2);
        // Stream type 2 is sent with 0 as the first argument.
        assertEquals("Player.setAudioStreamType [0,2]", mEngine.getRequests().get(0));
        mEngine.setReply("Player.getAudioStreamType", new JSONObject().put("accepted", true).put("data", 2));
        assertEquals(2, mManager.getAudioType());
        mEngine.setReply("Player.getAudioStreamType", new JSONObject().put("accepted", false).put("data", 2));
        // With accepted false, the same data 2 reads as 0.
        assertEquals(0, mManager.getAudioType());
    }
}
