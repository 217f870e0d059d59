/*
 * Gives three single-page lists of the current user's data (bookmarks, orders and play records)
 * and a one-off bookmark lookup for a single film. Each request reads the user code at load time
 * through userCode(), so after the user changes, the next load is for the new user. Failures in
 * the lists reach the list provider as ProviderException, while getMovieFavStatus turns them into
 * null. The whole object is one lazily created shared instance.
 */
package com.telritec.ott.data.provider.personalcenter;

import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.OrderRecord;
import com.telritec.ott.data.bean.common.SearchBeans;
import com.telritec.ott.data.bean.operation.Bookmark;
import com.telritec.ott.data.bean.operation.BookmarkBeans;
import com.telritec.ott.data.bean.operation.OrderBeans;
import com.telritec.ott.data.portal.req.json_bookmark_list;
import com.telritec.ott.data.portal.req.json_order_list;
import com.telritec.ott.data.portal.req.json_play_record_list;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.abs.PortalData;
import com.telritec.ott.data.provider.exception.ProviderException;

import java.util.Collections;
import java.util.List;

/** The logged-in user's favourites, orders and played films, each given whole. */
public class ListOfImageProvider {
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static ListOfImageProvider INSTANCE;

	/**
	 * Sends json_bookmark_list with a null asset id, where getMovieFavStatus passes the film's
	 * asset id.
	 */
	public final AbsDataListProvider<Bookmark> movieProvider = new AbsDataListProvider<Bookmark>() {
		@Override
		protected List<Bookmark> loadPage(Object param, int page) throws ProviderException {
			// The portal returns the whole list in one call, so page 2 and on are empty and paging
			// stops.
			if (page > 1) {
				return Collections.emptyList();
			}
			return PortalData.get(new json_bookmark_list(userCode(), null), BookmarkBeans.class).getListOfBookmark();
		}
	};

	/**
	 * The user's order records, fetched whole, with the same empty result after page 1.
	 */
	public final AbsDataListProvider<OrderRecord> orderingProvider = new AbsDataListProvider<OrderRecord>() {
		@Override
		protected List<OrderRecord> loadPage(Object param, int page) throws ProviderException {
			if (page > 1) {
				return Collections.emptyList();
			}
			return PortalData.get(new json_order_list(userCode()), OrderBeans.class).getListOfOrder();
		}
	};

	/** The latest first, each with where the user stopped. */
	public final AbsDataListProvider<DataMovieInfo> playingProvider = new AbsDataListProvider<DataMovieInfo>() {
		@Override
		protected List<DataMovieInfo> loadPage(Object param, int page) throws ProviderException {
			if (page > 1) {
				return Collections.emptyList();
			}
			// Play records are read with SearchBeans, the same reply type the film lists use.
			return PortalData.get(new json_play_record_list(userCode()), SearchBeans.class).getListOfMovie();
		}
	};

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public synchronized static ListOfImageProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ListOfImageProvider();
		}
		return INSTANCE;
	}

	/** The user's favourite for the film, or null when there is none or the portal can't tell. */
	public Bookmark getMovieFavStatus(DataMovieInfo movie) {
		try {
			// A null movie throws NullPointerException here, which the catch below does not take.
			List<Bookmark> list = PortalData.get(new json_bookmark_list(userCode(), movie.getAssetId()),
					BookmarkBeans.class).getListOfBookmark();
			// Only the first bookmark of the reply is used.
			return list.isEmpty() ? null : list.get(0);
		} catch (ProviderException e) {
			// A portal failure reads the same as having no bookmark.
			return null;
		}
	}

	/**
	 * Looked up on each call rather than stored, so it always follows the current user.
	 */
	private static String userCode() {
		return UserOperateProvider.getInstance().getUserCode();
	}
}
