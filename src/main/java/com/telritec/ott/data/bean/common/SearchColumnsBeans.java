/*
 * Search reply with allCount and per-column counts; allCount stays 0 when its key is missing.
 */
package com.telritec.ott.data.bean.common;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

public class SearchColumnsBeans extends MessageCode {

	private int allCount;
	private List<ColumnsInfo> listOfColumn;

	public int getAllCount() {
		return allCount;
	}

	public List<ColumnsInfo> getListOfColumn() {
		return listOfColumn;
	}
}
