package com.telritec.ott.data.provider.abs;

import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.portal_req_inf;
import com.telritec.ott.data.provider.exception.ProviderException;

/** A portal reply as the providers hand it on. */
public class PortalData {

	/**
	 * The reply to {@code req}; ProviderException(null) when the portal does not answer, and
	 * ProviderException(reply) when the reply's code is not 200.
	 */
	public static <T extends MessageCode> T get(portal_req_inf req, Class<T> cls) throws ProviderException {
		T bean = PortalDeal.getDataObject(req, cls);
		if (bean == null || bean.getResponseCode() != 200) {
			throw new ProviderException(bean);
		}
		return bean;
	}
}
