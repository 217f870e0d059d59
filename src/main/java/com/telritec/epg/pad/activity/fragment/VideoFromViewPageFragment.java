/*
 * Lists the lookback programs of one wiki entry on one channel and opens the player on a clicked
 * program. onCreateView reads the wikiID, channeCode and poster arguments, starts requetData, and
 * binds VideoListAdapter to palybackDataList. The load fetches pages of 200 and merges them into
 * one GetPrograms. On success it refills the list, and initEpgList builds eventAttrList in the
 * same order, so a clicked position indexes both lists. onPause interrupts the load and marks a
 * reload if no programs have arrived yet, and onResume then requests them again.
 */
package com.telritec.epg.pad.activity.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.Program;
import com.telritec.epg.data.getprograms.GetPrograms;
import com.telritec.epg.pad.activity.fragment.adapter.VideoListAdapter;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.dialog.LoginDialogIOS;
import com.telritec.ott.player.PlayerActivityEPG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFromViewPageFragment extends BaseFragment{

    private VideoListAdapter mPlayerBackListAdapter;
    /**
     * Shared with the adapter, so it is refilled in place rather than replaced.
     */
    private List<Program> palybackDataList = new ArrayList<Program>();
    private GetPrograms mGetProgram;

    private AbsLoadDataHelp dataHelp;
    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.epg_detail_tab_chanel_from_list, null);
        ListView mListView = (ListView) contextView.findViewById(R.id.channel_paly);
        Bundle mBundle = getArguments();
        String wikiID = mBundle.getString("wikiID");
        String channeID = mBundle.getString("channeID");
        String channeCode = mBundle.getString("channeCode");
        poster = mBundle.getString("poster");
        requetData(wikiID,channeID,channeCode);
        mPlayerBackListAdapter = new VideoListAdapter(getActivity(), palybackDataList);
        mListView.setAdapter(mPlayerBackListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switchToPlayer(position);
            }
        });
        return contextView;
    }
    @Override
    public void onPause() {
        super.onPause();
        // dataHelp is created in onCreateView, so this assumes the view was created. A list not
        // shown yet is asked for again on resume.
        dataHelp.notifyInterrupt();
        reload = mGetProgram == null;
    }
    private boolean reload;
    @Override
    public void onResume() {
        super.onResume();
        if (reload) {
            reload = false;
            Bundle mBundle = getArguments();
            requetData(mBundle.getString("wikiID"), mBundle.getString("channeID"), mBundle.getString("channeCode"));
        }
    }
    private String poster;
    private void requetData(final String wikiID, final String channeID, final String channeCode) {
        EPGProvider.getInstance().EPGLookbackProgramsListLoad.setUpdate(true);
		dataHelp = new AbsLoadDataHelp() {
            @Override
            public Object loadData() {
                Map<String, Object> map = new HashMap<String, Object>(2);
                map.put("wikiId", wikiID);
                map.put("channelCode",channeCode);
                int page = 1;
                int pagesize =200;
                map.put("page",page);
                map.put("pagesize", pagesize);
                UISrvData data = EPGProvider.getInstance().EPGLookbackProgramsListLoad.get(map);
                if(data != null && data.error.getCode() == 0){
                	GetPrograms programs = (GetPrograms)data.object;
                    // Sized to the reported total, with the first page's programs added first.
                    int total = programs.getTotal();
                    List<Program> ps = new ArrayList<Program>(total);
                    ps.addAll(programs.getPrograms());
                	// Integer division plus one: a total of 450 gives 450 / 200 + 1 = 3 pages, so
                	// pages 2 and 3 are fetched after the first.
                	int pageCount = (total / pagesize) +1;
            		for(page = 2; page <= pageCount; page++){
            			map.put("page",page);
	            		data = EPGProvider.getInstance().EPGLookbackProgramsListLoad.get(map);
	            		// A failed later page ends the load and returns that failed result, so the
	            		// caller shows its error and the pages merged so far are dropped.
	            		if(data == null || data.error.getCode() != 0){
	            			return data;
	            		}
	            		programs = (GetPrograms)data.object;
                        ps.addAll(programs.getPrograms());
	            	}
            		// The merged list goes into the last page's GetPrograms, which becomes the
            		// object of the returned result.
            		programs.setPrograms(ps);
            		data.object = programs;
                }
                return data;
            }
            
            @Override
            public void loadDataCompleted(Object obj) {
                // A null result leaves the list as it is and shows no message; a nonzero code
                // shows the server's message.
                if(obj!= null){
                    UISrvData data = (UISrvData)obj;
                    if(data.error.getCode() != 0){
                        LargeToast.makeText(getActivity(), data.error.getInfo(), Toast.LENGTH_SHORT).show();
                    }else{
                        // A non-null mGetProgram also tells onPause that no reload is needed.
                        mGetProgram = (GetPrograms) data.object;
                        if (mGetProgram != null) {
                            List<Program> mPrograms = mGetProgram.getPrograms();
                            palybackDataList.clear();
                            palybackDataList.addAll(mPrograms);
                            mPlayerBackListAdapter.notifyDataSetChanged();
                            initEpgList(mPrograms);
                        }
                    }
                }
            }
        }.start();
    }
    
    /**
     * Filled in the same order as palybackDataList, so the index passed to the player picks the
     * clicked program.
     */
    List<EPGEventAttribute> eventAttrList = new ArrayList<EPGEventAttribute>();
    
    private void initEpgList(List<Program> list){
        Log.d("VideoFromViewPageFragment","剧集总数为："+list.size());
        EPGEventAttribute mAttribute;
        eventAttrList.clear();
        for (Program mProgram:list) {
            mAttribute = new EPGEventAttribute();
            mAttribute.setBeginTime(mProgram.getStartTime());
            mAttribute.setEndTime(mProgram.getEndTime());
            mAttribute.setEventName(mProgram.getTitle());
            // The program's channel id is stored as the EPG id, and every entry takes the single
            // poster from the arguments.
            mAttribute.setEpgId(mProgram.getChannelId());
            mAttribute.setEventPoster(poster);
            Log.d("VideoFromViewPageFragment","开始时间："+mProgram.getStartTime()+"结束时间"+mProgram.getEndTime()+"标题："+mProgram.getTitle()+"频道id："+mProgram.getChannelId());
            eventAttrList.add(mAttribute);
        }
    }
    
    /**
     * Cancelling the login dialog does nothing, leaving the user on this list.
     */
    private DialogInterface.OnCancelListener login_listener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    };
    private void switchToPlayer(int index) {
        // A user who is not logged in gets the login dialog and no player; a later click checks
        // the login again.
        if(!UserOperateProvider.getInstance().isLogin()){
            LoginDialogIOS login = new LoginDialogIOS(getActivity(), true,login_listener);
            login.show();
        }else{
            PlayerActivityEPG.VideoInfo info = new PlayerActivityEPG.VideoInfo();
            info.index = index ;
            info.channelCode = getArguments().getString("channeCode");
            // The player receives the whole program list and the clicked index, along with the
            // channel code and wiki id from the arguments.
            info.eventAttrList = eventAttrList;
            info.wikiId = getArguments().getString("wikiID");
            Intent intent = new Intent(getActivity(), PlayerActivityEPG.class);
            intent.putExtra("VIDEO_INFO", info);
            intent.putExtra("FROM_POHNE", true);

            getActivity().startActivity(intent);
        }

    }
}
