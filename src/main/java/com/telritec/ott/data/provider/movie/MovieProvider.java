/*
 * Serves one column's film lists to paging list providers, keyed by the column's node id. Four
 * MovieList instances each build a json_movie_list for that node. Three of them fix the sort from
 * SORTS at construction, and the fourth takes its sort and filter from a SelectMovieInfo passed as
 * the load param. Two single-page providers fetch the column's filter categories and its
 * sub-columns. Instances are kept one per node id in a static map, so every caller asking for the
 * same id gets the same providers and whatever pages they hold.
 */
package com.telritec.ott.data.provider.movie;

import com.telritec.ott.data.bean.common.CategoryBeans;
import com.telritec.ott.data.bean.common.CategoryInfo;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.NodeBeans;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.data.bean.common.SearchBeans;
import com.telritec.ott.data.portal.req.json_category_list;
import com.telritec.ott.data.portal.req.json_movie_list;
import com.telritec.ott.data.portal.req.json_node_list;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.abs.PortalData;
import com.telritec.ott.data.provider.exception.ProviderException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The films of one column, newest, hottest, most popular or filtered, and its sub-columns. */
public class MovieProvider {
	/**
	 * One provider per node id, created on first request and never removed; the synchronized
	 * getInstance is the only reader and writer, since a HashMap does not guard itself against
	 * concurrent puts.
	 */
	private static final Map<String, MovieProvider> INSTANCES = new HashMap<String, MovieProvider>();
	/**
	 * Sent with every MovieList page; the page number itself comes from AbsDataListProvider and
	 * goes to the portal as given.
	 */
	private static final int PAGE_SIZE = 20;
	/** The portal's sort for each SelectMovieInfo type: 1 new, 2 hot, 3 popular. */
	private static final String[] SORTS = { null, "new", "hot", "pop" };

	/** A filtered list: the tab's type and, by category id, the condition the films meet. */
	public static class SelectMovieInfo {
		/**
		 * Indexes SORTS, so it must be 0 to 3: 1, 2 and 3 pick new, hot and popular, and 0 picks
		 * the null entry, which sends a null sort.
		 */
		public int type;
		/**
		 * Handed to the request's filter unchanged.
		 */
		public Map<String, String> mapSelect;
	}

	private final String nodeId;
	/**
	 * Each list's sort is fixed here: MovieList(2) sends SORTS[2], "hot", whatever param it is
	 * given.
	 */
	public final AbsDataListProvider<DataMovieInfo> newMovieListLoad = new MovieList(1);
	public final AbsDataListProvider<DataMovieInfo> hotMovieListLoad = new MovieList(2);
	public final AbsDataListProvider<DataMovieInfo> popMovieListLoad = new MovieList(3);
	/** Takes a SelectMovieInfo. */
	public final AbsDataListProvider<DataMovieInfo> selectMovieListLoad = new MovieList(0);

	/**
	 * The categories of this node, loaded in one call; every page after the first is empty, so
	 * paging ends at page 1.
	 */
	public final AbsDataListProvider<CategoryInfo> selectConditionListLoad = new AbsDataListProvider<CategoryInfo>() {
		@Override
		protected List<CategoryInfo> loadPage(Object param, int page) throws ProviderException {
			if (page > 1) {
				return Collections.emptyList();
			}
			return PortalData.get(new json_category_list(nodeId), CategoryBeans.class).getListOfCategory();
		}
	};

	/**
	 * The node's sub-columns, also fetched whole in one call, with the same empty result for page
	 * 2 and on.
	 */
	public final AbsDataListProvider<NodeInfo> nodeInfosPrdLoad = new AbsDataListProvider<NodeInfo>() {
		@Override
		protected List<NodeInfo> loadPage(Object param, int page) throws ProviderException {
			if (page > 1) {
				return Collections.emptyList();
			}
			return PortalData.get(new json_node_list(nodeId, 0), NodeBeans.class).getListOfNode();
		}
	};

	private MovieProvider(String nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * Synchronized so two callers asking for the same new id cannot both create a provider and
	 * store different ones.
	 */
	public synchronized static MovieProvider getInstance(String nodeId) {
		MovieProvider provider = INSTANCES.get(nodeId);
		if (provider == null) {
			provider = new MovieProvider(nodeId);
			INSTANCES.put(nodeId, provider);
		}
		return provider;
	}

	/**
	 * Inner (non-static) so that each request reads the outer provider's nodeId.
	 */
	private class MovieList extends AbsDataListProvider<DataMovieInfo> {
		/** 0: the type and filters come with the SelectMovieInfo. */
		private final int type;

		MovieList(int type) {
			this.type = type;
		}

		@Override
		protected List<DataMovieInfo> loadPage(Object param, int page) throws ProviderException {
			json_movie_list req = new json_movie_list(nodeId, page, PAGE_SIZE);
			// A fixed-type list ignores param entirely.
			if (type != 0) {
				req.setSort(SORTS[type]);
			} else if (param instanceof SelectMovieInfo) {
				SelectMovieInfo select = (SelectMovieInfo) param;
				// A select.type outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
				req.setSort(SORTS[select.type]);
				req.setFilter(select.mapSelect);
			}
			return PortalData.get(req, SearchBeans.class).getListOfMovie();
		}
	}
}
