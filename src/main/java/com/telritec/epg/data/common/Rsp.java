package com.telritec.epg.data.common;

import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.log.AvitLog;

import org.json.JSONObject;

/** The base of every EPG reply: each carries {"error":{"code":…,"info":…}}, code 0 meaning success. */
public class Rsp {

    private ErrorInfo error;

    public ErrorInfo getError() {
        return error;
    }

    /** A reply of this object's class filled from {@code json}; null when the text does not fit. */
    public Rsp parseJson(String json) {
        try {
            return (Rsp) PortalDeal.fromJson(new JSONObject(json), getClass());
        } catch (Exception e) {
            AvitLog.e("Rsp", "reply does not fit " + getClass().getSimpleName() + ": " + e);
            return null;
        }
    }

    public static class ErrorInfo {

        private int code;
        private String info;

        public int getCode() {
            return code;
        }

        public String getInfo() {
            return info;
        }
    }
}
