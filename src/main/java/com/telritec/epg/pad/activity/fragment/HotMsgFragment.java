/*
 * Shows a two-pane hot-news screen, with categories on the left and the entries of the chosen
 * category on the right. requestData loads the categories with an AbsLoadDataHelp and puts a
 * made-up "all" category at index 0. handleAllData then merges every category's entries into
 * allNodeinfos, dropping any entry with no brief title. Choosing a category sets currentPosition
 * and refills NewsListAdapter from either the merged list or that category's own list. Choosing an
 * entry needs a login; its type then picks the player (1), a teleplay detail fragment (2) or a
 * news detail fragment in the child container. onPause and onResume set isPasue, so a result that
 * comes back while the screen is paused is dropped.
 */
package com.telritec.epg.pad.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.BeanCopyProperties;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.hotmsg.HotMsgProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.dialog.LoginDialogIOS;
import com.telritec.ott.player.PlayerActivityIOS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotMsgFragment extends BaseFragment {
    /**
     * Set in onActivityCreated; the load callback returns early while it is still null.
     */
    private Activity mActivity;
    private ListView listType;
    private ListView listItem;
    private NewsListAdapter itemNewsAdapter;
    /**
     * Read by the loader's callbacks as well as by lifecycle methods; volatile makes each write
     * visible to other threads at once.
     */
    private volatile boolean isPasue;
    /**
     * Index into nodeInfos of the chosen category; 0 is the made-up "all" entry, whose rows come
     * from allNodeinfos.
     */
    private int currentPosition = 0;
    /**
     * Entries of every category merged together, without untitled ones; this is what position 0
     * shows.
     */
    private List<NodeInfo> allNodeinfos = new ArrayList<NodeInfo>();
    /**
     * Rows of the left list: the made-up "all" node, then the categories in the order the provider
     * returned them.
     */
    private List<NodeInfo> nodeInfos = new ArrayList<>();
    /**
     * Builds each category row as a plain TextView in code; its text is the node's name.
     */
    private BaseAdapter listTypeAdapter = new BaseAdapter() {
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new TextView(mActivity);
            }
            // Rows are reused, so both branches must set the background and text color; otherwise
            // a reused row would keep the old highlight.
            if (currentPosition != position) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                ((TextView) convertView).setTextColor(getResources()
                        .getColorStateList(R.drawable.text_select));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#9a4f5d73"));
                ((TextView) convertView).setTextColor(Color.parseColor("#3bc5ff"));
            }
            // These padding values are pixels, not dp.
            convertView.setPadding(1, 15, 1, 15);
            ((TextView) convertView).setGravity(Gravity.CENTER);
            ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ((TextView) convertView).setText(nodeInfos.get(position).getName());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return nodeInfos.get(position);
        }

        @Override
        public int getCount() {
            return nodeInfos != null ? nodeInfos.size() : 0;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epg_msg_list, container, false);
        TextView txv = (TextView) v.findViewById(R.id.textViewTitle);
        // The fragment needs arguments that hold a "tag" string, which becomes the title.
        txv.setText(getArguments().getString("tag"));
        v.findViewById(R.id.iv_title_back).setVisibility(View.GONE);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        listType = (ListView) v.findViewById(R.id.listType);
        listType.setAdapter(listTypeAdapter);
        listType.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // currentPosition is updated before the refresh so that the redraw moves the
                // highlight to the clicked row.
                currentPosition = position;
                initMsgList(position);
                listTypeAdapter.notifyDataSetChanged();
            }
        });

        // 新闻数据处理
        itemNewsAdapter = new NewsListAdapter(getActivity());
        listItem = (ListView) v.findViewById(R.id.listItem);
        listItem.setAdapter(itemNewsAdapter);
        listItem.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a login, only the login dialog is shown and the click goes no further.
                if (!UserOperateProvider.getInstance().isLogin()) {
                    swithToLogin();
                } else {
                    NodeInfo node = null;
                    // The row index is reduced modulo the list size; for example, with 4 entries
                    // counted, row 6 maps to entry 2.
                    if ((currentPosition == 0) && (allNodeinfos.size() > 0)) {
                        node = allNodeinfos.get(position % allNodeinfos.size());
                    } else if(nodeInfos.get(currentPosition).getEntryCount() > 0){
                        node = nodeInfos.get(currentPosition).getListOfEntry().get(position % nodeInfos.get(currentPosition).getEntryCount());
                    }
                    if(node != null){
                        // Type 1 plays directly, type 2 opens the teleplay detail, and any other
                        // type opens the news detail; the first two need the node converted to
                        // DataMovieInfo first.
                        if (node.getType() == 1) {
                            DataMovieInfo info = BeanCopyProperties.copy(DataMovieInfo.class, node);
                            switchToPlayer(position, info);
                        } else if (node.getType() == 2) {
                            DataMovieInfo info = BeanCopyProperties.copy(DataMovieInfo.class, node);
                            Switch2TelePlayDetail(info);
                        } else {
                            Switch2NewsDetail(node);
                        }
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity is captured only once, so a value already set is kept.
        if (null == mActivity) {
            mActivity =getActivity();
        }
        // Cleared before requestData, because loadData returns null at once while the flag is set.
        isPasue = false;
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a real pause, and only if the categories never arrived.
        if (isPasue) {
            isPasue = false;
            // a result dropped while paused is loaded again
            if (nodeInfos.isEmpty()) {
                requestData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From now on, load callbacks discard their results until onResume clears the flag.
        isPasue = true;
    }

    // 获取列表接口
    private void requestData() {
        HotMsgProvider.getInstance().nodeInfosPrdLoad.setUpdate(true);
        (new AbsLoadDataHelp() {

            @Override
            public void loadDataCompleted(Object obj) {
                // A result that arrives with no activity, or while paused, is dropped, and the
                // lists stay as they were.
                if (null==mActivity||isPasue){
                    return;
                }

                if (obj == null) {
                    LargeToast.makeText(mActivity, R.string.network_err,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // A MessageCode is the error object taken from a ProviderException; a non-200 code
                // shows its message, while 200 shows nothing and leaves the lists unchanged.
                if (obj instanceof MessageCode) {
                    MessageCode msg = (MessageCode) obj;
                    if (msg.getResponseCode().intValue() != 200) {
                        LargeToast.makeText(mActivity, msg.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                @SuppressWarnings("unchecked")
                List<NodeInfo> nodeList = (List<NodeInfo>) obj;
                // An empty result also keeps the earlier categories and entries.
                if (null == nodeList || nodeList.size() <= 0) {
                    return;
                }
                // Rebuilt from scratch with the "all" node first, so provider item i sits at row i
                // + 1.
                nodeInfos.clear();
                NodeInfo mInfo = new NodeInfo();
                mInfo.setName(getString(R.string.move_list_all));
                nodeInfos.add(mInfo);
                nodeInfos.addAll(nodeList);
                listTypeAdapter.notifyDataSetChanged();
                // Must run after nodeInfos is refilled, because it merges entries from that list.
                handleAllData();
            }

            @Override
            public Object loadData() {
                // Skips the fetch while paused; the null then reaches loadDataCompleted, which
                // returns early because isPasue is set.
                if (isPasue) return null;
                try {
                    return HotMsgProvider
                            .getInstance().nodeInfosPrdLoad.getList(-1);
                } catch (ProviderException e) {
                    e.printStackTrace();
                    // Returning the exception's object lets loadDataCompleted show it as a
                    // MessageCode.
                    return e.getExceptionObject();
                }
            }
        }).start();
    }

    protected void initMsgList(int position) {
        // If the merged list is empty, the adapter keeps showing whatever list it had before.
        if (position == 0) {
            if (allNodeinfos.size() > 0) {
                itemNewsAdapter.setList(allNodeinfos);
            }

        } else {
            handleItemData(position);
        }

    }

    /**
     * 处理热门推荐数据
     */
    private void handleAllData() {
        // Cleared before merging, so repeated loads do not duplicate entries.
        allNodeinfos.clear();
        for (NodeInfo mInfo : nodeInfos) {
            if (mInfo.getEntryCount() > 0) {
                allNodeinfos.addAll(mInfo.getListOfEntry());
            }
        }
        // Removal goes through the iterator so that changing the list during the loop does not
        // throw ConcurrentModificationException.
        Iterator<NodeInfo> ite = allNodeinfos.iterator();
        while (ite.hasNext()) {
            NodeInfo mInfo = ite.next();
            if (null == mInfo || TextUtils.isEmpty(mInfo.getTitleBrief())) {
                ite.remove();
            }
        }
        // If nothing is left, the adapter is not refreshed with an empty list.
        if (allNodeinfos.size() > 0) {
            itemNewsAdapter.setList(allNodeinfos);
        }
    }

    /**
     * 处理单独某项数据，去掉没有标题的条目
     */
    private void handleItemData(int position) {
        // Removes untitled entries from the category's own list, so the change persists in
        // nodeInfos. A category without entries may have no list.
        if (nodeInfos.get(position).getListOfEntry() != null) {
            Iterator<NodeInfo> ite = nodeInfos.get(position).getListOfEntry().iterator();
            while (ite.hasNext()) {
                NodeInfo mInfo = ite.next();
                if (null == mInfo || TextUtils.isEmpty(mInfo.getTitleBrief())) {
                    ite.remove();
                }
            }
        }
        // A missing or empty list is set as null, which makes the adapter show zero rows.
        if (nodeInfos.get(position).getListOfEntry() != null && nodeInfos.get(position).getListOfEntry().size() > 0) {
            itemNewsAdapter.setList(nodeInfos.get(position).getListOfEntry());
        } else {
            itemNewsAdapter.setList(null);
        }
    }

    /**
     * Lists entries by their brief titles. It keeps the caller's list by reference, so clearing
     * and refilling allNodeinfos changes what it shows.
     */
    public class NewsListAdapter extends BaseAdapter {
        private List<NodeInfo> mListData;
        private LayoutInflater mInflater;

        public NewsListAdapter(Context mContext) {
            mInflater = LayoutInflater.from(mContext);
        }

        public void setList(List<NodeInfo> mNodeInfosList) {
            // The list is assigned whenever the reference differs; passing the same list again
            // still refreshes, which covers changes made in place.
            if (mListData == null || mListData != mNodeInfosList) {
                mListData = mNodeInfosList;
            }
            // Any exception from the refresh is printed and not rethrown.
            try {
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return mListData == null ? 0 : mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData == null ? 0 : mListData
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates the item layout once and caches its title view in the tag; a
            // reused row reads the view back from the tag.
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.epg_news_layout_item,
                        null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.news_title);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The fragment has already filtered out entries with empty brief titles, so every row
            // has text.
            holder.title.setText(mListData.get(position).getTitleBrief());

            return convertView;
        }

        class ViewHolder {
            public TextView title;
        }
    }


    /**
     * The dialog's cancel listener does nothing, so a cancelled login leaves the list as it was.
     */
    protected void swithToLogin(){
        LoginDialogIOS login = new LoginDialogIOS(getActivity(),true,new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        login.show();
    }
    /**
     * 当影片分类的影片，此时调转播放
     */
    private void switchToPlayer(int index, DataMovieInfo mDataMovieInfo) {
        // Passes the clicked row index and the converted movie to PlayerActivityIOS under the
        // "VIDEO_INFO" key, with the "FROM_POHNE" flag set to true.
        PlayerActivityIOS.VideoInfo info = new PlayerActivityIOS.VideoInfo();
        info.index = index;
        info.movieInfo = mDataMovieInfo;
        Intent intent = new Intent(mActivity, PlayerActivityIOS.class);
        intent.putExtra("VIDEO_INFO", info);
        intent.putExtra("FROM_POHNE", true);
        mActivity.startActivity(intent);
    }

    /**
     * Replaces the content of the child container and adds the change to the back stack, so
     * popping the stack brings the list back.
     */
    private void Switch2NewsDetail(NodeInfo mNodeInfo) {
        Fragment fragment = new HotMsgDetailFragment();
        Bundle bdl = new Bundle();
        bdl.putSerializable("news_detail", mNodeInfo);
        fragment.setArguments(bdl);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.child, fragment);
        ft.addToBackStack(HotMsgFragment.class.getSimpleName());
        ft.commit();
    }

    /**
     * 影片列表详情
     */
    protected void Switch2TelePlayDetail(DataMovieInfo mNodeInfo) {
        // Same flow as the news detail, under the key "teleplay_detail".
        Fragment fragment = new HotMsgTelePlayDetailsFragment();
        Bundle bdl = new Bundle();
        bdl.putSerializable("teleplay_detail", mNodeInfo);
        fragment.setArguments(bdl);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.child, fragment);
        ft.addToBackStack(getClass().getSimpleName());
        // Unlike commit, commitAllowingStateLoss does not throw when it runs after the state has
        // been saved; the change may then be lost on restore.
        ft.commitAllowingStateLoss();

    }

}
