package com.telritec.ott.data.portal.req;

/**
 * A portal request. Its class name names the request and each of its own non-null fields is sent as
 * a parameter of the same name.
 */
public interface portal_req_inf {

    boolean isValid();

    boolean isCache();
}
