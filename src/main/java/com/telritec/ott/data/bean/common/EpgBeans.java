/*
 * Reply with programme entries, read from the listOfEpg key by PortalDeal.fromJson.
 */
package com.telritec.ott.data.bean.common;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

public class EpgBeans extends MessageCode {

	private List<EPGEventAttribute> listOfEpg;

	public List<EPGEventAttribute> getListOfEpg() {
		return listOfEpg;
	}
}
