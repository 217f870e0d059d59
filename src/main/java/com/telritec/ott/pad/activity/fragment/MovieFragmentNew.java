/*
 * Shows a paged grid of movies for the column whose id arrives in the fragment arguments, with
 * three sort tabs and an optional row of sub-column buttons. onActivityCreated wires the views and
 * builds the image fetcher, then starts two background loads: the first movie page through
 * currProvider and the sub-column list through mProvider. Every movie load goes through
 * getDataMovieList, which disables the sort tabs until its completion callback re-enables them.
 * mType, nextPage and currProvider are shared state that the tab, footer and sub-column listeners
 * set before calling it. Tapping a grid cell stacks a detail fragment on top.
 */
package com.telritec.ott.pad.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.bitmapfun.ui.RecyclingGridView;
import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.PullToRefreshView;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.movie.MovieProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.movie.DetailFragment;
import com.telritec.ott.pad.movie.adapter.MovieAdapter;

import java.util.List;

/**
 *  电影模块
 */
public class MovieFragmentNew extends BaseFragment {

    /**
     * Argument key for the column id handed to MovieProvider.getInstance.
     */
    public final static String NODE_ID = "NODE_ID";
    /**
     * Argument key for a string resource id, read with getInt and passed to setText(int) as the
     * title.
     */
    public final static String TITLE_ID = "TITLE_ID";

    private Activity mActivity;
    private RecyclingGridView mGridView;
    private MovieAdapter mAdapter;
    private List<DataMovieInfo> mMovieList;
    private PullToRefreshView refresh_view;
    /**
     * While false, a load may reuse the provider's current data instead of fetching. The footer
     * pull sets it true so getList runs, and each tab change resets it to false.
     */
    private boolean nextPage = false;

    private ImageFetcher fetcher;
    /**
     * Provider for the argument column; it also owns the sub-column list and is restored when the
     * "all" sub-column button (id 0) is checked.
     */
    private MovieProvider mProvider;
    /**
     * Provider that every movie load reads; the sub-column group switches it.
     */
    private MovieProvider currProvider;

    private RadioGroup mRadioGroup;
    private RadioGroup mSelectGroup;
    private CheckBox mMoreCheckBox;
    private FragmentManager fm;
    /**
     * Stays null until the sub-column load succeeds; the checkbox only shows the sub-column row
     * when this list is non-empty.
     */
    private List<NodeInfo> listNodeInfo = null;

