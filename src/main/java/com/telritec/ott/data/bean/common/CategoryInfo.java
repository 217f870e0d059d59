package com.telritec.ott.data.bean.common;

import java.util.List;

/** A way of filtering films, with its conditions; the first condition means no filter. */
public class CategoryInfo {

	private String categoryId;
	private List<ConditionInfo> categoryListOfCondition;

	public String getCategoryId() {
		return categoryId;
	}

	public List<ConditionInfo> getCategoryListOfCondition() {
		return categoryListOfCondition;
	}
}
