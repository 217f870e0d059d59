/*
 * Search entry screen with a text box, a search button, a back button, up to five hot-word labels
 * and a history popup button. onCreateView wires the views, and onActivityCreated then gets the
 * input method manager, starts the hot-word load and builds the history view. Searches from the
 * button, the Enter key or a hot word all end in Switch2Result, which replaces the content area
 * with the result fragment. Only button and hot-word searches are saved to history and refresh the
 * history list.
 */
package com.telritec.ott.pad.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.common.HotWordsBeans;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.search.SearchDataProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.search.DisplaySearchResultFragment;
import com.telritec.ott.pad.search.SearchHistoryView;

import java.util.ArrayList;
import java.util.List;

/**
 *  精准搜索模块
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener{
	private EditText editText;
	private Activity mActivity;
	private InputMethodManager inputManager;
	private SearchHistoryView history_view;
	/**
	 * Filled in display order, so index i holds the word shown on label word i.
	 */
	private List<String> hotWordsList = new ArrayList<String>();
    private FragmentManager fm;

	private TextView hotWord0;
	private TextView hotWord1;
	private TextView hotWord2;
	private TextView hotWord3;
	private TextView hotWord4;
	private ImageButton btn_history;
	private TextView tv_hotword_text;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
         // 子类需要自己实现，重写这个，不需要在onCreateView作处理
        fm = getFragmentManager();

        if (mActivity == null) {
            mActivity = getActivity();
        }
        
        inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initHotWords();
        // The history view gets the fragment manager, then loads its list right away.
        history_view = new SearchHistoryView(mActivity, fm);  // 初始化历史view
        history_view.getHistoryList(); // 初始化加载历史列表
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		container.removeAllViews();
		View v = inflater.inflate(R.layout.search_hotword_layout, container, false);
		// Touching blank space in the layout hides the keyboard through onTouch.
		v.setOnTouchListener(this);
		/**
		 * editText
		 */
		editText = (EditText) v.findViewById(R.id.search_input);
		editText.setOnClickListener(this);
		editText.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Acting only on key down keeps a single Enter press from firing twice. Returning
				// false leaves the event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					String text = editText.getText().toString().trim();
					if(!text.equals(""))
					{
						// A 64-character limit: a 65-character query only shows a warning and does
						// not search.
						if(text.length() > 64)
						{
							LargeToast.makeText(mActivity,mActivity.getString(R.string.search_length_warn), Toast.LENGTH_SHORT).show();
						}
						else
						{
							inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
							String selectWord = editText.getText().toString().trim();
							// This Enter path searches without saving the word to history.
							Switch2Result(selectWord);
						}
					}
				}
				return false;
			}
		});
		Button btn_search = (Button) v.findViewById(R.id.search_start);
		btn_search.setOnClickListener(this);
		
		ImageButton btn_back = (ImageButton) v.findViewById(R.id.search_back);
		btn_back.setOnClickListener(this);

		hotWord0 = (TextView)v.findViewById(R.id.word0);
		hotWord1 = (TextView)v.findViewById(R.id.word1);
		hotWord2 = (TextView)v.findViewById(R.id.word2);
		hotWord3 = (TextView)v.findViewById(R.id.word3);
		hotWord4 = (TextView)v.findViewById(R.id.word4);

		btn_history = (ImageButton) v.findViewById(R.id.btn_search_history);
		btn_history.setOnClickListener(this);

		tv_hotword_text = (TextView) v.findViewById(R.id.textView1);
		
		return v;
	}
	
	private void initHotWords()
	{
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				// A null result, from the network or the server, is shown as a network error
				// dialog.
				if(obj == null)
                {//网络问题 或者服务器返回为null  处理方式都为提示用户查看网络连接问题
					NetworkErrDialog.showNetworkErrDialog(getActivity());
					return ;
				}
				// A HotWordsBeans result is skipped; any other result is treated as a list of
				// strings.
				if(!(obj instanceof HotWordsBeans))
				{
					List<String> list = (List<String>) obj;
					setHotWordsShow(list);
				}
			}

			@Override
			public Object loadData() {
				Object result;
				try {
					result = SearchDataProvider.getInstance().hotWordList.getList();
				} catch (ProviderException e) {
					e.printStackTrace();
					result = e.getExceptionObject();
				}
				return result;
			}
		}.start();
	}
	
	private void setHotWordsShow(List<String> hotwordslist)
	{
		tv_hotword_text.setVisibility(View.VISIBLE);
		TextView[] hotWordView = new TextView[]{hotWord0,hotWord1,hotWord2,hotWord3,hotWord4};
		int listSize = hotwordslist.size();
		// At most five labels exist. Eight words show the first five; three words leave word3 and
		// word4 blank and without a click listener, so they never reach onClick.
		if(listSize > 5)
			listSize = 5;
		for(int i=0;i<listSize;i++)
		{
			String hotWord = hotwordslist.get(i);
			// Words are appended to the shared list that onClick indexes.
			hotWordsList.add(hotWord);
			hotWordView[i].setText(hotWord);
			hotWordView[i].setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		String selectWord = null;
		// The search button validates like the Enter key, but also saves the word and refreshes
		// the history list before searching.
		if(v.getId() == R.id.search_start)
		{
			String text = editText.getText().toString().trim();
			if(!text.equals(""))
			{
				if(text.length() > 64)
				{
					LargeToast.makeText(mActivity, R.string.search_length_warn, Toast.LENGTH_SHORT).show();
				}
				else
				{
					inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					selectWord = editText.getText().toString().trim();
					history_view.saveSearchHistory(selectWord);
					history_view.getHistoryList();  // 更新历史搜索的列表
					Switch2Result(selectWord);
				}
			}
		} else {
			// Toggles the button's selected state: off if the popup is already showing, otherwise
			// on with a new popup. selectWord stays null afterward, so no search follows.
			if(v.getId() == R.id.btn_search_history) {
				if(history_view.popupWindow != null && history_view.popupWindow.isShowing()) {
					v.setSelected(false);
				} else {
					v.setSelected(true);
					history_view.createHistoryWindow(v);
				}
			}
			if(v.getId() == R.id.search_back){
				inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				onBackPress();
				return;
			}else {
				// Each label id maps to the same index in hotWordsList; only labels that received
				// a word have this listener.
				switch(v.getId())
				{
					case R.id.word0:
						selectWord = hotWordsList.get(0);
						break;
					case R.id.word1:
						selectWord = hotWordsList.get(1);
						break;
					case R.id.word2:
						selectWord = hotWordsList.get(2);
						break;
					case R.id.word3:
						selectWord = hotWordsList.get(3);
						break;
					case R.id.word4:
						selectWord = hotWordsList.get(4);
						break;
				}

				// Still null for the history button and plain taps on the text box, so those start
				// no search.
				if(selectWord != null) {
					history_view.saveSearchHistory(selectWord);
					history_view.getHistoryList();  // 更新历史搜索的列表
					Switch2Result(selectWord);
				}
			}
		}
	}
	
	private void Switch2Result(String selcetword)
	{
        // The result fragment replaces this one with no back-stack entry, and receives the word
        // under the key "selectword".
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new DisplaySearchResultFragment();
        Bundle bdl = new Bundle();
        bdl.putString("selectword", selcetword);
        fragment.setArguments(bdl);
        ft.replace(R.id.content, fragment);
        ft.commit();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int action = event.getAction();
        // Hides the keyboard on touch down and returns false so the touch is not consumed.
        if (action == MotionEvent.ACTION_DOWN) {
        	inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      		return false;
        }
        return false;
	}
}
