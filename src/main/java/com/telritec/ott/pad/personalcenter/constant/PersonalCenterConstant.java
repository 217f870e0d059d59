/*
 * Holds shared constants for the personal center: a preference key, a handler message code, a
 * message-operation status string and two product-type codes.
 */
package com.telritec.ott.pad.personalcenter.constant;

public class PersonalCenterConstant
{
    public static final String KEY_LOGIN_FLAG = "key_login_flag";

    /** 消息分发handler中用于判断何种消息的what字段 **/
    /** 修改头像 **/
    public final static int MESSAGE_WHAT_MODIFY_HEAD_PICTURE = 4421;

    /** delete **/
    public static final String OPERATE_MESSAGE_STATUS_DELETE = "delete";
    public static final int ONE_TIME_PRODUCTION = 0;
    public static final int CYCLE_PRODUCTION = 1;
}
