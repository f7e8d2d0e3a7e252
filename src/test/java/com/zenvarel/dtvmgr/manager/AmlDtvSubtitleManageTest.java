/*
 * Checks the subtitle manager against canned engine lists. Names come back in list order, a
 * current id maps to its position, and a position maps back to the id that the set command sends.
 * Requests are read back from the engine client as "method [args]" strings.
 */
package com.zenvarel.dtvmgr.manager;

import static com.zenvarel.dtvmgr.TestSupport.entries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvarel.dtvmgr.TestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zenvarel.dtvkit.DtvkitGlueClient;

@RunWith(RobolectricTestRunner.class)
public class AmlDtvSubtitleManageTest {
    private DtvkitGlueClient mEngine;
    private AmlDtvSubtitleManage mManager;

    @Before
    public void setUp() throws Exception {
        mEngine = TestSupport.resetEngine();
        mManager = AmlDtvSubtitleManage.getInstance();
    }

    /**
     * Returns only the newest recorded request, and throws IndexOutOfBoundsException when nothing
     * was sent.
     */
    private String lastRequest() {
        List<String> requests = mEngine.getRequests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void countries() throws Exception {
        TestSupport.reply("Dvb.getCountries", entries("France", 250, "Germany", 276));
        TestSupport.reply("Dvb.getCountry", 276);
        assertEquals(Arrays.asList("France", "Germany"), mManager.getCountryDisplayList());
        assertEquals(2, mManager.getAllCountries().getJSONArray("data").length());
        // Country id 276 is the second entry of the list, so the index is 1.
        assertEquals(1, mManager.getCurrentCountryIndex());
    }

    @Test
    public void subtitleLanguages() throws Exception {
        TestSupport.reply("Dvb.getSubtitleLangList", entries("English", 10, "German", 20));
        TestSupport.reply("Dvb.getSecondSubtitleLangList", entries("French", 30, "Dutch", 40));
        TestSupport.reply("Dvb.getPrimarySubtitleLangId", 20);
        TestSupport.reply("Dvb.getSecondarySubtitleLangId", 40);
        assertEquals(Arrays.asList("English", "German"), mManager.getCurrentLanguageNameList());
        assertEquals(Arrays.asList("French", "Dutch"), mManager.getCurrentSecondLanguageNameList());
        assertEquals(20, mManager.getFirstSubtitleLanguage());
        assertEquals(40, mManager.getSecondSubtitleLanguage());
        // Position 0 of the first list holds id 10, and position 1 of the second list holds id 40.
        assertEquals(10, mManager.getFirstSubtitleLanguageIndexByPosition(0));
        assertEquals(40, mManager.getSecondSubtitleLanguageIndexByPosition(1));
        mManager.setFirstSubtitleLanguageByPosition(1);
        // Position 1 resolves to id 20 from the list, and that id is the only argument sent.
        assertEquals("Dvb.setPrimarySubtitleLangId [20]", lastRequest());
        mManager.setSecondSubtitleLanguageByPosition(0);
        assertEquals("Dvb.setSecondarySubtitleLangId [30]", lastRequest());
    }

    @Test
    public void hearingImpairedSubtitles() throws Exception {
        // No reply is needed for the set, because its answer is not read here.
        mManager.setHearingImpairedSwitchStatus(true);
        assertEquals("Dvb.setHearingImpairedSwitchStatus [true]", lastRequest());
        TestSupport.reply("Dvb.getHearingImpairedSwitchStatus", true);
        assertTrue(mManager.getHearingImpairedSwitchStatus());
    }

    @Test
    public void teletextCharset() throws Exception {
        TestSupport.reply("Dvb.getTeletextCharsetList", entries("Latin", 0, "Cyrillic", 4, "Greek", 6));
        TestSupport.reply("Dvb.getTeletextCharset", 6);
        assertEquals(3, mManager.getTeletextCharset().getJSONArray("data").length());
        // Charset 6 sits at position 2 of the three entries. Setting position 1 afterwards sends
        // id 4.
        assertEquals(2, mManager.getCurrentTeletextCharsetIndex());
        mManager.setCurrentTeletextCharsetByPosition(1);
        assertEquals("Dvb.setTeletextCharset [4]", lastRequest());
    }
}
