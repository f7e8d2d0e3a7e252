package com.zenvarel.dtvkit;

interface IMGRCallbackListener {
    void onRespond(String msg, String type, String data);
}
