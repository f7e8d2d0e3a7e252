package com.zenvarel.dtvmgr.manager;

import android.content.Context;

import com.zenvarel.dtvmgr.atomic.TvAudioAtomic;

import java.util.List;

import org.json.JSONObject;

public class DtvTvAudioManager {
    private final static String TAG = "DtvTvAudioManager";
    private static DtvTvAudioManager mInstance;
    private Context mContext = null;
    /**
     * The constructor is public, so instances other than the one from getInstance can also be
     * created.
     */
    public DtvTvAudioManager(Context context) {
        mContext = context;
    }

    /**
     * Only the context passed on the first call is kept; later calls return the existing instance
     * and ignore their context.
     */
    public static DtvTvAudioManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized(DtvTvAudioManager.class) {
                if (mInstance == null) {
                    mInstance = new DtvTvAudioManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Set audio description switch on/off
     */
    public boolean setAudioDescriptionSwitch(boolean on) {
        // Every method passes the stored context to TvAudioAtomic.getInstance on each call and
        // keeps no reference to the result.
        return TvAudioAtomic.getInstance(mContext).setAudioDescriptionSwitch(on);
    }

    /**
     * Get audio description switch state
     */
    public boolean getAudioDescriptionSwitch() {
        return TvAudioAtomic.getInstance(mContext).getAudioDescriptionSwitch();
    }

    /**
     * Set audio description volume
     * @return void
     */
    public void setADMixVolume(int volume) {
        // The volume is passed through without range checks; any limits are applied by
        // TvAudioAtomic.
        TvAudioAtomic.getInstance(mContext).setADMixVolume(volume);
    }

    /**
     * Get audio description volume
     * @return integer: value of volume handled
     */
    public int getADMixVolume() {
        return TvAudioAtomic.getInstance(mContext).getADMixVolume();
    }


    /**
     * Set audio description level
     * @return void
     */
    public void setADMixLevel(int level) {
        // The level is passed through without range checks, as with setADMixVolume.
        TvAudioAtomic.getInstance(mContext).setADMixLevel(level);
    }

    /**
     * Get audio description level
     * @return integer: value of level handled
     */
    public int getADMixLevel() {
        return TvAudioAtomic.getInstance(mContext).getADMixLevel();
    }

    /**
     * get Current Language Name List
     * @return values (String)
     */
    public List<String> getCurrentLangNameList(){
        return TvAudioAtomic.getInstance(mContext).getCurrentLangNameList();
    }

    /**
     * get Current second Language Name List
     * @return values (String)
     */
    public List<String> getCurrentSecondLangNameList(){
        return TvAudioAtomic.getInstance(mContext).getCurrentSecondLangNameList();
    }

    /**
     * get current main audio LangId
     */
    public int getCurrentMainAudioLangId() {
        return TvAudioAtomic.getInstance(mContext).getCurrentMainAudioLangId();
    }

    /**
     * get current second audio LangId
     */
    public int getCurrentSecondAudioLangId() {
        return TvAudioAtomic.getInstance(mContext).getCurrentSecondAudioLangId();
    }

    /**
     * get current main LangName
     */
    public String getCurrentMainAudioLangName(){
        return TvAudioAtomic.getInstance(mContext).getCurrentMainAudioLangName();
    }

    /**
     * get current second audio LangName
     */
    public String getCurrentSecondAudioLangName() {
        return TvAudioAtomic.getInstance(mContext).getCurrentSecondAudioLangName();
    }



    /**
     * sets the major audio language.
     */
    public JSONObject setPrimaryAudioLangByPosition(int position) {
        // Selects by position in the language list, while setPrimaryAudioLangId selects by LangId;
        // both return the atomic layer's JSONObject.
        return TvAudioAtomic.getInstance(mContext).setPrimaryAudioLangByPosition(position);
    }

    /**
     * sets the second audio language.
     */
    public JSONObject setSecondaryAudioLangByPosition(int position) {
        return TvAudioAtomic.getInstance(mContext).setSecondaryAudioLangByPosition(position);
    }

    /**
     * sets the second audio language.
     */
    public JSONObject setSecondaryAudioLangId(int langId) {
        // Selects by LangId, the same kind of value that getCurrentSecondAudioLangId returns.
        return TvAudioAtomic.getInstance(mContext).setSecondaryAudioLangId(langId);
    }

    /**
     * sets the First audio language.
     */
    public JSONObject setPrimaryAudioLangId(int langId) {
        return TvAudioAtomic.getInstance(mContext).setPrimaryAudioLangId(langId);
    }

     /**
      * Get second audio language index code
      */
    public int getSecondLangIndexCodeByPosition(int position) {
        return TvAudioAtomic.getInstance(mContext).getSecondLangIndexCodeByPosition(position);
    }

     /**
      * Get audio language index code
      */
    public int getLangIndexCodeByPosition(int position) {
        // Reads the index code stored at a position without changing the selected language.
        return TvAudioAtomic.getInstance(mContext).getLangIndexCodeByPosition(position);
    }

    /**
     * sets the  audio type.
     */
    public  void setAudioType(int type) {
        TvAudioAtomic.getInstance(mContext).setAudioType(type);
    }

    /**
     * Get audio audio type
     */
    public int getAudioType() {
        return TvAudioAtomic.getInstance(mContext).getAudioType();
    }
}
