/*
 * Reply holding the category list, filled by PortalDeal.fromJson from the listOfCategory key.
 */
package com.telritec.ott.data.bean.common;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

public class CategoryBeans extends MessageCode {

	private List<CategoryInfo> listOfCategory;

	public List<CategoryInfo> getListOfCategory() {
		return listOfCategory;
	}
}
