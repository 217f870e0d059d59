/*
 * One condition of a category, carrying only its name.
 */
package com.telritec.ott.data.bean.common;

public class ConditionInfo {

	private String conditionName;

	public String getConditionName() {
		return conditionName;
	}
}
