/*
 * Keeps the last ten search words, each with the date and weekday it was searched, in
 * OptPreferences under the keys history_i, time_i and week_i, with index 0 the newest, and shows
 * them in a popup list. getHistoryList reads those keys into the in-memory arrays and into
 * history_list, and saveSearchHistory shifts entries using those arrays, so the list must be
 * loaded before a word is saved. The popup's adapter holds history_list itself, so reloading that
 * list in place changes what it shows. Picking an entry moves it to the front and opens the search
 * result fragment for it.
 */
package com.telritec.ott.pad.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.pad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchHistoryView {
	public PopupWindow popupWindow;
	private Activity mActivity;
	private FragmentManager fm;
	private final static int POP_MARGIN_RIGHT = 8;
	/**
	 * Mirrors the stored words slot by slot; getHistoryList fills these arrays and
	 * saveSearchHistory reads them to know what to shift.
	 */
	private String hisString[] = new String[10];
    private String hisTime[] = new String[10];
    private String hisWeek[] = new String[10];
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday.
     */
    private static String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
    /**
     * One map per listed entry with keys title, time and week; it is cleared and refilled in
     * place, never replaced, so the adapter keeps seeing the same list object.
     */
    private List<HashMap<String, Object>> history_list = new ArrayList<HashMap<String, Object>>();
	public SearchHistoryView(Activity activity, FragmentManager f){
		mActivity = activity;
		fm = f;
	}
	@SuppressLint("SimpleDateFormat")
	public void saveSearchHistory(String selectWord){
		OptPreferences opt = OptPreferences.getInstance();
		//反循环保存历史记录;保证其是最新的数据
		String[] str_text = new String[10];
		String[] str_time = new String[10];
		String[] str_week = new String[10];
		int eq_index = 0;
		// Walks the old entries from slot 0, writing each into the next slot, and stops at the
		// first null; old slot 9 is never copied, which keeps ten entries at most. Once the new
		// word is found, later entries are copied without shifting, which drops the duplicate.
		// Example: old [a,b,c] and word b: i=1 moves a to 1, i=2 finds b and copies c to 2, i=3
		// copies null slot 3, i=4 breaks; b then goes to slot 0, giving [b,a,c].
		for(int i = 1;i < 10;i++){
			if(hisString[i - 1] != null){
			if(hisString[i - 1].equals(selectWord)){
				eq_index = i;
			}

			if(eq_index != 0){
				 str_text[i] = hisString[i];
				 str_time[i] = hisTime[i];
				 str_week[i] = hisWeek[i];
			}else{
				str_text[i] = hisString[i - 1];
				 str_time[i] = hisTime[i - 1];
				 str_week[i] = hisWeek[i - 1];
			}
			String key_text = "history_" + i;
			opt.setString(key_text, str_text[i]);
			String key_time = "time_" + i;
			opt.setString(key_time, str_time[i]);
			String key_week = "week_" + i;
			opt.setString(key_week, str_week[i]);
			}else{
				break;
			}
		}
	    // The new word always takes slot 0 and is stamped with today's date and weekday.
	    str_text[0] = selectWord;
        hisString = str_text;
		opt.setString("history_0", selectWord);	
		 // Same pattern the adapter parses back when deciding whether to label an entry today or
		 // yesterday.
		 SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 ");
		 Date date = new Date(System.currentTimeMillis());
		 str_time[0] = format.format(date);
         opt.setString("time_0", str_time[0]);
         str_week[0] = DateToWeek(date);
         opt.setString("week_0", str_week[0]);
	}
	public List<HashMap<String, Object>> getHistoryList(){
		 history_list.clear();
		OptPreferences opt = OptPreferences.getInstance();
		// Reads slots in order and stops at the first empty title, so anything stored after a gap
		// is not listed; the arrays are still filled for that empty slot before the break.
		for(int i = 0;i < 10;i++){
			HashMap<String, Object> history_map = new HashMap<String, Object>();
			String key_text = "history_" + i;
			String opt_title = opt.getString(key_text, "");
			history_map.put("title", opt.getString(key_text, opt_title));
			hisString[i] = opt.getString(key_text, opt_title);
			String key_time = "time_" + i;
			history_map.put("time", opt.getString(key_time, ""));
			hisTime[i] = opt.getString(key_time, "");
			String key_week = "week_" + i;
			history_map.put("week", opt.getString(key_week, ""));
			hisWeek[i] = opt.getString(key_week, "");
			
			if(opt_title.equals("")){
				break;
			}
			history_list.add(history_map);
		}
		return history_list;
		
	} 
	/**
	 * Example: a Wednesday gives DAY_OF_WEEK 4, so index 3 is returned.
	 */
	public static String DateToWeek(Date datetime) {
		Calendar cal = Calendar.getInstance(); // 获得一个日历
		cal.setTime(datetime);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。
		return WEEK[w];
	}
	public void createHistoryWindow(final View v){
		final int screen_width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		final int screen_height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		int orientation = mActivity.getResources().getConfiguration().orientation;
		// Three fifths of the screen height, rounded, e.g. 800 px gives 480.
		final int height = (int)((double)screen_height * 3 / 5 + 0.5);
		int width = 0;
		// Half the screen width in portrait, e.g. 1080 gives 540; 28 percent in landscape, e.g.
		// 1920 gives 538.
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			width = (int)((double)screen_width / 4 * 2 + 0.5);
		} 
		else {
			width = (int)((double)screen_width * 0.28 + 0.5);
		} 
		
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View contentView = inflater.inflate(R.layout.search_histroy_layout, null);
		final View arrow = contentView.findViewById(R.id.imageViewArrow);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		int arrow_pos = (screen_width - v.getLeft() + (v.getWidth() >> 1) + arrow.getWidth()) >> (1 - (opt.outWidth >> 1));
		arrow.setPadding(0, v.getBottom(), arrow_pos, 0);
		
		popupWindow = new PopupWindow(contentView, width, height, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources()));
		// X offset centres the popup and then moves it left by POP_MARGIN_RIGHT, e.g. (1920 - 538)
		// / 2 - 8 = 683.
		popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP, ((screen_width - width) >> 1) - POP_MARGIN_RIGHT, 0);
		
		popupWindow.showAsDropDown(v);
		
		// Whenever the popup closes, the anchor view loses its selected state.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				v.setSelected(false);
			}
		});
		
		/**
		 * 历史搜索记录
		 */
		final SearchHistroyAdapter historyAdapter = new SearchHistroyAdapter(mActivity);
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		historyAdapter.setList(history_list);
		listView.setAdapter(historyAdapter);
		
		/**
		 * 选择检索词跳转到内容界面;
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Saving and then reloading moves the chosen word to the front and refreshes
				// history_list before the result fragment is opened.
				String selectWord = history_list.get(position).get("title").toString().trim();
				saveSearchHistory(selectWord);
				getHistoryList();
				popupWindow.dismiss();
				Switch2Result(selectWord);
			}
		});
		
		/**
		 * 一键清除删除历史搜索记录
		 */
		contentView.findViewById(R.id.imageButtonEdit).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				OptPreferences opt = OptPreferences.getInstance();
				// Blanks all thirty keys rather than removing them; getHistoryList then stops at
				// slot 0 because its title is empty.
				for(int i = 0;i < 10;i++){
					String key_text = "history_" + i;
					opt.setString(key_text, ""); //数据没有删除，临时将置空来达到清除效果;
				    String key_time = "time_" + i;
				    opt.setString(key_time, "");
				    String key_week = "week_" + i;
				    opt.setString(key_week, "");
				    history_list.clear();
			    	historyAdapter.release();
			    	popupWindow.dismiss();
				}
		}});	
	}
	/**
	 * Replaces the content container with a new result fragment that receives the word under the
	 * argument key selectword.
	 */
	private void Switch2Result(String selcetword){
		FragmentTransaction ft = fm.beginTransaction();
    	Fragment fragment = new DisplaySearchResultFragment();
    	Bundle bdl = new Bundle();
    	bdl.putString("selectword" , selcetword);
    	fragment.setArguments(bdl);
    	ft.replace(R.id.content, fragment);
    	ft.commit();
	}
}
