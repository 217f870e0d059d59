package com.telritec.ott.data.portal;

import com.telritec.ott.data.bean.common.AsgInfo;
import com.telritec.ott.data.portal.exception.PortalException;
import com.telritec.ott.data.portal.req.portal_req_inf;
import com.telritec.ott.log.AvitLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The portal: its address, the ids the EPG server is asked with, the start-up ASG information, and
 * the requests that fill reply beans.
 */
public class PortalDeal {

    private static final String LOG_TAG = "PortalDeal";

    private static String portalAddr = "portal.example:8080";
    /** The prefix of every request's address; the request's name and parameters follow it. */
    public static String PORTALINNERADDR = innerAddr(portalAddr);

    public static String DEVICEID = "123";
    public static String USERID = "123";

    private static AsgInfo asgInfo;

    private static String innerAddr(String addr) {
        return "http://" + addr + "/ott/portal?req=";
    }

    public static String getPortalAddr() {
        return portalAddr;
    }

    /** @param addr host and port, as in "127.0.0.1:8080" */
    public static void setPortalAddr(String addr) {
        portalAddr = addr;
        PORTALINNERADDR = innerAddr(addr);
    }

    public static void setAsgInfo(AsgInfo info) {
        asgInfo = info;
    }

    /** The root node of the films, from the ASG information. */
    public static String getMovieNodeId() {
        return asgInfo == null ? "" : asgInfo.getMovieRootId();
    }

    /** The root node of the live channels, from the ASG information. */
    public static String getLiveNodeId() {
        return asgInfo == null ? "" : asgInfo.getLivetvRootId();
    }

    /** Empty until the ASG information has been loaded. */
    public static String getReserverId() {
        return asgInfo == null || asgInfo.getReserved() == null ? "" : asgInfo.getReserved();
    }

    /**
     * Sends {@code req} and fills a {@code cls} from the reply's DataArea; null when the portal
     * does not answer or the reply does not fit.
     */
    public static <T> T getDataObject(portal_req_inf req, Class<T> cls) {
        try {
            JSONObject data = new PortalReqSend().send(req);
            return data == null ? null : cls.cast(fromJson(data, cls));
        } catch (PortalException e) {
            AvitLog.e(LOG_TAG, e.getMessage());
        } catch (Exception e) {
            AvitLog.e(LOG_TAG, "reply does not fit " + cls.getSimpleName() + ": " + e);
        }
        return null;
    }

    /** A value of {@code type} from JSON: each bean field takes the key of its own name. */
    public static Object fromJson(Object json, Type type) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i), item));
            }
            return list;
        }
        Class<?> cls = (Class<?>) type;
        if (cls == String.class) {
            return String.valueOf(json);
        } else if (cls == int.class || cls == Integer.class) {
            return json instanceof Number ? ((Number) json).intValue() : Integer.parseInt(json.toString());
        } else if (cls == long.class || cls == Long.class) {
            return json instanceof Number ? ((Number) json).longValue() : Long.parseLong(json.toString());
        } else if (cls == float.class || cls == Float.class) {
            return json instanceof Number ? ((Number) json).floatValue() : Float.parseFloat(json.toString());
        } else if (cls == double.class || cls == Double.class) {
            return json instanceof Number ? ((Number) json).doubleValue() : Double.parseDouble(json.toString());
        } else if (cls == boolean.class || cls == Boolean.class) {
            return json instanceof Boolean ? json : Boolean.parseBoolean(json.toString());
        }
        JSONObject object = (JSONObject) json;
        Object bean = cls.newInstance();
        for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName())) {
                    continue;
                }
                Object value = fromJson(object.get(field.getName()), field.getGenericType());
                if (value != null) {
                    field.setAccessible(true);
                    field.set(bean, value);
                }
            }
        }
        return bean;
    }
}
