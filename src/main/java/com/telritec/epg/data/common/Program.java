package com.telritec.epg.data.common;

/** A programme broadcast on a channel that can be watched back, or a channel that carries a wiki. */
public class Program {

    private String title;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String startTime;
    private String endTime;
    private String channelId;
    private String channelCode;
    private String channelName;

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }
}
