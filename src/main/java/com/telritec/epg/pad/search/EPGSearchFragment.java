/*
 * Runs a keyword search screen. The user types a term or taps a saved one; the term goes to the
 * front of a ten-slot history kept in OptPreferences, and a load then fetches matching wikis.
 * Results are grouped into an "all" entry plus one entry per tag from a string array, and those
 * groups feed SearchTabPageIndicatorAdapter, which the horizontal menu shows as tabs. A separate
 * load of up to 50 recommended items fills an image grid that appears when there is no result. The
 * volatile isPause flag is set in onPause and cleared in onResume and onCreateView, and it gates
 * both loads and their completion handlers.
 */
package com.telritec.epg.pad.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bitmapfun.ui.RecyclingGridView;
import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.Wiki;
import com.telritec.epg.data.searchkeyword.SearchKeyWord;
import com.telritec.epg.pad.activity.fragment.VideoDetailsFragment;
import com.telritec.epg.pad.activity.fragment.adapter.ItemListAdapter;
import com.telritec.epg.provider.SearchProvider;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.HorizontalScrollMenu;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.common.HotWordsBeans;
import com.telritec.ott.data.provider.search.SearchDataProvider;
import com.telritec.ott.log.AvitLog;
import com.telritec.ott.pad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handlers wired in onCreateView call inputManager, which is only set in onActivityCreated, so
 * they rely on that callback having run first.
 */
@SuppressLint("ValidFragment")
public class EPGSearchFragment extends BaseFragment implements View.OnTouchListener
{
	private Button startButton;

	private EditText editText;

	private InputMethodManager inputManager;
	
	private GridView textGridView;
	
	private RecyclingGridView imageGridView;
	
	/**
	 * The current search term. It is kept across view recreation, so the "selectword" argument is
	 * read only while it is still null, and it is the value saveSearchHistory puts at the front of
	 * the history.
	 */
	private String selectWord = null;
	
	private LinearLayout searchLoadingLL;

	private TextView noResultTextView;
	
    private RelativeLayout searchHistoryLayout;
    
    private LinearLayout recommendLine;

	private volatile boolean isPause;
	
	private ItemListAdapter adatpter = null;
	
	private HorizontalScrollMenu mHorizontalScrollMenu;
	
	private RelativeLayout hasResultLayout;
	
	private SearchTabPageIndicatorAdapter mAdapter;
	
	/**
	 * Mirrors the preference keys history_0 to history_9 in order, newest first; slots after the
	 * first empty one stay null until saveSearchHistory fills them.
	 */
	private String[] hisString = new String[10];// 存储最近搜索记录的数组
	
	/**
	 * Holds the saved search history read by getSearchHistory, which setHotWordsShow then
	 * displays.
	 */
	private List<String> hotWordsList = new ArrayList<String>();
	
	/**
	 * Insertion-ordered so the "all" group stays the first tab. SearchTabPageIndicatorAdapter
	 * keeps a reference to this same instance, so each clear and refill in initCategorys changes
	 * what the tabs read.
	 */
	private LinkedHashMap<String, List<SrvData>> mSearchCategorysMap = new LinkedHashMap<String, List<SrvData>>();
	
