/*
 * Shows one actor's page, with a title, a cover, a description and a grid of related items.
 * onCreateView reads the actor id and name from the arguments and sizes the cover and the scroll
 * view. onActivityCreated then submits two background loads: one fills the title, description and
 * cover, the other fills the grid. The order matters, because the load callbacks write into views
 * and fields set up earlier. Tapping a grid cell swaps the parent fragment's child container to a
 * video details page, and onPause interrupts both loads.
 */
package com.telritec.epg.pad.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.ActorInfo;
import com.telritec.epg.data.getactorbyid.GetActorById;
import com.telritec.epg.pad.activity.fragment.adapter.ItemListAdapter;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.pad.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：演职员信息页面
 */
public class ActorsDetailsFragment extends BaseFragment {

    private ItemListAdapter mActorAdapter;
    private GridView mGridView;
    private TextView mActor_Title, mActor_des;
    private ImageView mActor_img;
    private ActorInfo mActorInfo;
    /**
     * Holds a copy of the grid's current list, so a tapped position can be mapped back to its
     * item.
     */
    private List<SrvData> mSrvDatas = new ArrayList<SrvData>();
    /**
     * Set once in onActivityCreated; the load callbacks do nothing while it is null.
     */
    private Activity mActivity;

    /**
     * 接受之前界面传来的数据，获取actor_id和actor_name， 在onActivityCreated中设置请求数据
     */
    public final static String TRANSLATE_ID = "translate_actor_id",
            TRANSLATE_NAME = "translate_actor_name";
    private String actor_id, actor_name;
    /**
     * Both helpers are created in requestData and interrupted in onPause.
     */
    private AbsLoadDataHelp loadDataHelpUp, loadDataHelpDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epg_actor_layout, container, false);
        mActor_Title  = (TextView) v.findViewById(R.id.textViewTitle);

        v.findViewById(R.id.iv_title_logo).setVisibility(View.GONE);
        v.findViewById(R.id.iv_title_back).setVisibility(View.VISIBLE);
        v.findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing on the back stack, the back arrow closes the whole activity;
                // otherwise onBackPress handles it.
                if(getFragmentManager().getBackStackEntryCount() == 0){
                    mActivity.finish();
                }else {
                    onBackPress();
                }
            }
        });

        actor_id = getArguments().getString(TRANSLATE_ID);
        actor_name = getArguments().getString(TRANSLATE_NAME);

        // The name from the arguments shows as the title until the detail load replaces it.
        mActor_Title.setText(actor_name);
        /**
         * 屏蔽点击事件穿透，使其只能点击当前界面
         */
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null == mActivity) {
            mActivity = getActivity();
        }
        // Runs after onCreateView, so actor_id and every view the callbacks touch are already set.
        requestData(actor_id);
    }

    @Override
    public void onPause() {
        super.onPause();
        loadDataHelpUp.notifyInterrupt();
        loadDataHelpDown.notifyInterrupt();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void requestData(String aId) {

        EPGProvider.getInstance().EPGActorDetailLoad.setUpdate(true);
        loadDataHelpUp = new AbsLoadDataHelp() {

            @Override
            public void loadDataCompleted(Object o) {
                // A null result or a missing activity is ignored; a non-zero error code shows its
                // info text in a toast instead of the data.
                if (null != mActivity && null != o) {
                    UISrvData uiSrvData = (UISrvData) o;
                    if (uiSrvData.error.getCode() != 0) {
                        LargeToast.makeText(mActivity, uiSrvData.error.getInfo(), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        mActorInfo = ((GetActorById) uiSrvData.object).getActorInfo();
                        if (null != mActorInfo) {
                            mActor_Title.setText(mActorInfo.getTitle());
                            Log.d("ActorsDetails", "content:" + mActorInfo.getContent());
                            mActor_des.setText(mActorInfo.getContent());
                            Glide.with(mActivity).load(mActorInfo.getCover()).into(mActor_img);
                        }
                    }
                }
            }

            @Override
            public Object loadData() {

                Map<String, Object> params = new HashMap<String, Object>();
                // The detail request sends only the id, under the key "id"; the related list below
                // sends both id and name.
                params.put("id", actor_id);
                return EPGProvider.getInstance().EPGActorDetailLoad.get(params);

            }
        };
        AvitApplication.singleSubmit(loadDataHelpUp);

        /**
         * 请求演职员相关电视剧列表返回的信息，加载到gridview的adapter中
         */
        EPGProvider.getInstance().EPGLookBackActorWikilLoad.setUpdate(true);
        loadDataHelpDown = new AbsLoadDataHelp() {

            @Override
            public void loadDataCompleted(Object o) {
                if (null != mActivity && null != o) {
                    UISrvData uiSrvData = (UISrvData) o;
                    if (uiSrvData.error.getCode() != 0) {
                        LargeToast.makeText(mActivity, uiSrvData.error.getInfo(), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (null != uiSrvData.mList) {
                            // Clear and addAll keep this copy in the same order as the adapter
                            // list. A null list leaves both the copy and the adapter unchanged.
                            mSrvDatas.clear();
                            mSrvDatas.addAll(uiSrvData.mList);
                            mActorAdapter.setList(uiSrvData.mList);
                        }

                    }
                }
            }

            @Override
            public Object loadData() {

                Map<String, Object> param = new HashMap<String, Object>();
                param.put("actorId", actor_id);
                param.put("actorName", actor_name);
                return EPGProvider.getInstance().EPGLookBackActorWikilLoad.get(param);

            }
        };
        AvitApplication.singleSubmit(loadDataHelpDown);


    }

    private void initView(View v) {

        mActor_img = (ImageView) v.findViewById(R.id.epg_actor_img);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mActor_img
                .getLayoutParams();

        // The width is twice the app's normal image width minus 30 dp in pixels. For example, a
        // normal width of 200 at density 1.5 gives 400 - 45 = 355, so params.width = (int) 319.5 =
        // 319 and params.height = (int) 574.2 = 574.
        float width = AvitApplication.getNormalImageWidth() * 2 - 30 * getResources().getDisplayMetrics().density;
        params.width = (int) (width * 0.9);
        params.height = (int) (params.width * 1.8);
        mActor_img.setLayoutParams(params);
        mActor_des = (TextView) v.findViewById(R.id.epg_actor_des);

        mGridView = (GridView) v.findViewById(R.id.actor_detail_gridview);
        mActorAdapter = new ItemListAdapter(this);
        mGridView.setAdapter(mActorAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mSrvDatas, which matches the adapter order. The item is
                // converted to ItemData to read the id passed on.
                switch2VideoDetails(mSrvDatas.get(position).translate(ItemData.class).getId());
            }
        });


        /**
         * 动态设置scrollview的topMargin值 如果不设置的话 会挡住图片或有间隙
         */

        int topmargin = params.height;
        ScrollView sv = (ScrollView) v.findViewById(R.id.sv);
        RelativeLayout.LayoutParams sv_params = (RelativeLayout.LayoutParams) sv
                .getLayoutParams();
        // The margin adds the cover height divided by 1.1 to the margin set in the layout. With
        // the 574 px height above, that adds (int) 521.8 = 521 px.
        sv_params.topMargin = sv_params.topMargin + (int) (topmargin / 1.1F);
        sv.setLayoutParams(sv_params);

    }

    /**
     * 解析点击视频详情的事件，开启视频详情页面
     */

    private void switch2VideoDetails(String item) {
        // The id travels under the "DATA_TRANSLATE" key.
        Fragment videoFragment = new VideoDetailsFragment();

        Bundle bdl = new Bundle();
        bdl.putString("DATA_TRANSLATE", item);
        videoFragment.setArguments(bdl);
        // The transaction goes through the parent fragment's child manager, so this fragment must
        // sit inside another fragment that has an R.id.child container.
        FragmentTransaction ft = getParentFragment().getChildFragmentManager()
                .beginTransaction();
        ft.replace(R.id.child, videoFragment);
        // The back stack entry is named by this fragment's toString, so back navigation returns to
        // this page.
        ft.addToBackStack(toString());
        // commitAllowingStateLoss lets the switch happen even after state has been saved, but then
        // the switch is not kept if that saved state is restored.
        ft.commitAllowingStateLoss();
    }

}
