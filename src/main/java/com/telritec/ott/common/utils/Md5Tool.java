package com.telritec.ott.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Tool {

    /**
     * The lower-case hex MD5 of the UTF-8 bytes of {@code s}; empty for an empty {@code s}, so that
     * the forms can still tell an empty field after hashing it.
     */
    public static String stringToMD5(String s) {
        if (getUTF8String(s).isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(getUTF8String(s).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {@code s} as UTF-8 text; null gives "". */
    public static String getUTF8String(String s) {
        if (s == null) {
            return "";
        }
        try {
            return new String(s.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
