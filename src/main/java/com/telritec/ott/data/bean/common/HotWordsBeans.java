/*
 * Reply holding a list of words, each array item converted with String.valueOf.
 */
package com.telritec.ott.data.bean.common;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

public class HotWordsBeans extends MessageCode {

	private List<String> listOfHotWord;

	public List<String> getListOfHotWord() {
		return listOfHotWord;
	}
}