	private FragmentManager fm;
	
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Drops any views already in the container before this layout is inflated into it.
		container.removeAllViews();
		isPause = false;
		View v = inflater.inflate(R.layout.epg_search_result_layout, container, false);
        v.findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onBackPress();
            }
        });
		if (selectWord == null && getArguments()!=null) {
			selectWord = (String) getArguments().get("selectword");
		}
		
		editText = (EditText)v.findViewById(R.id.search_input);
		editText.setText(selectWord);
		editText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Acts only on the key-down half of Enter, so one press starts one search. Empty
				// or whitespace-only input is ignored, and a term longer than 64 characters only
				// shows a warning.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					String word = editText.getText().toString().trim();
					if(!word.equals(""))
					{
						if(word.length() > 64)
						{
							LargeToast.makeText(mActivity, R.string.search_length_warn, Toast.LENGTH_SHORT).show();
						}
						else
						{
							inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
							selectWord = editText.getText().toString().trim();
							loadKeyWordSearch();
						}
					}
				}
				 // Returning false lets the EditText still handle the key itself.
				 return false;
			}
		});
		// The start button runs the same search path as Enter but applies no length limit.
		startButton = (Button)v.findViewById(R.id.search_start);
		startButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String word = editText.getText().toString().trim();
				if(!word.equals(""))
				{
					inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					selectWord = editText.getText().toString().trim();
					loadKeyWordSearch();
				}
			}
		});
		// Hides the keyboard before leaving the screen.
		ImageButton back_button = (ImageButton)v.findViewById(R.id.search_back);
		back_button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				onBackPress();
			}
		});
		// Touches on empty parts of the root view reach onTouch, which hides the keyboard.
		v.setOnTouchListener(this);
		
		searchHistoryLayout = (RelativeLayout)v.findViewById(R.id.search_hotword_row);
		searchLoadingLL = (LinearLayout)v.findViewById(R.id.search_loading);
		noResultTextView = (TextView)v.findViewById(R.id.no_result_textview);
		hasResultLayout = (RelativeLayout)v.findViewById(R.id.has_result);
		recommendLine = (LinearLayout)v.findViewById(R.id.recommend_line);
		imageGridView = (RecyclingGridView)v.findViewById(R.id.search_gridView);
		textGridView = (GridView)v.findViewById(R.id.search_history_gridview);
		mHorizontalScrollMenu = (HorizontalScrollMenu) v.findViewById(R.id.search_rerult_menu);
		mHorizontalScrollMenu.setCheckedBackground(Color.parseColor("#333E50"));
		v.findViewById(R.id.btn_search_history).setVisibility(View.GONE);
		return v;
	}

	/**
	 * Starts one keyword search for selectWord. History is saved first, so the term is recorded
	 * even when the search then fails. The start button stays disabled and grey until a result
	 * arrives, which blocks repeat clicks on it during the load.
	 */
	private void loadKeyWordSearch()
	{
		saveSearchHistory();
		startButton.setEnabled(false);
		startButton.setBackgroundColor(Color.GRAY);
		searchHistoryLayout.setVisibility(View.GONE);
		searchLoadingLL.setVisibility(View.VISIBLE);
		new AbsLoadDataHelp()
		{
			@Override
			public void loadDataCompleted(Object obj)
			{
				// Results arriving after onPause are dropped entirely. isPause is reset only in
				// onCreateView and onResume, so this also covers callbacks after onDestroyView has
				// nulled imageGridView.
				if (!isPause) 
				{
					searchLoadingLL.setVisibility(View.GONE);
					startButton.setEnabled(true);
					startButton.setBackgroundResource(R.drawable.epg_ok_button_shape);
					// A null result is treated as a network failure: the no-result text and the
					// recommendation grid are shown along with a toast.
					if (obj == null)
					{
						noResultTextView.setVisibility(View.VISIBLE);
						noResultTextView.setText(String.format(getString(R.string.search_noresulst_new), selectWord));
						recommendLine.setVisibility(View.VISIBLE);
						hasResultLayout.setVisibility(View.GONE);
						imageGridView.setVisibility(View.VISIBLE);
						LargeToast.makeText(mActivity, R.string.network_err, Toast.LENGTH_SHORT).show();
					} 
					else
					{
						UISrvData data = (UISrvData) obj;
						// A non-zero error code shows the same no-result view, without the toast.
						if (data.error.getCode() != 0)
						{
							noResultTextView.setVisibility(View.VISIBLE);
							noResultTextView.setText(String.format(getString(R.string.search_noresulst_new), selectWord));
							recommendLine.setVisibility(View.VISIBLE);
							hasResultLayout.setVisibility(View.GONE);
							imageGridView.setVisibility(View.VISIBLE);
						} 
						else 
						{
							// initCategorys must run first. initRadioGroup reads the map it
							// builds, and it checks the size of the list only after initCategorys
							// has removed untagged items from it.
							initCategorys(data.mList);
							initRadioGroup(data.mList);
						}
					}
				}
			}

			@Override
			public Object loadData()
			{
				Object object = null;
				// When paused, no request is sent and null is returned; that null is dropped by
				// the completion handler if isPause is still set.
				if (!isPause)
				{
			         
					// The provider map is cleared and the loader flagged for update before each
					// query, which passes the trimmed term under the key "wikiName".
					SearchDataProvider.getInstance().clearMap();
					
					SearchProvider.getInstance().searchListLoad.setUpdate(true);
					  
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("wikiName", selectWord.trim());
					object = SearchProvider.getInstance().searchListLoad.get(map);
				}
				return object;
			}
		}.start();
	}
	
	/**
	 * Rebuilds mSearchCategorysMap from one result list. The "all" key maps to the list itself,
	 * and each tag in the tag_1 array maps to a new list of the results whose tags contain it;
	 * tags with no match get no key. Results without tags are removed from the passed list during
	 * the first tag's pass, so they vanish from the "all" group too. For example, A tagged movie,
	 * B tagged movie and series, C untagged, with tags movie, series, show, gives all [A, B],
	 * movie [A, B], series [B].
	 */
	private void initCategorys(List<SrvData> list)
	{
		String[] categorys = getResources().getStringArray(R.array.tag_1);
		mSearchCategorysMap.clear();
		mSearchCategorysMap.put(getResources().getString(R.string.move_list_all), list);
		for (String category : categorys)
		{
			List<SrvData> mSrvDatas = new ArrayList<SrvData>();
			Iterator<SrvData> ite = list.iterator();
			while (ite.hasNext())
			{
				SrvData mData = ite.next();
				// Each result is cast to Wiki to read its tags, so the list must hold Wiki
				// objects.
				Wiki mWiki =  (Wiki) mData;
				String[] tags = mWiki.getTags();
				if (tags != null && tags.length > 0) 
				{
					List<String> tagsList = new ArrayList<String>(Arrays.asList(tags));
					if (tagsList.contains(category))
					{
						mSrvDatas.add(mData);
					}
				}
				else
				{
					ite.remove();
				}
			}
			
			if (!mSrvDatas.isEmpty())
			{
				mSearchCategorysMap.put(category, mSrvDatas);
			}
		}
	}
	
	/**
	 * Shows the no-result view when the filtered list is empty. Otherwise it shows the result
	 * layout, builds one tab title per map key in insertion order, and hands both titles and map
	 * to the adapter. The adapter is created once with the child fragment manager and reused for
	 * later searches.
	 */
	private void initRadioGroup(List<SrvData> mList) 
	{
		if(mList.size() == 0) 
		{
			noResultTextView.setVisibility(View.VISIBLE);
			noResultTextView.setText(String.format(getString(R.string.search_noresulst_new), selectWord));
			recommendLine.setVisibility(View.VISIBLE);
			hasResultLayout.setVisibility(View.GONE);
			imageGridView.setVisibility(View.VISIBLE);
		} 
		else 
		{
			noResultTextView.setVisibility(View.GONE);
			recommendLine.setVisibility(View.GONE);
			hasResultLayout.setVisibility(View.VISIBLE);
			imageGridView.setVisibility(View.GONE);
			

			ArrayList<String> arrayList = new ArrayList<String>();
			for(Map.Entry<String,List<SrvData>> ent:mSearchCategorysMap.entrySet())
			{
				AvitLog.d(EPGSearchFragment.class.getSimpleName(),"key= " + ent.getKey() + " and value= " + String.valueOf(ent.getValue()));
				arrayList.add(ent.getKey());
			}
			
			if(mAdapter ==null){
				mAdapter =  new SearchTabPageIndicatorAdapter(getChildFragmentManager(),getActivity());
			}
			mAdapter.setTitles(arrayList);
			mAdapter.setSearchCategorysMap(mSearchCategorysMap);
			mHorizontalScrollMenu.notifyDataSetChanged(mAdapter);
		}
	}
	
	/**
	 * Loads up to 50 recommended items and shows them in the image grid. A failed load only shows
	 * a toast, which carries the server's error text when a code is returned.
	 */
	private void loadHotSearchMovie()
	{
		new AbsLoadDataHelp()
		{
			@Override
			public void loadDataCompleted(Object obj)
			{
				// This unbraced if covers the whole if/else below, so nothing happens while
				// paused.
				if (!isPause)
					if (obj == null)
					{
						LargeToast.makeText(mActivity, R.string.network_err, Toast.LENGTH_SHORT).show();
					} 
					else
					{
						UISrvData data = (UISrvData) obj;
						if (data.error.getCode() != 0)
						{
							LargeToast.makeText(mActivity, data.error.getInfo(), Toast.LENGTH_SHORT).show();
						} 
						else
						{
							showResults(data.mList);
						}
					}
			}

			@Override
			public Object loadData()
			{
				Object object = null;
				if (!isPause)
				{
				    SearchProvider.getInstance().recommendListLoad.setUpdate(true);
					Map<String, Object> map = new HashMap<String, Object>();
                    map.put("limit", 50);
					object = SearchProvider.getInstance().recommendListLoad.get(map);
				}
				return object;
			}
		}.start();
	}

	private void initHotWords()
	{
		new AbsLoadDataHelp()
		{
			@Override
			public void loadDataCompleted(Object obj)
			{	
				if (obj == null)
				{
					LargeToast.makeText(mActivity, R.string.network_err, Toast.LENGTH_SHORT).show();
				}else if(!(obj instanceof HotWordsBeans))
				{
					SearchKeyWord mKeyWord = (SearchKeyWord) obj;
					setHotWordsShow(new ArrayList<String>(Arrays.asList(mKeyWord.getSearch_keyword())));
				}

			}

			@Override
			public Object loadData()
			{
				return SearchProvider.getInstance().searchKeyWordLoad.get();
			}
		}.start();
	}
	
	/**
	 * Shows the history row and recommendation line and hides the result views. The click listener
	 * reads from the same list the adapter shows, so a tapped position yields its term, which is
	 * put in the input box and searched.
	 */
	private void setHotWordsShow(final List<String> hotwordslist)
	{
		searchHistoryLayout.setVisibility(View.VISIBLE);
		recommendLine.setVisibility(View.VISIBLE);
		hasResultLayout.setVisibility(View.GONE);
		noResultTextView.setVisibility(View.GONE);
		// A transparent selector removes the pressed highlight from the word cells.
		textGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		textGridView.setAdapter(new SearchHistoryAdapter(hotwordslist));
		textGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				selectWord = hotwordslist.get(position);
				if (selectWord != null)
				{
					editText.setText(selectWord);
					inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					loadKeyWordSearch();
				}
			}
		});
	}
	
    /**
     * Binds the recommended list to the image grid. The adapter is made once, capped by
     * setHotLimit(10), and reused. The click listener captures this list, so a position maps to
     * the item in it, and that item's id opens the details page.
     */
    protected void showResults(final List<SrvData> list)
    {
        imageGridView.setVisibility(View.VISIBLE);
        if(adatpter == null)
        {
            adatpter = new ItemListAdapter(this);
            adatpter.setHotLimit(10);
        }
        imageGridView.setAdapter(adatpter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Switch2Detail(list.get(position).translate(ItemData.class).getId());
            }
        });
        adatpter.setList(list);
    }

	/**
	 * mActivity is fetched again here because onDestroyView clears it. inputManager is also set
	 * here, before any handler from onCreateView can need it. History is read after the
	 * recommendation load starts, and the history grid is filled only when at least one saved term
	 * exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		fm = getFragmentManager();
		if(mActivity==null){
		  mActivity = getActivity();
		}
		inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		loadHotSearchMovie();
		getSearchHistory();//获取保存的搜索历史
		if(hotWordsList.size()>0){
			setHotWordsShow(hotWordsList);
		}
	}

	/**
	 * 获取搜索历史
	 */
	public void getSearchHistory() {
		// Reads keys history_0 to history_9 in order and stops at the first empty value, so the
		// list holds only the leading run of saved terms; the slot with that empty value is left
		// as an empty string in hisString.
		hotWordsList.clear();
		OptPreferences opt = OptPreferences.getInstance();
		for(int i=0;i<10;i++){
			String key = "history_" + i;
			hisString[i] = opt.getString(key, "");
			if(TextUtils.isEmpty(hisString[i]))
				break;
			hotWordsList.add(hisString[i]);
		}
	}
	
	/**
	 * 保存搜索历史
	 */
	public void saveSearchHistory(){
		// Moves selectWord to the front of the ten-slot history and writes each shifted slot back.
		// Older entries shift down one place until the first null. If selectWord already appears,
		// entries after it stay in place, so it is not listed twice. For example, with a, b, c,
		// searching b gives b, a, c, and searching d gives d, a, b, c. When all ten slots are
		// full, the last one is dropped.
		OptPreferences opt = OptPreferences.getInstance();
		String[] str_text = new String[10];
		int eq_index = 0;
		// Stops at the first null slot; an empty-string slot left by getSearchHistory still counts
		// and is shifted along with the others.
		for(int i = 1;i<10&&hisString[i-1]!=null;i++){
			if(hisString[i-1].equals(selectWord)){
				eq_index = i;
			}
			if(eq_index != 0){
				str_text[i] = hisString[i];
			}else{
				str_text[i] = hisString[i-1];
			}
			String key_text = "history_" + i;
			opt.setString(key_text, str_text[i]);
		}
		// Slot 0 is written last, after the shift, so the old first entry has already been copied
		// to slot 1.
		str_text[0] = selectWord;
		hisString = str_text;
		opt.setString("history_0", selectWord);
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only the initial press hides the keyboard; returning false leaves the touch to the
		// view's normal handling.
		if(event.getAction() ==  MotionEvent.ACTION_DOWN)
		{
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		return false;
	}

	/**
	 * Shows each term of the given list as a single-line text cell, ellipsized at the end; the
	 * list is held by reference, not copied.
	 */
	class SearchHistoryAdapter extends BaseAdapter 
	{
		private List<String> historyList ;
		
		public SearchHistoryAdapter(List<String> historyList) 
		{
			this.historyList = historyList;
		}

		@Override
		public int getCount() {
			return historyList == null ? null : historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyList == null ? null : historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			TextView mTextView;
			// New cells are built in code with full width and wrapped height; recycled views can
			// be cast to TextView because this adapter creates only TextViews.
			if (convertView == null) 
			{
				mTextView = new TextView(mActivity);
				AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				mTextView.setLayoutParams(mLayoutParams);
				mTextView.setSingleLine();
				mTextView.setEllipsize(TextUtils.TruncateAt.END);
			} 
			else 
			{
				mTextView = (TextView) convertView;
			}
			mTextView.setText(historyList.get(position));
			return mTextView;
		}
	
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Clearing isPause lets later load results be shown again, and the adapter is refreshed so
		// the grid rebinds its items.
		isPause = false;
		if (adatpter != null) {
			adatpter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The completion handlers check this flag and drop their results while it is set.
		isPause = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	
	}
	@Override
	public void onDestroyView()
	{
		// The adapter is released and detached from the grid before super.onDestroyView, and the
		// grid and activity references are cleared after it; showResults creates a new adapter the
		// next time it runs.
		if (adatpter!=null) {
			adatpter.release();
			adatpter =null;
		}
		imageGridView.setAdapter(null);
		super.onDestroyView();
		imageGridView = null;
		mActivity = null;
	}

	/**
	 * 跳转详情页
	 */
	private void Switch2Detail(String wikiId)
	{
		// Opens the details page for one wiki id, passed under "DATA_TRANSLATE", by replacing the
		// child container in this fragment's own child fragment manager. The back stack entry lets
		// Back return here, and commitAllowingStateLoss lets the commit go through even after
		// state has been saved.
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	    Fragment fragment = new VideoDetailsFragment();
        Bundle bdl = new Bundle();
        bdl.putString("DATA_TRANSLATE", wikiId);
        fragment.setArguments(bdl);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.child, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
	}
}
