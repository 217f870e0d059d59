/*
 * Runs a search in two steps. columnsCountList loads a word's total and per-column counts and
 * stores both on the instance. getColumnMoiveList then maps a SearchInput position onto that
 * stored column list to choose a node, and keeps one paged ColumnList per position in columnMap.
 * So the count list must have loaded before any position above 0 is asked for. clearMap is needed
 * whenever the column list changes, because a cached ColumnList keeps the node id it was built
 * with. Hot words and hot plays are separate lists that use none of this state.
 */
package com.telritec.ott.data.provider.search;

import com.telritec.ott.data.bean.common.ColumnsInfo;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.HotPlaysBeans;
import com.telritec.ott.data.bean.common.HotWordsBeans;
import com.telritec.ott.data.bean.common.NodeMovie;
import com.telritec.ott.data.bean.common.SearchBeans;
import com.telritec.ott.data.bean.common.SearchColumnsBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_hot_plays;
import com.telritec.ott.data.portal.req.json_hot_words;
import com.telritec.ott.data.portal.req.json_movie_list;
import com.telritec.ott.data.portal.req.json_search_columns;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.abs.PortalData;
import com.telritec.ott.data.provider.exception.ProviderException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Search: hot words, how many films each column has for a word, those films, and the hot films. */
public class SearchDataProvider {
	private static SearchDataProvider INSTANCE;
	/**
	 * Page size for both the hot plays and the per-column film lists.
	 */
	private static final int PAGE_SIZE = 20;

	/** position: 0 for all columns, else the index of the column in the last count list plus 1. */
	public static class SearchInput {
		public String selectWord;
		/**
		 * For example, position 2 searches the node of columns.get(1).
		 */
		public int position;
		/**
		 * False starts the column's list afresh; true adds a page to what it already holds.
		 */
		public boolean nextPage;
	}

	/** Films found in all columns by the last count. */
	public int allCount;
	/**
	 * Replaced on each count load; getColumnMoiveList reads it to turn a position into a node id.
	 */
	private List<ColumnsInfo> columns = new ArrayList<ColumnsInfo>();
	/** The films of each column position for the word searched. */
	private final Map<Integer, AbsDataListProvider<DataMovieInfo>> columnMap = new HashMap<Integer, AbsDataListProvider<DataMovieInfo>>();

	/**
	 * Hot words come whole in one call, so pages after the first are empty.
	 */
	public final AbsDataListProvider<String> hotWordList = new AbsDataListProvider<String>() {
		@Override
		protected List<String> loadPage(Object param, int page) throws ProviderException {
			if (page > 1) {
				return Collections.emptyList();
			}
			return PortalData.get(new json_hot_words(), HotWordsBeans.class).getListOfHotWord();
		}
	};

	/** Takes a SearchInput. */
	public final AbsDataListProvider<ColumnsInfo> columnsCountList = new AbsDataListProvider<ColumnsInfo>() {
		@Override
		protected List<ColumnsInfo> loadPage(Object param, int page) throws ProviderException {
			if (page > 1) {
				return Collections.emptyList();
			}
			// param must be a SearchInput: anything else throws ClassCastException, and null
			// throws NullPointerException; the search runs under the movie node.
			json_search_columns req = new json_search_columns(PortalDeal.getMovieNodeId(), ((SearchInput) param).selectWord);
			SearchColumnsBeans beans = PortalData.get(req, SearchColumnsBeans.class);
			// Both fields are updated before the list is returned, so any later column lookup uses
			// this word's columns.
			allCount = beans.getAllCount();
			columns = beans.getListOfColumn();
			return columns;
		}
	};

	/**
	 * Paged through the provider, PAGE_SIZE at a time, under the movie node.
	 */
	public final AbsDataListProvider<NodeMovie> hotSearchMovieList = new AbsDataListProvider<NodeMovie>() {
		@Override
		protected List<NodeMovie> loadPage(Object param, int page) throws ProviderException {
			json_hot_plays req = new json_hot_plays(PortalDeal.getMovieNodeId(), page, PAGE_SIZE);
			return PortalData.get(req, HotPlaysBeans.class).getListOfNode();
		}
	};

	public synchronized static SearchDataProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SearchDataProvider();
		}
		return INSTANCE;
	}

	/**
	 * Locks the same monitor as the lookup in getColumnMoiveList, so a clear cannot interleave
	 * with a create.
	 */
	public synchronized void clearMap() {
		columnMap.clear();
	}

	/** The films found in a column: its first page, or with nextPage the pages so far and one more. */
	public List<DataMovieInfo> getColumnMoiveList(SearchInput input) throws ProviderException {
		AbsDataListProvider<DataMovieInfo> list;
		// Only the map lookup and insert are locked; the network load below runs outside the lock,
		// so one slow column does not block others.
		synchronized (this) {
			list = columnMap.get(input.position);
			if (list == null) {
				// Position 0 is the whole movie node, and position n is entry n − 1 of the last
				// count, so position 3 uses columns.get(2); a position past the list's size throws
				// IndexOutOfBoundsException.
				String nodeId = input.position == 0 ? PortalDeal.getMovieNodeId()
						: "" + columns.get(input.position - 1).getNodeId();
				list = new ColumnList(nodeId);
				columnMap.put(input.position, list);
			}
		}
		// A new search flags the list for update before getList, which is how the first-page-only
		// result in the method's comment comes about.
		if (!input.nextPage) {
			list.setUpdate(true);
		}
		return list.getList(input);
	}

	/**
	 * Static, so it holds only its node id; the keyword comes from each call's SearchInput, and a
	 * cached list can serve a new word.
	 */
	private static class ColumnList extends AbsDataListProvider<DataMovieInfo> {
		private final String nodeId;

		ColumnList(String nodeId) {
			this.nodeId = nodeId;
		}

		@Override
		protected List<DataMovieInfo> loadPage(Object param, int page) throws ProviderException {
			json_movie_list req = new json_movie_list(nodeId, page, PAGE_SIZE);
			// param must be a SearchInput, as in columnsCountList.
			req.setKeyword(((SearchInput) param).selectWord);
			return PortalData.get(req, SearchBeans.class).getListOfMovie();
		}
	}
}
