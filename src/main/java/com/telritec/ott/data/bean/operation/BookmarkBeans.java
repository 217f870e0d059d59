/*
 * Reply with bookmarks, read from the listOfBookmark key by PortalDeal.fromJson.
 */
package com.telritec.ott.data.bean.operation;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

public class BookmarkBeans extends MessageCode {

	private List<Bookmark> listOfBookmark;

	public List<Bookmark> getListOfBookmark() {
		return listOfBookmark;
	}
}
