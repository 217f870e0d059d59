/*
 * Shows a paged grid of video items for the tag and child tag in the fragment arguments, and opens
 * a detail page when an item is tapped. onActivityCreated resets the page counter and the list,
 * then requests page 1; pulling the footer requests current_page again. current_page grows only
 * when a request returns a list, so a failed page is requested again on the next pull. Each result
 * is appended to mList, and the whole list is handed to the adapter. isPause is set by onPause and
 * cleared by onResume and onActivityCreated; while it is set, both the request and the handling of
 * its result return early.
 */
package com.telritec.epg.pad.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.pad.activity.fragment.adapter.ItemListAdapter;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.ui.PullToRefreshView;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.pad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListViewPageFragment extends BaseFragment {

    private Activity mActivity;

    private PullToRefreshView refresh_view;

    private GridView mGridView;

    private ItemListAdapter mAdapter;

    /**
     * Every page loaded so far, in order. Grid positions index into it, so the click handler and
     * the adapter must see the same list.
     */
    private List<SrvData> mList = new ArrayList<SrvData>();

    /**
     * Next page to request, starting at 1.
     */
    private int current_page = 1;

    public static final String TRANSLATE_ID = "translate_actor_id";

    public static final String TRANSLATE_NAME = "translate_actor_name";

    /**
     * Read by the load callback as well as by the lifecycle methods, hence volatile.
     */
    private volatile boolean isPause;

    private FragmentManager fm;

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container ,
            Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.epg_gridview , container , false);

        mGridView = (GridView) contextView.findViewById(R.id.gridview);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView <?> parent , View view , int position ,
                    long id) {
                // Converts the tapped server item to ItemData so that its id can be passed to the
                // detail page.
                Switch2Detail(mList.get(position).translate(ItemData.class));

            }
        });
        refresh_view = (PullToRefreshView) contextView
                .findViewById(R.id.epg_gridview_refreshView);
        refresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Requests the page after the last one that succeeded; the footer spinner is
                // stopped in loadDataCompleted.
                loadData(current_page);
            }
        });
        return contextView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPause = false;
        if (mActivity == null) {
            mActivity = getActivity();
        }
        fm = getParentFragment().getFragmentManager();
        mAdapter = new ItemListAdapter(this);
        // The first ten grid positions show the hot badge.
        mAdapter.setHotLimit(10);
        mGridView.setAdapter(mAdapter);
        current_page=1;
        // Drops items from an earlier creation of the view, so page 1 is not appended to stale
        // data.
        mList.clear();
        Log.d("VideoListViewPage","current_page是："+current_page);
        // current_page is advanced only after a successful load
        loadData(current_page);

    }

    /**
     * Builds the request parameters, then submits a loader: its loadData performs the request, and
     * its loadDataCompleted merges the result into the grid.
     */
    private void loadData(final int page) {
        final Map<String , Object> map = new HashMap <String , Object>(3);
        map.put("page" , page);
        // Up to 500 items per page.
        map.put("pagesize" , 500);
        AvitApplication.singleSubmit(new AbsLoadDataHelp() {

            @Override
            public Object loadData() {
                Log.d("VideoListViewPager","开始获取数据");
                if (isPause) {
                    return null;
                }
               String tag = getArguments().getString("tag");
                map.put("tag" , tag);
                String child_tag = getArguments().getString("child_tag");
                
                // When the child tag is the "all" entry from the string resources, no child_tag
                // filter is sent, so every item under the tag is requested.
                if (!getString(R.string.move_list_all).equals(child_tag.trim())) {
                    map.put("child_tag" , child_tag);
                }
                return EPGProvider.getInstance().EPGListLoad.get(map);

            }

            @Override
            public void loadDataCompleted(Object obj) {
                // Stops the footer spinner before any early return, so the pull can be repeated.
                refresh_view.onFooterRefreshComplete();
                if (mActivity == null || isPause) {
                    return;
                }
                if (obj == null) {
                    LargeToast.makeText(mActivity , R.string.network_err ,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                UISrvData data = (UISrvData) obj;
                
                Log.d("VideoListViewPager",data.error.getCode()+"  "+data.error.getInfo());
                if (data.error.getCode() != 0) {
                    // A nonzero code after the first page is reported as everything already
                    // loaded; on page 1 the server's own message is shown.
                    if (current_page>1) {
                        LargeToast.makeText(mActivity ,getString(R.string.load_all_data) ,Toast.LENGTH_SHORT).show();
                    }else {
                        LargeToast.makeText(mActivity ,data.error.getInfo() ,Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                List <SrvData> requstList = data.mList;
                if (requstList != null) {
                    // Example: after pages 1 and 2 succeed, current_page is 3.
                    current_page++;
                    mList.addAll(requstList);
                    // Passes the whole accumulated list, which also clears the adapter's
                    // per-position cache.
                    mAdapter.setList(mList);
                }
            }
        });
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

    /**
     * Replaces the parent fragment's child container with a detail fragment that carries the item
     * id under "DATA_TRANSLATE". The back-stack entry is named after this class, and Back brings
     * the grid back.
     */
    private void Switch2Detail(ItemData srvData) {
        Fragment fragment = new VideoDetailsFragment();
        Bundle bdl = new Bundle();
        bdl.putString("DATA_TRANSLATE" , srvData.getId());
        fragment.setArguments(bdl);
        FragmentTransaction ft = getParentFragment().getChildFragmentManager()
                .beginTransaction();
        ft.replace(R.id.child , fragment);
        ft.addToBackStack(this.getClass().getSimpleName());
        ft.commit();
    }

}
