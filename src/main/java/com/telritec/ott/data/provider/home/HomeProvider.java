/*
 * Serves the home screen from one lazily created instance. Two one-page AbsDataListProvider
 * loaders query the node from PortalDeal.getMovieNodeId, one for its child nodes and one for its
 * recommended nodes. getSubList builds a fresh name-to-films map on each call. PortalData.get
 * turns a missing or non-200 reply into ProviderException.
 */
package com.telritec.ott.data.provider.home;

import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.NodeBeans;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_node_list;
import com.telritec.ott.data.portal.req.json_recommend_list;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.abs.PortalData;
import com.telritec.ott.data.provider.exception.ProviderException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home page: the film columns under the film root, and the carousel the root recommends. */
public class HomeProvider {
	private static HomeProvider INSTANCE;

	/** The film columns; the tabs find theirs by name. */
	public final AbsDataListProvider<NodeInfo> nodeInfosPrdLoad = new AbsDataListProvider<NodeInfo>() {
		@Override
		protected List<NodeInfo> loadPage(Object param, int page) throws ProviderException {
			// The portal list has no pages, so every page after 1 is empty and AbsDataListProvider
			// keeps its page-1 list as it is.
			if (page > 1) {
				return Collections.emptyList();
			}
			// Passes an entry count of 0, whereas getSubList passes AvitApplication.LANDDISPLAY.
			return PortalData.get(new json_node_list(PortalDeal.getMovieNodeId(), 0), NodeBeans.class).getListOfNode();
		}
	};

	public final AbsDataListProvider<NodeInfo> headListLoad = new AbsDataListProvider<NodeInfo>() {
		@Override
		protected List<NodeInfo> loadPage(Object param, int page) throws ProviderException {
			if (page > 1) {
				return Collections.emptyList();
			}
			return PortalData.get(new json_recommend_list(PortalDeal.getMovieNodeId()), NodeBeans.class).getListOfNode();
		}
	};

	/**
	 * Synchronized so that two threads calling it for the first time cannot create two instances.
	 */
	public synchronized static HomeProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new HomeProvider();
		}
		return INSTANCE;
	}

	/** The first films of each column, by column name. */
	public Map<String, List<DataMovieInfo>> getSubList() throws ProviderException {
		Map<String, List<DataMovieInfo>> map = new HashMap<String, List<DataMovieInfo>>();
		json_node_list req = new json_node_list(PortalDeal.getMovieNodeId(), AvitApplication.LANDDISPLAY);
		for (NodeInfo node : PortalData.get(req, NodeBeans.class).getListOfNode()) {
			// The map is keyed by node name, so when two nodes share a name only the last one's
			// films are kept. Each entry list is copied and must not be null.
			map.put(node.getName(), new ArrayList<DataMovieInfo>(node.getListOfEntry()));
		}
		return map;
	}
}
