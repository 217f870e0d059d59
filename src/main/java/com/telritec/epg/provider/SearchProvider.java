/*
 * Holds the EPG search loaders on one shared instance. Each DataProvider's initData passes its
 * argument, with a request name, to EPGProvider: the two wiki lists come back as UISrvData through
 * wikis, and the keyword result through send.
 */
package com.telritec.epg.provider;

import com.telritec.data.core.DataProvider;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.searchkeyword.SearchKeyWord;

/** Search of the EPG's wikis. */
public class SearchProvider {

    private static SearchProvider INSTANCE = new SearchProvider();

    /**
     * Private, so the INSTANCE built when the class loads is the only one.
     */
    private SearchProvider(){}

    public static SearchProvider getInstance(){
        return INSTANCE;
    }

    /** {wikiName}: the wikis whose title holds it. */
    public final DataProvider<UISrvData> searchListLoad = new DataProvider<UISrvData>() {

        @Override
        protected UISrvData initData(Object obj) {
            return EPGProvider.wikis("SearchWiki", obj);
        }
    };

    /** {limit} */
    public final DataProvider<UISrvData> recommendListLoad = new DataProvider<UISrvData>() {

        @Override
        protected UISrvData initData(Object obj) {
            return EPGProvider.wikis("GetRecommendWikiList", obj);
        }
    };

    public final DataProvider<SearchKeyWord> searchKeyWordLoad = new DataProvider<SearchKeyWord>() {

        @Override
        protected SearchKeyWord initData(Object obj) {
            // Unlike the wiki lists, send is given the class SearchKeyWord to build the reply as.
            return EPGProvider.send("SearchKeyWord", obj, SearchKeyWord.class);
        }
    };
}
