/*
 * Holds one shared instance whose three DataProvider fields each build a UISrvData in initData.
 * Two of them send a Post request carrying the device and user ids, then turn the GetWikiss reply
 * into a list with one wiki per entry, plus the reply's error code and info; the middle one
 * returns null.
 */
package com.telritec.epg.provider;

import com.telritec.data.core.DataProvider;
import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.Post;
import com.telritec.epg.data.getWikiss.GetWikiss;
import com.telritec.ott.data.portal.PortalDeal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeProvider {

    /**
     * Created eagerly at class load, and the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static HomeProvider INSTANCE = new HomeProvider();
    
    private HomeProvider(){}
    
    public static HomeProvider getInstance(){
        return INSTANCE;
    }
    
    public final DataProvider<UISrvData> headListLoad = new DataProvider<UISrvData>() {
        
        @Override
        protected UISrvData initData(Object obj) {
            Post post = new Post(PortalDeal.DEVICEID, PortalDeal.USERID);
            post.setAction("GetRecommendWikiList");
            post.putParam("limit", 5);
            GetWikiss rTemps = Post.send(post, GetWikiss.class);
            
            UISrvData rUI = null;
            // A null reply leaves rUI null, so callers get null rather than an empty UISrvData.
            if (rTemps != null) {
                rUI = new UISrvData();
                rUI.error = new com.telritec.data.core.Error(rTemps.getError().getCode(), rTemps.getError().getInfo());
                GetWikiss.Wikis[] wikis = rTemps.getWikis();
                // Without wikis, only error is set and mList is left as UISrvData had it.
                if (wikis != null) {
                    List<SrvData> rList = new ArrayList<SrvData>();
                    // Keeps reply order, so a reply of three Wikis gives a three-element list.
                    for (int i = 0; i < wikis.length; i++) {
                        rList.add(wikis[i].getWiki());
                    }
                    rUI.mList = rList;
                }
            }
            return rUI;
        }
    };
    
    public final DataProvider<UISrvData> midListLoad = new DataProvider<UISrvData>() {
        
        @Override
        protected UISrvData initData(Object obj) {
            return null;
        }
    };
    
    public final DataProvider<UISrvData> subListLoad = new DataProvider<UISrvData>() {
        
        @Override
        protected UISrvData initData(Object obj) {
            Post post = new Post(PortalDeal.DEVICEID, PortalDeal.USERID);
            post.setAction("GetWikiInfoByTagOrChildTag");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Map params = (Map) obj;
            post.putParam(params);
            GetWikiss rTemps = Post.send(post, GetWikiss.class);
            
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
                    // Unlike headListLoad, this keeps the whole reply, but only when wikis is
                    // non-null.
                    rUI.object = rTemps;
                }
            }
            return rUI;
        }
    };
}
