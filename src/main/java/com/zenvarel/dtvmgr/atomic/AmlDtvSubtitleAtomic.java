package com.zenvarel.dtvmgr.atomic;

import java.util.List;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONObject;

/**
 * Countries, subtitle languages and teletext charsets, all kept by the engine. Lists and positions
 * work as ParameterMananer's audio languages do.
 */
public class AmlDtvSubtitleAtomic {
    private static final String TAG = "AmlDtvSubtitleAtomic";
    private static final String COUNTRY_LIST = "Dvb.getCountries";
    private static final String SUBTITLE_LANG_LIST = "Dvb.getSubtitleLangList";
    private static final String SECOND_SUBTITLE_LANG_LIST = "Dvb.getSecondSubtitleLangList";
    private static final String TELETEXT_CHARSET_LIST = "Dvb.getTeletextCharsetList";
    private static AmlDtvSubtitleAtomic mInstance = null;
    private ParameterMananer mParameterMananer = null;

    /**
     * No stored setting is used here, so the parameters need no Context.
     */
    private AmlDtvSubtitleAtomic() {
        mParameterMananer = new ParameterMananer(null, DtvkitGlueClient.getInstance());
    }

    public static AmlDtvSubtitleAtomic getINSTANCE() {
        if (mInstance == null) {
            synchronized (AmlDtvSubtitleAtomic.class) {
                if (mInstance == null) {
                    mInstance = new AmlDtvSubtitleAtomic();
                }
            }
        }
        return mInstance;
    }

    public List<String> getCountryDisplayList() {
        return mParameterMananer.getNameList(COUNTRY_LIST);
    }

    /**
     * The engine's answer with every country, or null when the request fails.
     */
    public JSONObject getCountrys() {
        return mParameterMananer.request(COUNTRY_LIST);
    }

    /**
     * The position of the current country in the country list, or -1 when it is not there.
     */
    public int getCurrentCountryIndex() {
        return mParameterMananer.getPositionOfId(COUNTRY_LIST, mParameterMananer.requestInt("Dvb.getCountry"));
    }

    public List<String> getCurrentLangNameList() {
        return mParameterMananer.getNameList(SUBTITLE_LANG_LIST);
    }

    public List<String> getCurrentSecondLangNameList() {
        return mParameterMananer.getNameList(SECOND_SUBTITLE_LANG_LIST);
    }

    public boolean getHearingImpairedSwitchStatus() {
        JSONObject ret = mParameterMananer.request("Dvb.getHearingImpairedSwitchStatus");
        return (ret != null) && ret.optBoolean("data");
    }

    public void setHearingImpairedSwitchStatus(boolean on) {
        mParameterMananer.request("Dvb.setHearingImpairedSwitchStatus", on);
    }

    public int getCurrentMainSubLangId() {
        return mParameterMananer.requestInt("Dvb.getPrimarySubtitleLangId");
    }

    public int getCurrentSecondSubLangId() {
        return mParameterMananer.requestInt("Dvb.getSecondarySubtitleLangId");
    }

    public JSONObject setPrimaryTextLangByPosition(int position) {
        return mParameterMananer.setIdByPosition(SUBTITLE_LANG_LIST, "Dvb.setPrimarySubtitleLangId", position);
    }

    public JSONObject setSecondaryTextLangByPosition(int position) {
        return mParameterMananer.setIdByPosition(SECOND_SUBTITLE_LANG_LIST, "Dvb.setSecondarySubtitleLangId", position);
    }

    public int getLangIndexCodeByPosition(int position) {
        return mParameterMananer.getIdByPosition(SUBTITLE_LANG_LIST, position);
    }

    public int getSecondLangIndexCodeByPosition(int position) {
        return mParameterMananer.getIdByPosition(SECOND_SUBTITLE_LANG_LIST, position);
    }

    /**
     * The engine's answer with every teletext charset, or null when the request fails.
     */
    public JSONObject getTeletextCharset() {
        return mParameterMananer.request(TELETEXT_CHARSET_LIST);
    }

    /**
     * The position of the current charset in the charset list, or -1 when it is not there.
     */
    public int getCurrentTeletextCharsetIndex() {
        return mParameterMananer.getPositionOfId(TELETEXT_CHARSET_LIST, mParameterMananer.requestInt("Dvb.getTeletextCharset"));
    }

    public JSONObject setCurrentTeletextCharsetByPosition(int position) {
        return mParameterMananer.setIdByPosition(TELETEXT_CHARSET_LIST, "Dvb.setTeletextCharset", position);
    }
}
