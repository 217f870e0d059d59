/*
 * Reply with reserved programmes from the listOfReserve key, filled by PortalDeal.fromJson.
 */
package com.telritec.ott.data.bean.operation;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

public class ReserveBeans extends MessageCode {

	private List<ReserveInfo> listOfReserve;

	public List<ReserveInfo> getListOfReserve() {
		return listOfReserve;
	}
}
