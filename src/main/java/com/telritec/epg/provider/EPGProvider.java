package com.telritec.epg.provider;

import com.telritec.data.core.DataProvider;
import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.Post;
import com.telritec.epg.data.common.Rsp;
import com.telritec.epg.data.getWikiss.GetWikiss;
import com.telritec.epg.data.getactorbyid.GetActorById;
import com.telritec.epg.data.getprograms.GetPrograms;
import com.telritec.epg.data.getwiki.GetWiki;
import com.telritec.ott.data.portal.PortalDeal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The EPG pages' data: wikis by category, a wiki's detail, actors, and programmes to watch back. */
public class EPGProvider {

    private static EPGProvider INSTANCE = new EPGProvider();

    private EPGProvider(){}

    public static EPGProvider getInstance(){
        return INSTANCE;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T extends Rsp> T send(String action, Object params, Class<T> cls) {
        Post post = new Post(PortalDeal.DEVICEID, PortalDeal.USERID);
        post.setAction(action);
        if (params != null) {
            post.putParam((Map) params);
        }
        return Post.send(post, cls);
    }

    /** The wikis of {@code action}'s reply as mList; null when the server does not answer. */
    static UISrvData wikis(String action, Object params) {
        GetWikiss rTemps = send(action, params, GetWikiss.class);
        UISrvData rUI = null;
        if (rTemps != null) {
            rUI = new UISrvData();
            rUI.error = new com.telritec.data.core.Error(rTemps.getError().getCode(), rTemps.getError().getInfo());
            GetWikiss.Wikis[] wikis = rTemps.getWikis();
            if (wikis != null) {
                List<SrvData> rList = new ArrayList<SrvData>();
                for (int i = 0; i < wikis.length; i++) {
                    rList.add(wikis[i].getWiki());
                }
                rUI.mList = rList;
            }
        }
        return rUI;
    }

    /** {@code action}'s reply as the object; null when the server does not answer. */
    static UISrvData object(String action, Object params, Class<? extends Rsp> cls) {
        Rsp rTemps = send(action, params, cls);
        UISrvData rUI = null;
        if (rTemps != null) {
            rUI = new UISrvData();
            rUI.error = new com.telritec.data.core.Error(rTemps.getError().getCode(), rTemps.getError().getInfo());
            rUI.object = rTemps;
        }
        return rUI;
    }

    /** {tag, page, pagesize, child_tag (optional)} */
    public final DataProvider<UISrvData> EPGListLoad = new DataProvider<UISrvData>() {

        @Override
        protected UISrvData initData(Object obj) {
            return wikis("GetWikiInfoByTagOrChildTag", obj);
        }
    };

    /** {wikiId} gives a GetWiki. */
    public final DataProvider<UISrvData> EPGSecondListLoad = new DataProvider<UISrvData>() {

        @Override
        protected UISrvData initData(Object obj) {
            return object("GetWiki", obj, GetWiki.class);
        }
    };

    /** {id} gives a GetActorById. */
    public final DataProvider<UISrvData> EPGActorDetailLoad = new DataProvider<UISrvData>() {

        @Override
        protected UISrvData initData(Object obj) {
            return object("GetActorById", obj, GetActorById.class);
        }
    };

    /** {actorId, actorName}: the wikis the actor plays in. */
    public final DataProvider<UISrvData> EPGLookBackActorWikilLoad = new DataProvider<UISrvData>() {

        @Override
        protected UISrvData initData(Object obj) {
            return wikis("GetWikisByActor", obj);
        }
    };

    /** One of {tag | director | writer | starring}, with pagesize. */
    public final DataProvider<UISrvData> EPGDetailMore = new DataProvider<UISrvData>() {

        @Override
        protected UISrvData initData(Object obj) {
            return wikis("GetWikisByTagOrPerson", obj);
        }
    };

    /** {wikiId, channelCode, page, pagesize} gives a GetPrograms. */
    public final DataProvider<UISrvData> EPGLookbackProgramsListLoad = new DataProvider<UISrvData>() {

        @Override
        protected UISrvData initData(Object obj) {
            return object("GetPrograms", obj, GetPrograms.class);
        }
    };
}
