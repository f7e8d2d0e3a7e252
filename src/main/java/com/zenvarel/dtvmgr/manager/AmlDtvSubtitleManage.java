package com.zenvarel.dtvmgr.manager;

import com.zenvarel.dtvmgr.atomic.AmlDtvSubtitleAtomic;

import java.util.List;

import org.json.JSONObject;

public class AmlDtvSubtitleManage {
    AmlDtvSubtitleAtomic mAmlDtvSubtitleAtomic = null;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's
     * class-initialisation rules make that creation happen once without explicit locking.
     */
    private static class AmlDtvSubtitleManageHolder {
        private static final AmlDtvSubtitleManage INSTANCE = new AmlDtvSubtitleManage();
    }

    /**
     * The atomic instance is fetched once here and reused by every method, so this class adds no
     * state of its own beyond that reference.
     */
    private AmlDtvSubtitleManage(){
        mAmlDtvSubtitleAtomic = AmlDtvSubtitleAtomic.getINSTANCE();
    }

    public final static AmlDtvSubtitleManage getInstance(){
        return AmlDtvSubtitleManageHolder.INSTANCE;
    }


    /**
     * get country display name list
     * @return country display names
     */
    public List<String> getCountryDisplayList(){
        return mAmlDtvSubtitleAtomic.getCountryDisplayList();
    }

    /**
     * get ALL Country code
     */
    public JSONObject getAllCountries(){
        // Delegates to getCountrys; the JSONObject is passed through unchanged.
        return mAmlDtvSubtitleAtomic.getCountrys();
    }

    /**
     * get Current Country index
     */
    public int getCurrentCountryIndex() {
        return mAmlDtvSubtitleAtomic.getCurrentCountryIndex();
    }

    /**
     * get Current Language Name List
     * @return values (String)
     */
    public List<String> getCurrentLanguageNameList(){
        return mAmlDtvSubtitleAtomic.getCurrentLangNameList();
    }

    /**
     * get Current second Language Name List
     * @return values (String)
     */
    public List<String> getCurrentSecondLanguageNameList(){
        return mAmlDtvSubtitleAtomic.getCurrentSecondLangNameList();
    }

    /**
     * get Hearing_impaired subtitle On/Off
     */
    public boolean getHearingImpairedSwitchStatus() {
        return mAmlDtvSubtitleAtomic.getHearingImpairedSwitchStatus();
    }

    /**
     * set Hearing_impaired subtitle On/Off
     */
    public void setHearingImpairedSwitchStatus(boolean on) {
        mAmlDtvSubtitleAtomic.setHearingImpairedSwitchStatus(on);
    }

    /**
     * get first Substitle Language LangId
     */
    public int getFirstSubtitleLanguage() {
        // Returns a LangId, whereas the setter below takes a list position, so a value read here
        // is not meant to be passed back to setFirstSubtitleLanguageByPosition.
        return mAmlDtvSubtitleAtomic.getCurrentMainSubLangId();
    }

    /**
     * set first Substitle Language by position
     */
    public JSONObject setFirstSubtitleLanguageByPosition(int position) {
        // Takes a position rather than a LangId; the JSONObject result comes straight from the
        // atomic layer.
        return mAmlDtvSubtitleAtomic.setPrimaryTextLangByPosition(position);
    }

    /**
     * Get first subtitle language index code
     */
    public int getFirstSubtitleLanguageIndexByPosition(int position) {
        // Reads the index code stored at a position, without changing the current selection.
        return mAmlDtvSubtitleAtomic.getLangIndexCodeByPosition(position);
     }

    /**
     * Get second subtitle language index code
     */
    public int getSecondSubtitleLanguageIndexByPosition(int position) {
        return mAmlDtvSubtitleAtomic.getSecondLangIndexCodeByPosition(position);
     }

    /**
     * get second Substitle Language LangId
     */
    public int getSecondSubtitleLanguage() {
        return mAmlDtvSubtitleAtomic.getCurrentSecondSubLangId();
    }

    /**
     * set second Substitle Language by position
     */
    public JSONObject setSecondSubtitleLanguageByPosition(int position) {
        // Same position-based contract as the first-language setter, applied to the second
        // language.
        return mAmlDtvSubtitleAtomic.setSecondaryTextLangByPosition(position);
    }

    /**
     * get Teletext Charset
     */
    public JSONObject getTeletextCharset() {
        return mAmlDtvSubtitleAtomic.getTeletextCharset();
    }


    /**
     * get Current Teletext Charset index
     */
    public int  getCurrentTeletextCharsetIndex() {
        return mAmlDtvSubtitleAtomic.getCurrentTeletextCharsetIndex();
    }

    /**
     * set Current Teletext Charset By index
     */
    public JSONObject setCurrentTeletextCharsetByPosition(int position) {
        // Position-based like the language setters; read getCurrentTeletextCharsetIndex afterwards
        // to see the stored choice.
        return mAmlDtvSubtitleAtomic.setCurrentTeletextCharsetByPosition(position);
    }
}
