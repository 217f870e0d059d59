package com.telritec.epg.data.common;

import com.telritec.epg.net.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the EPG server: the action, who asks, and the action's parameters. It goes out as
 * {"action":…,"deviceId":…,"userId":…,"params":{…}}.
 */
public class Post {

    private final String deviceId;
    private final String userId;
    private String action;
    private final Map<String, Object> params = new HashMap<String, Object>();

    public Post(String deviceId, String userId) {
        this.deviceId = deviceId;
        this.userId = userId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void putParam(Map params) {
        this.params.putAll(params);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("deviceId", deviceId);
            json.put("userId", userId);
            json.put("params", new JSONObject(params));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    /** The server's reply as a {@code cls}; null when it does not answer or the reply does not fit. */
    public static <T extends Rsp> T send(Post post, Class<T> cls) {
        return HttpUtils.sendPost(post.toString(), cls);
    }
}
