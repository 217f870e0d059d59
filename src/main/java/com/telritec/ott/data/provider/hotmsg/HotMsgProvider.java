/*
 * Keeps one lazily created instance with two AbsDataListProvider loaders over the same hot-news
 * request. One returns the columns as nodes, and the other flattens every column's entries into
 * one list. Neither loader is paged, so only page 1 reaches the portal.
 */
package com.telritec.ott.data.provider.hotmsg;

import com.telritec.ott.data.bean.common.NodeBeans;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.data.portal.req.json_hot_msg;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.abs.PortalData;
import com.telritec.ott.data.provider.exception.ProviderException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Hot news: its columns with their entries, and all entries in one list for the home page. */
public class HotMsgProvider {
	private static HotMsgProvider INSTANCE;

	/** Takes the number of entries each column brings, -1 for all. */
	public final AbsDataListProvider<NodeInfo> nodeInfosPrdLoad = new AbsDataListProvider<NodeInfo>() {
		@Override
		protected List<NodeInfo> loadPage(Object param, int page) throws ProviderException {
			if (page > 1) {
				return Collections.emptyList();
			}
			// A null param, as getList() passes, becomes -1. Any other param must be an Integer,
			// or the cast throws ClassCastException.
			return PortalData.get(new json_hot_msg(param == null ? -1 : (Integer) param), NodeBeans.class).getListOfNode();
		}
	};

	public final AbsDataListProvider<NodeInfo> homeInfosPrdLoad = new AbsDataListProvider<NodeInfo>() {
		@Override
		protected List<NodeInfo> loadPage(Object param, int page) throws ProviderException {
			List<NodeInfo> entries = new ArrayList<NodeInfo>();
			// Pages after 1 return the empty list, which AbsDataListProvider treats as no more
			// data.
			if (page == 1) {
				for (NodeInfo node : PortalData.get(new json_hot_msg(-1), NodeBeans.class).getListOfNode()) {
					// Columns without an entry list are skipped.
					if (node.getListOfEntry() != null) {
						entries.addAll(node.getListOfEntry());
					}
				}
			}
			return entries;
		}
	};

	public synchronized static HotMsgProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new HotMsgProvider();
		}
		return INSTANCE;
	}
}
