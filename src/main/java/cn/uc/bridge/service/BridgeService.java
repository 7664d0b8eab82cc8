package cn.uc.bridge.service;

import cn.uc.bridge.WebBridge;

import org.json.JSONObject;

/**
 * 页面可调用的业务，由WebBridge按services.xml创建
 */
public abstract class BridgeService {

    /** The bridge activity that created this service. */
    public WebBridge ctx;

    /**
     * Return null for an unknown action; WebBridge reports it to the page as not found.
     */
    public abstract ServiceResult execute(String action, JSONObject args, String callbackId);

    public abstract boolean isSynch(String action);
}
