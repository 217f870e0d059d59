package com.telritec.epg.data.lookback.db;

/** A programme watched back: a row of the play history. */
public class PlayHistory {

    private String channel_code;
    private String channel_name;
    private String wiki_id;
    private String poster_url;
    private String start_time;
    private int resum_time;

    PlayHistory(String channel_code, String channel_name, String wiki_id, String poster_url,
            String start_time, int resum_time) {
        this.channel_code = channel_code;
        this.channel_name = channel_name;
        this.wiki_id = wiki_id;
        this.poster_url = poster_url;
        this.start_time = start_time;
        this.resum_time = resum_time;
    }

    public String getChannel_code() {
        return channel_code;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getWiki_id() {
        return wiki_id;
    }

    public String getPoster_url() {
        return poster_url;
    }

    /** The programme's start, as {@code Program.getStartTime()} gives it. */
    public String getStart_time() {
        return start_time;
    }

    /** Where playing stopped, in ms from the programme's start. */
    public int getResum_time() {
        return resum_time;
    }
}
