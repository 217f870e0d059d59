/*
 * Shows a two-row list of male and female avatars and applies the one the user taps. A tap stores
 * the drawable resource id in preferences and posts it to the user center fragment's handler so
 * its view can update right away. The same id is sent to the user service as the logo URL on a
 * separate thread. The dialog closes at once, without waiting for the server call.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.telritec.ott.common.ui.AvitIOSInputDialog;
import com.telritec.ott.common.utils.DisplayUtil;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.user.UserInfo;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.fragment.UserCenterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadPictureChooseDialog extends AvitIOSInputDialog
{
  private Context mContext;
  /**
   * Rows backing the list; each map holds a drawable id under "picture" and a caption under
   * "text", the same keys passed as the adapter's from array.
   */
  private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

  public HeadPictureChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
  {
    super(context, cancelable, cancelListener);

    mContext = context;

    setContentView(R.layout.dialog_change_head_picture);

    setTitle(R.string.dialog_title_modify_head_picture);

    Map<String, Object> item = new HashMap<String, Object>();
    item.put("picture", R.drawable.account_image_men);
    item.put("text", mContext.getResources().getString(R.string.male));
    data.add(item);

    item = new HashMap<String, Object>();
    item.put("picture", R.drawable.account_image_women);
    item.put("text", mContext.getResources().getString(R.string.female));
    data.add(item);

    String[] from =
    { "picture", "text" };

    // Binds "picture" to the preview image and "text" to the caption by position in the two
    // arrays, so reordering one array swaps what each view shows.
    SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.dialog_change_head_picture_item,
                                              from, new int[]
                                              { R.id.iv_head_picture_mini_preview, R.id.tv_check_head_picture });
    ListView lv = (ListView)findViewById(R.id.lv_change_head_picture);
    lv.setAdapter(adapter);
    lv.setFocusableInTouchMode(true);
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
      {
        Map<String, Object> d = data.get(position);
        Message msg = new Message();
        msg.what = 4388;
        // The server receives the drawable resource id as decimal text for the logo value; the
        // same string also names the worker thread.
        final String id = "" + (Integer)d.get("picture");
        msg.obj = d.get("picture");
        // Saved locally before the server call, so the preference and the handler update take
        // effect even if ModifyUserInfo then fails; such failures are only printed.
        OptPreferences.getInstance().setInt("user_logo",
                                            (Integer)d.get("picture"));
        UserCenterFragment.mInnerHandler.sendMessage(msg);
        Thread thread = new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            UserInfo user = new UserInfo();
            user.setLogoUrl(id);
            try
            {
              UserOperateProvider.getInstance().ModifyUserInfo(user);
            }
            catch (ProviderException e)
            {
              e.printStackTrace();
            }

          }
        }, id);
        thread.start();

        cancel();
      }
    });
    setRightButtonListener(null);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);

    // Width is fixed at 450 dp converted to pixels and reapplied on every focus change; height
    // wraps the list.
    setSize(DisplayUtil.dip2px(mContext, 450), WindowManager.LayoutParams.WRAP_CONTENT);
  }
}
