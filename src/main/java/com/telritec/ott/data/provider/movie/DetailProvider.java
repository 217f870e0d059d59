/*
 * Groups the film-detail operations in one lazily created instance. A paged AbsDataListProvider
 * loads related films twenty per page. Five Operation subclasses each build one portal request
 * from a DetailInfo and the current user code, then send it through PortalData.get, which turns a
 * missing or non-200 reply into ProviderException. Callers fill a DetailInfo and pass it as the
 * untyped param.
 */
package com.telritec.ott.data.provider.movie;

import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.SearchBeans;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.portal.req.json_auth_prod;
import com.telritec.ott.data.portal.req.json_bookmark;
import com.telritec.ott.data.portal.req.json_movie_list;
import com.telritec.ott.data.portal.req.json_order;
import com.telritec.ott.data.portal.req.json_rate;
import com.telritec.ott.data.portal.req.json_recommend;
import com.telritec.ott.data.portal.req.portal_req_inf;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.abs.AbsDataProvider;
import com.telritec.ott.data.provider.abs.PortalData;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;

import java.util.List;

/** What the detail page does with a film, for the logged-in user. Each takes a DetailInfo. */
public class DetailProvider {
	private static DetailProvider INSTANCE;

	/** The film, and what an operation needs besides. */
	public static class DetailInfo {
		public DataMovieInfo info;
		/** Related films: the node to look in. Favourite: "delete" removes the favourite intParam. */
		public String strParam;
		/** Rating: the score. */
		public int intParam;
	}

	/** Films under the node strParam that are related to the film. */
	public final AbsDataListProvider<DataMovieInfo> relatedMovieListLoad = new AbsDataListProvider<DataMovieInfo>() {
		@Override
		protected List<DataMovieInfo> loadPage(Object param, int page) throws ProviderException {
			// param must be a DetailInfo with info set, or the cast or getAssetId throws.
			DetailInfo info = (DetailInfo) param;
			// Page size is fixed at 20. AbsDataListProvider supplies page numbers from 1 and stops
			// adding pages once one comes back empty.
			json_movie_list req = new json_movie_list(info.strParam, page, 20);
			req.setAsset_id(info.info.getAssetId());
			return PortalData.get(req, SearchBeans.class).getListOfMovie();
		}
	};

	public final AbsDataProvider<OperationBeans> rateMovieScore = new Operation() {
		@Override
		portal_req_inf request(DetailInfo info) {
			return new json_rate(userCode(), info.info.getAssetId(), info.intParam);
		}
	};

	/** subFlag 0: the user may play the film. */
	public final AbsDataProvider<OperationBeans> movieAuthority = new Operation() {
		@Override
		portal_req_inf request(DetailInfo info) {
			// Passes null for the channel code and leaves channel_type unset.
			return new json_auth_prod(userCode(), info.info.getPoId(), null);
		}
	};

	public final AbsDataProvider<OperationBeans> orderMovie = new Operation() {
		@Override
		portal_req_inf request(DetailInfo info) {
			return new json_order(userCode(), info.info.getPoId(), info.info.getAssetId());
		}
	};

	public final AbsDataProvider<OperationBeans> bookmarkMovie = new Operation() {
		@Override
		portal_req_inf request(DetailInfo info) {
			json_bookmark req = new json_bookmark(userCode(), info.info.getAssetId(), info.info.getTitleBrief(),
					info.info.getPoId());
			// Only strParam "delete" turns the request into a removal: intParam becomes the id as
			// a string (for example 42 becomes "42") and type becomes "delete". Any other strParam
			// adds a favourite instead.
			if ("delete".equals(info.strParam)) {
				req.setId("" + info.intParam);
				req.setType(info.strParam);
			}
			return req;
		}
	};

	public final AbsDataProvider<OperationBeans> recommanMovie = new Operation() {
		@Override
		portal_req_inf request(DetailInfo info) {
			return new json_recommend(userCode(), info.info.getAssetId());
		}
	};

	public synchronized static DetailProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DetailProvider();
		}
		return INSTANCE;
	}

	/**
	 * Read on every call, so each operation uses whatever user code UserOperateProvider holds at
	 * that moment.
	 */
	private static String userCode() {
		return UserOperateProvider.getInstance().getUserCode();
	}

	/**
	 * Template for the operations: getData casts param to DetailInfo, asks the subclass for its
	 * request, and checks the reply through PortalData.get. Subclasses supply only request.
	 */
	private abstract static class Operation extends AbsDataProvider<OperationBeans> {
		abstract portal_req_inf request(DetailInfo info);

		@Override
		public OperationBeans getData(Object param) throws ProviderException {
			return PortalData.get(request((DetailInfo) param), OperationBeans.class);
		}
	}
}
