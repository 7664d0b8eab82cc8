/*
 * Wraps the JSON message a service returns; toString gives its text for the page, and a null
 * message becomes the text null.
 */
package cn.uc.bridge.service;

import org.json.JSONObject;

/**
 * 业务调用结果，页面收到的是其JSON文本
 */
public class ServiceResult {

    public enum ResultCode {
        OK
    }

    private final JSONObject message;

    public ServiceResult(ResultCode code, JSONObject message) {
        this.message = message;
    }

    public String getMessage() {
        return String.valueOf(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