    /**
     * 上拉加载下一页电影列表
     */
    private PullToRefreshView.OnFooterRefreshListener refreshLister = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // Forces getDataMovieList past the cached-data branch so the provider fetches via
            // getList.
            nextPage = true;
            if (mType == 1) {
                getDataMovieList(currProvider.newMovieListLoad, null);
            } else if(mType  == 2){
                getDataMovieList(currProvider.hotMovieListLoad, null);
            } else if(mType == 3){
                getDataMovieList(currProvider.popMovieListLoad, null);
            }
        }
    };

    /**
     * Selects which list of currProvider is loaded: 1 new, 2 hot, 3 popular, matching the three
     * tab cases; any other value loads nothing.
     */
    private int mType = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 子类需要自己实现，重写这个，不需要在onCreateView作处理
        if (mActivity == null) {
            mActivity = getActivity();
        }

        fm = getFragmentManager();

        if(fetcher == null) {
            // Disk and memory cache for poster thumbnails; the memory part is capped at 30% of
            // available memory.
            final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mActivity, ".thumbs");
            cacheParams.setMemCacheSizePercent(0.3f); // 设置缓存为30%的可用内存
            // 在创建图片抓取器的时候，将最大size传递进去
            fetcher = new ImageFetcher(mActivity, AvitApplication.getNormalImageWidth(), AvitApplication.getNormalImageHeight());// 正常json获取标准宽高
            fetcher.addImageCache(fm, cacheParams);
            fetcher.setLoadingImage(R.drawable.haibao_logo_nan);
            fetcher.setImageFadeIn(true);
        }

        // The initial load below reads currProvider, so the arguments must carry NODE_ID before
        // this method runs.
        if(getArguments() != null){
            String nodeId = getArguments().getString(NODE_ID); // 栏目ID
            mProvider = MovieProvider.getInstance(nodeId);
            currProvider  = mProvider;
        }

        mSelectGroup = (RadioGroup) mActivity.findViewById(R.id.selectLayout);
        mRadioGroup = (RadioGroup) mActivity.findViewById(R.id.radioGroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab records its type and clears nextPage, so switching back to a tab can
                // show that list's already-loaded data.
                switch (checkedId) {
                    case R.id.radioNew:
                        mType = 1;
                        nextPage = false;
                        getDataMovieList(currProvider.newMovieListLoad, null);
                        break;
                    case R.id.radioHot:
                        mType = 2;
                        nextPage = false;
                        getDataMovieList(currProvider.hotMovieListLoad, null);
                        break;
                    case R.id.radioPop:
                        mType = 3;
                        nextPage = false;
                        getDataMovieList(currProvider.popMovieListLoad, null);
                        break;
                }
            }
        });

        mMoreCheckBox = (CheckBox) mActivity.findViewById(R.id.checkBox);
        mMoreCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The row appears only when the box is checked and sub-columns have loaded; in
                // every other case it is hidden.
                if (isChecked && listNodeInfo != null && listNodeInfo.size() > 0) {
                    mSelectGroup.setVisibility(View.VISIBLE);
                } else {
                    mSelectGroup.setVisibility(View.GONE);
                }
            }
        });

        mGridView = (RecyclingGridView) mActivity.findViewById(R.id.gridView);
        if(mAdapter == null) {
            mAdapter = new MovieAdapter();
        }

        mAdapter.setImageFetcher(fetcher);
        mGridView.setImageFetcher(fetcher);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mMovieList, the list most recently handed to the adapter, so
                // the clicked cell and the detail data match.
                Switch2Detail(mMovieList.get(position));
            }
        });

        refresh_view = (PullToRefreshView) mActivity.findViewById(R.id.refreshView);
        refresh_view.setOnFooterRefreshListener(refreshLister);

        // First page of the "new" list, matching mType's starting value of 1.
        getDataMovieList(currProvider.newMovieListLoad, null); // 初始数据加载

        // 获取二级栏目数据，并显示二级栏目
        new AbsLoadDataHelp() {
            @Override
            public Object loadData() {
                Object result;
                try {
                    // Sub-columns always come from the argument column's provider, never from
                    // currProvider.
                    result = mProvider.nodeInfosPrdLoad.getList();
                } catch (ProviderException e) {
                    e.printStackTrace();
                    // A ProviderException becomes its exception object, which loadDataCompleted
                    // treats like null as an error and builds no row.
                    result = e.getExceptionObject();
                }
                return result;
            }

            @Override
            public void loadDataCompleted(Object obj) {
                if (obj == null || obj instanceof MessageCode) {
                    // error
                } else {
                    listNodeInfo = (List<NodeInfo>) obj;
                    getNodeInfoLayout(listNodeInfo);
                    // Covers the case where the box was checked before the data arrived.
                    if (mSelectGroup != null && mMoreCheckBox.isChecked() && listNodeInfo.size() > 0) {
                        mSelectGroup.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.start();
    }

    public MovieFragmentNew() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.removeAllViews();
        // The layout is inflated detached; attaching is left to the fragment manager.
        View v = inflater.inflate(R.layout.movie_layout_new, container, false);
        TextView txv = (TextView) v.findViewById(R.id.textViewTitle);
        txv.setText(getArguments().getInt(TITLE_ID));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets image tasks run again after onPause told them to exit early.
        fetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause, image work is unpaused but told to exit early, and pending cache writes are
        // flushed.
        fetcher.setPauseWork(false);
        fetcher.setExitTasksEarly(true);
        fetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(fetcher != null) {
            fetcher.closeCache();
            fetcher = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loadDataCompleted checks refresh_view for null, so a load that finishes after the view
        // is destroyed changes nothing.
        mSelectGroup = null;
        refresh_view = null;
        mGridView = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Loads one movie list in the background. The source is the provider's current data when not
     * paging and data exists, else getList with selectInfo when given, else plain getList. Every
     * caller shown passes null for selectInfo.
     */
    private void getDataMovieList(final AbsDataListProvider<DataMovieInfo> load, final MovieProvider.SelectMovieInfo selectInfo) {
        mRadioGroup.setEnabled(false);
        // Each tab is disabled so no second load can start until this one completes.
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            mRadioGroup.getChildAt(i).setEnabled(false);
        }
        new AbsLoadDataHelp() {
            @Override
            public Object loadData() {
                Object result;
                try {
                    // For example, after returning from the detail page with nextPage false, the
                    // list already held is shown without a fetch.
                    if (!nextPage && load.getCurrentData() != null) { // 从返回的栏目重新加载数据的时候
                        result = load.getCurrentData();
                    } else if (selectInfo != null) {
                        result = load.getList(selectInfo);
                    } else {
                        result = load.getList();
                    }
                } catch (ProviderException e) {
                    e.printStackTrace();
                    result = e.getExceptionObject();
                }
                return result;
            }

            @Override
            public void loadDataCompleted(Object obj) {
                // If the view is gone, nothing runs here, including re-enabling the tabs.
                if (mAdapter != null && refresh_view != null) {
                    refresh_view.onFooterRefreshComplete();

                    if (obj == null || obj instanceof MessageCode) {
                        // error
                    } else {
                        // The result replaces mMovieList as a whole; the provider decides whether
                        // it contains earlier pages too.
                        mMovieList = (List<DataMovieInfo>) obj;
                        mAdapter.setList(mMovieList);
                    }

                    // Tabs are re-enabled after both successful and failed loads.
                    mRadioGroup.setEnabled(true);
                    for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                        mRadioGroup.getChildAt(i).setEnabled(true);
                    }
                }
            }
        }.start();
    }

    /**
     * Reloads the list for the current mType from currProvider; used when a sub-column is picked,
     * and nextPage keeps whatever value it already had.
     */
    private void getDataMovieList() {
        if (mType == 1) {
            getDataMovieList(currProvider.newMovieListLoad, null);
        } else if(mType  == 2){
            getDataMovieList(currProvider.hotMovieListLoad, null);
        } else if(mType == 3){
            getDataMovieList(currProvider.popMovieListLoad, null);
        }
    }

    /** 获取二级导航 */
    private void getNodeInfoLayout(List<NodeInfo> list) {
        // Rebuilds the sub-column row from scratch: an "all" button with id 0, then one button per
        // NodeInfo using its id.
        if (mSelectGroup != null) {
            mSelectGroup.removeAllViews();

            if (list != null && list.size() > 0) {
                RadioButton allBtn = (RadioButton) mActivity.getLayoutInflater().inflate(
                        R.layout.select_radio_item, null);
                allBtn.setText(getResources().getString(R.string.move_list_all));
                allBtn.setId(0);
                // The listener is attached only after all buttons are added, so this initial check
                // does not trigger a load.
                allBtn.setChecked(true);
                mSelectGroup.addView(allBtn);

                for (NodeInfo info : list) {
                    RadioButton radioButton = (RadioButton) mActivity.getLayoutInflater().inflate(
                            R.layout.select_radio_item, null);
                    radioButton.setText(info.getName());
                    radioButton.setId(info.getId());
                    mSelectGroup.addView(radioButton);
                }

                mSelectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId != 0) {
                            // A non-zero id is a sub-column id, turned into a string to look up
                            // that column's provider.
                            currProvider = MovieProvider.getInstance(String.valueOf(checkedId));
                        } else {
                            currProvider = mProvider;
                        }
                        getDataMovieList();
                    }
                });
            }
        }
    }

    /** 跳转至详情页面 */
    private void Switch2Detail(DataMovieInfo movieInfo) {
        // The detail fragment is added, not replaced, with a back-stack entry, so Back returns to
        // this grid. Any exception during the transaction is printed and the tap does nothing.
        try {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new DetailFragment();
            Bundle bdl = new Bundle();
            // The detail fragment reads the movie under this key.
            bdl.putSerializable("DATA_TRANSLATE", movieInfo);
            fragment.setArguments(bdl);
            ft.add(R.id.content, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
