/*
 * Holds the GetWiki action's reply, which EPGProvider.object passes whole to the screen as
 * UISrvData.object. Its getters copy each list into a new array, or give null when the list is
 * absent.
 */
package com.telritec.epg.data.getwiki;

import com.telritec.epg.data.common.ActorInfo;
import com.telritec.epg.data.common.Program;
import com.telritec.epg.data.common.Rsp;
import com.telritec.epg.data.common.Wiki;

import java.util.List;

/** A wiki with its actors, the channels it can be watched back on, and related wikis. */
public class GetWiki extends Rsp {

    private Wiki wiki;
    private List<ActorInfo> actorInfo;
    /**
     * Each Program here stands for a channel the wiki can be watched back on, named by its channel
     * fields.
     */
    private List<Program> backChannelList;
    private List<Wiki> backRecommends;

    public Wiki getWiki() {
        return wiki;
    }

    public ActorInfo[] getActorInfo() {
        return actorInfo == null ? null : actorInfo.toArray(new ActorInfo[actorInfo.size()]);
    }

    public Program[] getBackChannelList() {
        return backChannelList == null ? null : backChannelList.toArray(new Program[backChannelList.size()]);
    }

    public Wiki[] getBackRecommends() {
        return backRecommends == null ? null : backRecommends.toArray(new Wiki[backRecommends.size()]);
    }
}
