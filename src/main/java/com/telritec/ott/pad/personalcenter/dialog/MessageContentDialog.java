/*
 * Shows one message's title, sender and body in a detail dialog with a dimmed background, then
 * sizes its window to the screen on each focus change. The constructors that take text prefix the
 * sender with a localized label and indent the body by four spaces before initWidget copies them
 * into the views; the one-argument constructor leaves all three unset. Width is clamped to a range
 * that depends on orientation, and height is derived from the first height the decor view
 * reported.
 */
package com.telritec.ott.pad.personalcenter.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telritec.ott.common.ui.AvitIOSMessageDetailDialog;
import com.telritec.ott.pad.R;

public class MessageContentDialog extends AvitIOSMessageDetailDialog
{
  private TextView tv_title;
  private TextView tv_from;
  private TextView tv_content;
  private String title;
  private String from;
  private String msgContent;
  private int firstHight;

  public MessageContentDialog(Context context)
  {
    super(context);
    setContentView(R.layout.dialog_message_content);
    setTitle(R.string.dialog_title_message_content);
    initWidget();
  }

  public MessageContentDialog(Context context, String title, String from, String msgContent)
  {
    super(context);
    this.title = title;
    this.from = context.getString(R.string.news_from) + from;
    this.msgContent = "    " + msgContent;
    setContentView(R.layout.dialog_message_content);
    setTitle(R.string.dialog_title_message_content);
    setLeftButtonListener(null);
    initWidget();
  }
  
  public MessageContentDialog(Context context, String title, String from, String msgContent, int style)
  {
    super(context, style);
    this.title = title;
    this.from = context.getString(R.string.news_from) + from;
    this.msgContent = "    " + msgContent;
    setContentView(R.layout.dialog_message_content);
    setTitle(R.string.dialog_title_message_content);
    setLeftButtonListener(null);
    initWidget();
  }

  public void initWidget()
  {
    tv_title = (TextView)findViewById(R.id.dialog_message_title);
    tv_from = (TextView)findViewById(R.id.dialog_message_from);
    tv_content = (TextView)findViewById(R.id.dialog_message_content);

    tv_title.setText(title);
    tv_from.setText(from);
    tv_content.setText(msgContent);

    // Dialog背景置灰
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    // Sets the dim amount to 0.6 on the 0 to 1 scale; the flag added below turns the dimming on.
    lp.dimAmount = 0.6f;
    getWindow().setAttributes(lp);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);

    int width;
    int hight;
    double proportion = 0.85;
    DisplayMetrics dm = new DisplayMetrics();
    getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
    final View decorView = getWindow().getDecorView();
    width = decorView.getWidth();
    // the height first measured, as setLayout below changes the decor view's
    if (firstHight == 0)
    {
      firstHight = decorView.getHeight();
    }
    // Reusing the cached height keeps the size stable: a first height of 1000 gives 850 on every
    // focus change instead of 850 and then 722.
    hight = firstHight;
    // Landscape clamps width to 31.8% to 55% of the screen width. Example: on a 1920-pixel-wide
    // screen, a 1200-pixel decor view becomes 1056 and a 500-pixel one becomes 610.
    if (dm.widthPixels > dm.heightPixels)
    {
      final double maxWidth = 0.55;
      final double minWidth = 0.318;

      if (width > dm.widthPixels * maxWidth)
      {
        width = (int)(dm.widthPixels * maxWidth);
      }
      else if (width < dm.widthPixels * minWidth)
      {
        width = (int)(dm.widthPixels * minWidth);
      }
    }
    else
    {
      // Portrait allows a wider band of 61.2% to 90%; on a 1080-pixel-wide screen that is 660 to
      // 972 pixels.
      final double maxWidth = 0.9;
      final double minWidth = 0.612;

      if (width > dm.widthPixels * maxWidth)
      {
        width = (int)(dm.widthPixels * maxWidth);
      }
      else if (width < dm.widthPixels * minWidth)
      {
        width = (int)(dm.widthPixels * minWidth);
      }
    }
    // Height is 85% of the decor view's height as first measured.
    getWindow().setLayout(width, (int)(hight * proportion));
  }
}
