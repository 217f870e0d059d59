package com.dratatix.client.manage;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class id {
        public static final int listView=0x7f0c009e;
    }
    public static final class layout {
        public static final int activity_main=0x7f030002;
    }
}
