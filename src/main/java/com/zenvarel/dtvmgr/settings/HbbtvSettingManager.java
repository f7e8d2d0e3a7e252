/*
 * Gives HbbTV settings their own object, which passes each read, change and cookie-clear call
 * straight to the DtvkitSettingsServiceManager it was given.
 * DtvKitController.getHbbtvSettingManager builds it with the controller's manager, so several of
 * these objects act on the same settings. The object keeps no setting values of its own, so each
 * getter returns whatever the manager reports at the moment of the call.
 */
package com.zenvarel.dtvmgr.settings;

import android.content.Context;

import com.zenvarel.dtvmgr.utils.DtvkitSettingsServiceManager;

public class HbbtvSettingManager {
    private static final String TAG = "HbbtvSettingManager";

    private Context mContext = null;
    private DtvkitSettingsServiceManager mDtvkitSettingsServiceManager = null;

    /**
     * The manager must not be null, because every method here calls it without a check.
     */
    public HbbtvSettingManager(Context context, DtvkitSettingsServiceManager manager) {
        mContext = context;
        mDtvkitSettingsServiceManager = manager;
    }

    public boolean getHbbTvFeature() {
        return mDtvkitSettingsServiceManager.getHbbTvFeature();
    }

    public void setHbbTvFeature(boolean isOn) {
        mDtvkitSettingsServiceManager.setHbbTvFeature(isOn);
    }

    /**
     * Reads the status for the current channel through its own manager call, apart from the
     * feature status returned by getHbbTvFeature.
     */
    public boolean getHbbTvServiceStatusForCurChannel() {
        return mDtvkitSettingsServiceManager.getHbbTvServiceStatusForCurChannel();
    }

    public void setHbbTvServiceStatusForCurChannel(boolean isOn) {
        mDtvkitSettingsServiceManager.setHbbTvServiceStatusForCurChannel(isOn);
    }

    public boolean getHbbTvDistinctiveIdentifierStatus() {
        return mDtvkitSettingsServiceManager.getHbbTvDistinctiveIdentifierStatus();
    }

    public void setHbbTvDistinctiveIdentifierStatus(boolean isOn) {
        mDtvkitSettingsServiceManager.setHbbTvDistinctiveIdentifierStatus(isOn);
    }

    public boolean getHbbtvCookiesStatus() {
        return mDtvkitSettingsServiceManager.getHbbtvCookiesStatus();
    }

    public void setHbbTvCookiesStatus(boolean isOn) {
        mDtvkitSettingsServiceManager.setHbbTvCookiesStatus(isOn);
    }

    public boolean getHbbTvTrackingStatus() {
        return mDtvkitSettingsServiceManager.getHbbTvTrackingStatus();
    }

    public void setHbbTvTrackingStatus(boolean isOn) {
        mDtvkitSettingsServiceManager.setHbbTvTrackingStatus(isOn);
    }

    /**
     * The manager does the clearing; this object holds no cookie state of its own to reset.
     */
    public void clearHbbTvCookies() {
        mDtvkitSettingsServiceManager.clearHbbTvCookies();
    }
}
