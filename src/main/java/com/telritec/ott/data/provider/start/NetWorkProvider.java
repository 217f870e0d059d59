package com.telritec.ott.data.provider.start;

import com.telritec.ott.data.bean.common.AsgInfo;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_asg_info;
import com.telritec.ott.data.provider.abs.PortalData;
import com.telritec.ott.data.provider.exception.ProviderException;

/** The start-up information (ASG) that every later portal request builds on. */
public class NetWorkProvider {
	private static NetWorkProvider INSTANCE;
	/** 0 once the ASG information came, -1 before or after a failure. */
	private volatile int getAsg = -1;

	public synchronized static NetWorkProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new NetWorkProvider();
		}
		return INSTANCE;
	}

	/** Loads the ASG information and hands it to PortalDeal. */
	public Object getData() throws ProviderException {
		try {
			AsgInfo info = PortalData.get(new json_asg_info(), AsgInfo.class);
			PortalDeal.setAsgInfo(info);
			getAsg = 0;
			return info;
		} catch (ProviderException e) {
			getAsg = -1;
			throw e;
		}
	}

	public int isGetAsg() {
		return getAsg;
	}

	public void release() {
		getAsg = -1;
		PortalDeal.setAsgInfo(null);
	}
}
