/*
 * Gives the current user's messages as a single-page list, plus deleting one message and fetching
 * one message's text. All three requests are built from the user code read at call time. The list
 * goes through PortalData, which throws ProviderException on failure. The two single-message calls
 * go through PortalDeal.getDataObject and handle a null reply themselves: deleteMessage replaces
 * it with an empty reply, and getMessageContent turns it into an exception.
 */
package com.telritec.ott.data.provider.personalcenter;

import com.telritec.ott.data.bean.operation.MessageBeans;
import com.telritec.ott.data.bean.operation.Messages;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_message;
import com.telritec.ott.data.portal.req.json_message_list;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.abs.PortalData;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.pad.personalcenter.constant.PersonalCenterConstant;

import java.util.Collections;
import java.util.List;

/** The logged-in user's messages. */
public class ListOfMessageProvider {
	private static ListOfMessageProvider INSTANCE;

	/**
	 * Fetched whole in one call; pages after the first are empty.
	 */
	public final AbsDataListProvider<Messages> msgProvider = new AbsDataListProvider<Messages>() {
		@Override
		protected List<Messages> loadPage(Object param, int page) throws ProviderException {
			if (page > 1) {
				return Collections.emptyList();
			}
			return PortalData.get(new json_message_list(userCode()), MessageBeans.class).getListOfMessage();
		}
	};

	public synchronized static ListOfMessageProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ListOfMessageProvider();
		}
		return INSTANCE;
	}

	/** The portal's reply; without one, a reply with no code. */
	public OperationBeans deleteMessage(String id) {
		// Delete is a json_message carrying the delete status constant; the same request with a
		// null status fetches the message instead.
		OperationBeans beans = PortalDeal.getDataObject(
				new json_message(userCode(), id, PersonalCenterConstant.OPERATE_MESSAGE_STATUS_DELETE), OperationBeans.class);
		// Callers never get null and must check the reply's code to tell success from failure.
		return beans == null ? new OperationBeans() : beans;
	}

	/** The message's text; ProviderException(null) when it can't be had. */
	public String getMessageContent(String id) throws ProviderException {
		Messages msg = PortalDeal.getDataObject(new json_message(userCode(), id, null), Messages.class);
		// Only response code 200 counts; a null reply and any other code both end in the same
		// exception.
		if (msg == null || msg.getResponseCode() != 200) {
			throw new ProviderException(null);
		}
		return msg.getContent();
	}

	/**
	 * Read per call, so a later login is picked up without a new instance.
	 */
	private static String userCode() {
		return UserOperateProvider.getInstance().getUserCode();
	}
}
