/*
 * Shows a two-pane screen: a list of the people credited on a wiki entry, and a grid of videos
 * that match the row picked in that list. onActivityCreated reads the tag and WikiInfo arguments
 * and lays out the actors array as the move_list_all label, then the directors, writers and stars.
 * initWidget then wires both adapters and loads the results for row 0. A list click stores
 * currentPosition, redraws the list and calls initVideoList, which turns the row's range into a
 * tag, director, writer or starring query and submits it. A grid click replaces the child
 * container with a VideoDetailsFragment on the back stack.
 */
package com.telritec.epg.pad.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.WikiInfo;
import com.telritec.epg.pad.activity.fragment.adapter.ItemListAdapter;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.pad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailsMoreFragment extends BaseFragment{
	private FragmentManager fm;
	private GridView gridView;
	private ListView listView;
	/**
	 * Set in onPause, cleared in onResume and read inside the submitted load task, so results
	 * that arrive while paused are dropped.
	 */
	private volatile boolean isPause;
	private String actors[];
	private List<SrvData> currrentLst;
	private ItemListAdapter gridItemAdapter;
	private Map<String, String> paramsMap = new HashMap<String, String>();
	private LayoutInflater inflater;
	/**
	 * Minimum height of the channel_paly_bg drawable in pixels, applied only to the selected list
	 * row.
	 */
	private int typeHeight;
	/**
	 * Counts of directors and writers; together with the leading label row they mark the ranges in
	 * actors, so getView and initVideoList both rely on them matching the array.
	 */
	private int sizeDirector;
	private int sizeWriter;
	/**
	 * Index into actors of the selected row; it starts at 0, the label row that queries by tag.
	 */
	private int currentPosition = 0;
	private String tag;
	private BaseAdapter listItemAdapter = new BaseAdapter() {
		
		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.epg_more_item, null);
				ViewHolder holder = new ViewHolder();
				holder.type = (TextView)convertView.findViewById(R.id.textType);
				holder.type.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
				holder.name = (TextView) convertView.findViewById(R.id.textName);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Ranges follow the actors layout: with 2 directors and 1 writer, rows 1-2 are
			// directors, row 3 is the writer, and rows 4 onward (4 >= 2 + 1 + 1) are stars with no
			// type text, like row 0.
			if (position >= sizeDirector + sizeWriter +1) {
				holder.type.setVisibility(View.GONE);
			} else if (position >= sizeDirector + 1) {
				holder.type.setVisibility(View.VISIBLE);
				holder.type.setText(R.string.script);
			} else if (position > 0) {
				holder.type.setVisibility(View.VISIBLE);
				holder.type.setText(R.string.director);
			} else {
				holder.type.setVisibility(View.GONE);
			}
			// The selected row gets the highlight background, a fixed text color and typeHeight;
			// other rows use the selector drawables.
			if(currentPosition != position){
				convertView.setBackgroundResource(R.drawable.epg_tag_select_draw);
				holder.name.setTextColor(getResources().getColorStateList(R.drawable.text_select));
				
			}else{
				convertView.setBackgroundResource(R.drawable.epg_tag_select);
				holder.name.setTextColor(0xFF3BC5FF);
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
				// A freshly inflated row has null layout params until the list attaches it, and
				// then its height is left as inflated.
				if(params != null){
					params.height = typeHeight;
					convertView.setLayoutParams(params);
				}
			}
			convertView.setPadding(1, 1,1, 1);
			holder.name.setText(actors[position]);
			return convertView;
		}
		
		class ViewHolder{
			TextView type;
			TextView name;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return actors[position];
		}
		
		@Override
		public int getCount() {
			return actors != null ? actors.length :0;
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isPause = false;
		typeHeight = getResources().getDrawable(R.drawable.channel_paly_bg).getMinimumHeight();
		fm = getFragmentManager();
		tag = getArguments().getString("tag");
		paramsMap.put("tag", getArguments().getString("tag"));
        WikiInfo wikiInfo = (WikiInfo) getArguments().getSerializable("wikiInfo");
        String[] director = wikiInfo.getDirector();
        if(director != null){
        	sizeDirector = director.length;
        }else{
        	sizeDirector = 0;
        }
        String[] writer = wikiInfo.getWriter();
        if(writer != null){
        	sizeWriter = writer.length;
        }else{
        	sizeWriter = 0;
        }
        String[] starring = wikiInfo.getStarring();
        int sizeStar = 0;
        if(starring != null){
        	sizeStar = starring.length;
        }
        // One slot for the label, then each group in order, with a null group taking no slots;
        // e.g. 2 directors, 1 writer and 3 stars give a length of 7.
        actors = new String[sizeDirector + sizeWriter + sizeStar +1];
        int dstPos = 0;
        actors[dstPos++] = getResources().getString(R.string.move_list_all);
        if(director != null ){
        	System.arraycopy(director, 0, actors, dstPos, sizeDirector);
        	// Writers start right after the label and the directors, at index sizeDirector + 1.
        	dstPos = sizeDirector +1 ;
        }
        if(writer != null){
        	System.arraycopy(writer, 0, actors, dstPos, sizeWriter);
        	dstPos += sizeWriter;
        }
        if(starring != null){
        	System.arraycopy(starring, 0, actors, dstPos, sizeStar);
        }
        
		// This runs after onCreateView, which has already set the listView, gridView and inflater
		// that initWidget and the list adapter use.
		initWidget();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.epg_detail_more, container,false);
		TextView mTextView = (TextView) v.findViewById(R.id.textViewTitle);
		mTextView.setText(getString(R.string.more));
		v.findViewById(R.id.iv_title_logo).setVisibility(View.GONE);
		v.findViewById(R.id.ImageButtonSerach).setVisibility(View.GONE);
		v.findViewById(R.id.ImageButtonHistory).setVisibility(View.GONE);
		v.findViewById(R.id.imageButtonCenter).setVisibility(View.GONE);
		v.findViewById(R.id.iv_title_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing on the back stack the activity closes; after Switch2Detail has
				// pushed a details screen, onBackPress is used instead.
				if(fm.getBackStackEntryCount() == 0){
					getActivity().finish();
				}else{
					onBackPress();
				}
			}
		});
		listView = (ListView)v.findViewById(R.id.listView);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		// The width is twice the normal image width less 30 dp converted to pixels; e.g. a width
		// of 300 at density 2 gives 600 - 60 = 540.
		params.width = (int) (AvitApplication.getNormalImageWidth() * 2 - 30* getResources().getDisplayMetrics().density );
		listView.setLayoutParams(params);
		gridView = (GridView)v.findViewById(R.id.gridView);
		this.inflater = inflater;
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}
	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}
	
	private void initWidget() {
		EPGProvider.getInstance().EPGDetailMore.setUpdate(true);
		gridItemAdapter = new ItemListAdapter(this);
		listView.setAdapter(listItemAdapter);
		gridView.setAdapter(gridItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				currentPosition = position;
				listItemAdapter.notifyDataSetChanged();
				initVideoList(position);
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Index into the same list the grid adapter was given, translated to ItemData for
				// its id.
				Switch2Detail(currrentLst.get(position).translate(ItemData.class));
			}
		});
		
		listView.setSelection(0);
		// Loads the tag results for the label row at start, matching the initial currentPosition
		// of 0.
		initVideoList(0);
	}

	
	private void initVideoList(int position){
		// paramsMap holds one key per request, chosen by the same row ranges that getView uses for
		// its type text.
		paramsMap.clear();
		if (position >= sizeDirector + sizeWriter +1) {
			paramsMap.put("starring", actors[position]);
		} else if (position >= sizeDirector + 1) {
			paramsMap.put("writer", actors[position]);
		} else if (position > 0) {
			paramsMap.put("director", actors[position]);
		} else{
			paramsMap.put("tag", getArguments().getString("tag"));
		}
		// The request gets a copy taken here, so later clears of paramsMap on the UI side don't
		// change it.
		final Map<String, Object> hashMap = new HashMap<String, Object>(paramsMap);
		AvitApplication.submit(new AbsLoadDataHelp() {
			
			@Override
			public void loadDataCompleted(Object obj) {
				// A null result is reported as a network error, and a nonzero error code shows the
				// server's message; while paused, nothing is shown or changed.
				if(!isPause){
					if(obj == null){
						LargeToast.makeText(getActivity(), R.string.network_err, Toast.LENGTH_SHORT).show();
					}else{
						UISrvData data = (UISrvData) obj;
						if(data.error.getCode() != 0){
							LargeToast.makeText(getActivity(), data.error.getInfo(), Toast.LENGTH_SHORT).show();
						}else{
							// Kept as currrentLst because the grid click handler indexes it, so it
							// must be the list the adapter shows.
							currrentLst = new ArrayList<SrvData>(data.mList);
							gridItemAdapter.setList(currrentLst);
						}
					}
				}
			}
			
			@Override
			public Object loadData() {
				if(isPause){
					return null;
				}else{
					// Only the first 20 results are requested.
					hashMap.put("pagesize",20);
					return EPGProvider.getInstance().EPGDetailMore.get(hashMap);
				}
			}
		});
	}
	
	
	
	private void Switch2Detail(ItemData srvData){
		Fragment fragment = new VideoDetailsFragment();
		Bundle bdl = new Bundle();
		bdl.putString("DATA_TRANSLATE",
				srvData.getId());
		fragment.setArguments(bdl);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.child, fragment);
		// The entry is named by this fragment's toString; popping it returns to this screen and
		// its current selection.
		ft.addToBackStack(toString());
		ft.commit();
		
	}
}
