/*
 * Controls audio description (AD) and audio language settings for TV playback. The AD switch, the
 * AD mix level and the AD volume are each saved through DataProviderManager, pushed to
 * AudioManager as "key=value;" parameter strings, and read back through DataMananer. Turning the
 * switch on or off also sends Player.setAudioDescriptionOn for the main player. Language getters
 * and setters pass straight through to ParameterMananer. The audio stream type is set and read
 * with DtvkitGlueClient requests for the main player index.
 */
package com.zenvarel.dtvmgr.atomic;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.zenvarel.app.DataProviderManager;
import com.zenvarel.dtvmgr.utils.DataMananer;

import java.util.List;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TvAudioAtomic {
    private static final String TAG = "TvAudioAtomic";
    /**
     * Caches the last switch state that was read; a failed read returns this cached value, which
     * starts as false.
     */
    protected boolean mAudioADAutoStart = false;
    private DataMananer mDataMananer;
    /**
     * Default values that the matching getters overwrite from stored settings.
     */
    protected int mAudioADMixingLevel = 50;
    protected int mAudioADMixVolume = 100;
    private Context mContext = null;
    private AudioManager mAudioManager;
    private static TvAudioAtomic mInstance;
    /**
     * First argument of Player.* requests: 0 selects the main player and 1 the PIP player.
     */
    private static final int INDEX_FOR_MAIN = 0;
    private static final int INDEX_FOR_PIP = 1;
    private ParameterMananer mParameterMananer = null;

    public TvAudioAtomic(Context context) {
        mContext = context;
        this.mDataMananer = new DataMananer(mContext);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        this.mParameterMananer = new ParameterMananer(mContext, DtvkitGlueClient.getInstance());

    }

    /**
     * The instance keeps the Context passed on the first call; contexts passed later are ignored.
     */
    public static TvAudioAtomic getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TvAudioAtomic.class) {
                if (mInstance == null) {
                    mInstance = new TvAudioAtomic(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Order: read the stored mix level, tell the player, save the switch, set the HAL enable flag,
     * then push the mix level again so the HAL has the saved level after every toggle. Returns
     * false only when one of these steps throws.
     */
    public boolean setAudioDescriptionSwitch(boolean switch_status) {
        try {
            mAudioADMixingLevel = mDataMananer.getIntParameters("ad_mix_level");

            playersetAudioDescriptionOn(switch_status);
            DataProviderManager.putIntValue(mContext, "ad_switch", switch_status ? 1 : 0);

            if (switch_status) {
                mAudioManager.setParameters("ad_switch_enable=1;");
            } else {
                mAudioManager.setParameters("ad_switch_enable=0;");
            }

            mAudioManager.setParameters("hal_param_dual_dec_mix_level="+mAudioADMixingLevel+";");

            Log.d(TAG, "setAdFunction MSG_MIX_AD_SWITCH_ENABLE setParameters:ad_switch_enable==" + (switch_status ? 1 : 0));
        } catch (Exception e) {
            Log.e(TAG, "SetAudioDescriptionSwtich Error");
            return false;
        }
        return true;
    }

    public boolean getAudioDescriptionSwitch(){
        try{
            // Only a stored value of exactly 1 counts as on.
            mAudioADAutoStart = mDataMananer.getIntParameters("ad_switch") == 1;
        }catch (Exception e){
            Log.e(TAG, "GetAudioDescriptionSwtich Error");
        }
        return mAudioADAutoStart;
    }

    /**
     * The volume is stored under "value1"; the mix level keeps its own key, "ad_mix_level".
     */
    public void setADMixVolume(int value){
        // Saved before being pushed to the HAL so that getADMixVolume reads back the new value.
        DataProviderManager.putIntValue(mContext,"value1",value);
        mAudioManager.setParameters("dual_decoder_advol_level="+value+";");
        Log.d(TAG,"setAdFunction MSG_MIX_AD_SET_VOLUME setParameters:dual_decoder_advol_level="+value);
    }

    public int getADMixVolume(){
        // Reads back the volume saved under "value1" by setADMixVolume.
        mAudioADMixVolume = mDataMananer.getIntParameters("value1");
        return mAudioADMixVolume;
    }

    public void setADMixLevel(int value){
        // Saves under the same key that setAudioDescriptionSwitch reads, so a later switch toggle
        // pushes this level again.
        DataProviderManager.putIntValue(mContext,"ad_mix_level",value);
        mAudioManager.setParameters("hal_param_dual_dec_mix_level="+value+";");
        Log.d(TAG,"setAdFunction MSG_MIX_AD_MIX_LEVEL setParameters:hal_param_dual_dec_mix_level="+value);
    }

    public int getADMixLevel(){
        mAudioADMixingLevel = mDataMananer.getIntParameters("ad_mix_level");
        return mAudioADMixingLevel;
    }

    public List<String> getCurrentLangNameList() {
        return mParameterMananer.getCurrentLangNameList();
    }

    public List<String> getCurrentSecondLangNameList() {
        return mParameterMananer.getCurrentSecondLangNameList();
    }

    public int getCurrentMainAudioLangId() {
        return mParameterMananer.getCurrentMainAudioLangId();
    }

    public int getCurrentSecondAudioLangId() {
        return mParameterMananer.getCurrentSecondAudioLangId();
    }

    public String getCurrentMainAudioLangName() {
        return mParameterMananer.getCurrentMainAudioLangName();
    }

    public String getCurrentSecondAudioLangName() {
        return mParameterMananer.getCurrentSecondAudioLangName();
    }

        public JSONObject setPrimaryAudioLangByPosition(int position) {
        return mParameterMananer.setPrimaryAudioLangByPosition(position);
    }

        public JSONObject setSecondaryAudioLangByPosition(int position) {
        return mParameterMananer.setSecondaryAudioLangByPosition(position);
    }
    public JSONObject setSecondaryAudioLangId(int id) {
        return mParameterMananer.setSecondaryAudioLangId(id);
    }

    public JSONObject setPrimaryAudioLangId(int id) {
        return mParameterMananer.setPrimaryAudioLangId(id);
    }

    public int getSecondLangIndexCodeByPosition(int position) {
        return mParameterMananer.getSecondLangIndexCodeByPosition(position);
    }

    public int getLangIndexCodeByPosition(int position) {
        return mParameterMananer.getLangIndexCodeByPosition(position);
    }
    /**
     * Sends {main index, type}; any exception is logged and ignored, so the caller gets no failure
     * signal.
     */
    public void setAudioType(int type){
        try {
            JSONArray arg = new JSONArray();
            arg.put(INDEX_FOR_MAIN);
            arg.put(type);
            DtvkitGlueClient.getInstance().request("Player.setAudioStreamType", arg);
        } catch (Exception e) {
            Log.e(TAG, "playersetAudioDescriptionOn = " + e.getMessage());
        }
    }
    /**
     * Returns 0 when the reply is null, when "accepted" is false, or when anything throws, so 0
     * can't be told apart from a real stream type of 0.
     */
    public int getAudioType(){
        int t = 0;
        try {
            JSONArray arg = new JSONArray();
            arg.put(INDEX_FOR_MAIN);
            JSONObject ret = DtvkitGlueClient.getInstance().request("Player.getAudioStreamType", arg);
            if (ret != null && ret.getBoolean("accepted")) {
             t = ret.getInt("data");
            }
        } catch (Exception e) {
        }
        return t;
    }

    private boolean playersetAudioDescriptionOn(boolean enabled) {
        return playersetAudioDescriptionOn(INDEX_FOR_MAIN, enabled);
    }

    private boolean playerPipsetAudioDescriptionOn(boolean enabled) {
        return playersetAudioDescriptionOn(INDEX_FOR_PIP, enabled);
    }

    /**
     * Sends {player index, enabled}. Returns true unless the request throws; the reply content is
     * not checked.
     */
    private boolean playersetAudioDescriptionOn(int index, boolean enabled) {
        JSONArray arg = null;
        try {
            arg = new JSONArray();
            arg.put(index);
            arg.put(enabled);
            DtvkitGlueClient.getInstance().request("Player.setAudioDescriptionOn", arg);
        } catch (Exception e) {
            Log.e(TAG, "playersetAudioDescriptionOn = " + e.getMessage());
            return false;
        }
        return true;
    }
}
