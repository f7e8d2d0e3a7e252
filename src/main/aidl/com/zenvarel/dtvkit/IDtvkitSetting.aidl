package com.zenvarel.dtvkit;

import com.zenvarel.dtvkit.IMGRCallbackListener;

interface IDtvkitSetting {
    void registerListener(IMGRCallbackListener listener);
    void unregisterListener(IMGRCallbackListener listener);
    void updateChannelList();
    void syncDatabase();
    void setDVBChannelType(String channelType);
    int getCurrentMainAudioLanguageId();
    int getCurrentSecondAudioLanguageId();
    int getCurrentMainSubtitleLangId();
    int getSecondSubtitleLangId();
    List<String> getCurrentLangNameList();
    List<String> getCurrentSecondLangNameList();
    void setPrimaryAudioLangByPosition(int position);
    void setSecondaryAudioLangByPosition(int position);
    void setPrimarySubtitleLangByPosition(int position);
    void setSecondarySubtitleLangByPosition(int position);
    String getStoragePath();
    void setStoragePath(String path);
    boolean getHearingImpairedSwitchStatus();
    void setHearingImpairedSwitchStatus(boolean on);
    void setCustomParameter(String name, String value);
    String getCustomParameter(String name, String defaultValue);
    boolean getHbbTvFeature();
    void setHbbTvFeature(boolean enabled);
    boolean getHbbTvServiceStatusForCurChannel();
    void setHbbTvServiceStatusForCurChannel(boolean enabled);
    boolean getHbbTvDistinctiveIdentifierStatus();
    void setHbbTvDistinctiveIdentifierStatus(boolean enabled);
    boolean getHbbtvCookiesStatus();
    void setHbbTvCookiesStatus(boolean enabled);
    boolean getHbbTvTrackingStatus();
    void setHbbTvTrackingStatus(boolean enabled);
    void clearHbbTvCookies();
    void renameRecord(String recordId, String newName);
    String request(String method, String params);
}
