/*
 * Caches the current user's reservations in one lazily created instance. getReserveList goes to
 * the portal when asked to update or when nothing is cached. Adding or deleting sends a reserve
 * request with the user code from UserOperateProvider, then refetches.
 */
package com.telritec.ott.data.provider.live;

import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.bean.operation.ReserveBeans;
import com.telritec.ott.data.bean.operation.ReserveInfo;
import com.telritec.ott.data.portal.req.json_reserve;
import com.telritec.ott.data.portal.req.json_reserve_list;
import com.telritec.ott.data.provider.abs.PortalData;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's reserved programmes, kept here for the reminders. */
public class EpgReserveProvider {
	private static EpgReserveProvider INSTANCE;
	/**
	 * volatile, so a list stored by one thread is seen by readers on other threads without
	 * locking.
	 */
	private volatile List<ReserveInfo> mReserveList;

	public synchronized static EpgReserveProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EpgReserveProvider();
		}
		return INSTANCE;
	}

	/** The reservations, from the portal when asked to update or none are kept yet. */
	public List<ReserveInfo> getReserveList(boolean update) throws ProviderException {
		// Reads the field once into a local, so the null check and the copy see the same list even
		// if another thread replaces the field.
		List<ReserveInfo> list = mReserveList;
		if (update || list == null) {
			list = PortalData.get(new json_reserve_list(UserOperateProvider.getInstance().getUserCode()),
					ReserveBeans.class).getListOfReserve();
			mReserveList = list;
		}
		// Returns a copy, unlike getmReserveList, which returns the cached list itself.
		return new ArrayList<ReserveInfo>(list);
	}

	/** The reservations kept, null before the first load or after logout. */
	public List<ReserveInfo> getmReserveList() {
		return mReserveList;
	}

	public void setmReserveList(List<ReserveInfo> list) {
		mReserveList = list;
	}

	public void addReserse(String channelCode, String epgId) throws ProviderException {
		reserve(channelCode, epgId, "add");
	}

	/** @param type "delete" */
	public void deleteReserse(String channelCode, String epgId, String type) throws ProviderException {
		reserve(channelCode, epgId, type);
	}

	private void reserve(String channelCode, String epgId, String type) throws ProviderException {
		PortalData.get(new json_reserve(UserOperateProvider.getInstance().getUserCode(), channelCode, epgId, type),
				OperationBeans.class);
		// Runs only when the reserve reply has code 200; otherwise PortalData.get throws first and
		// the cache stays as it was.
		getReserveList(true);
	}
}
