/*
 * Shows a fixed set of guide images from assets as pager pages and, from the last page, marks the
 * guide as seen and opens the main screen. Each page is inflated from one layout: the first page
 * gets a next button, middle pages get back and forward buttons, and the last page gets a back
 * button, a finish button and a left-swipe listener. Page turns go through the hosting
 * GuideActivity's vp pager, so the adapter must be built with that activity. Images are decoded
 * with one shared options object whose sample size is worked out once from the screen size.
 */
package com.telritec.ott.pad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telritec.epg.pad.activity.MainFrameActivity;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.pad.activity.MainFrameActivityNew;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class NewPageAdapter extends BasePageAdapter {
	// 引导页图片在assets中的路径
	public String[] assetFiles = {"guide/guide_1.jpg",
	        "guide/guide_2.jpg",
	        "guide/guide_3.jpg",
	        "guide/guide_4.jpg" };
	// 从资源文件获取LayoutInflater布局填充器
	private LayoutInflater inflater;
	/**
	 * Start and current touch positions for the swipe test on the last page, kept across the
	 * events that one listener receives.
	 */
	float mPosX, mPosY, mCurrentPosX, mCurrentPosY;
	private WeakReference<Activity> mContext;
	private Activity activity;
	/**
	 * Assumed image size in pixels, halved in place by calcSampleSize while it picks a sample
	 * size, so these hold the starting values only until the first decode.
	 */
	int orgWidth = 1280;
	int orgHeight = 960;
	/**
	 * Zero means the sample size has not been computed yet.
	 */
	int inSampleSize = 0;
	BitmapFactory.Options options = null;
	
	public NewPageAdapter(Activity ctx) {
		inflater = LayoutInflater.from(ctx);
		mContext = new WeakReference<Activity>(ctx);
		this.activity=ctx;
		// Preferences are written as soon as the adapter is built, so the guide counts as seen
		// even if the user leaves before the last page.
		setGuided();
	}
	
	@Override
	public int getCount() {
		// 返回显示图片的数量
		return assetFiles.length;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 销毁指定索引的view
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = inflater.inflate(R.layout.what_new, null);
		ImageView view = (ImageView) v.findViewById(R.id.imageView);
		view.setImageBitmap(getBitmap(position));
		// 将view添加到容器。
		container.addView(v, container.getChildCount());
		// The last page ends the guide, while other pages only move the pager.
		if (position == assetFiles.length - 1) {
			view.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					// ACTION_DOWN has no break and falls into the ACTION_MOVE case, where the
					// current position equals the start, so the difference is zero and a press
					// alone never finishes the guide.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mPosX = event.getX();
						mPosY = event.getY();
					case MotionEvent.ACTION_MOVE:
						mCurrentPosX = event.getX();
						mCurrentPosY = event.getY();
						// A move to the left with under 10 pixels of vertical drift counts as a
						// swipe off the last page; e.g. start (500,300) and now (480,305) give -20
						// and 5, which finishes the guide.
						if (mCurrentPosX - mPosX < 0
						        && Math.abs(mCurrentPosY - mPosY) < 10) {
							setGuided();
							goHome();
						}
						break;
					
					default:
						break;
					}
					// Returning true keeps the following move events coming to this listener.
					return true;
				}
			});

			ImageView imageViewLeft = (ImageView)v.findViewById(R.id.imageButtonLeft);
			imageViewLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((GuideActivity)activity).vp.setCurrentItem(((GuideActivity)activity).vp.getCurrentItem()-1);
					
				}
			});
			ImageView imageViewRight = (ImageView)v.findViewById(R.id.imageButtonRight);
			imageViewRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setGuided();
					goHome();
					
				}
			});
		}else{
			 // Page 0 has only a next button, which jumps straight to page 1.
			 if(position==0) {
				 ImageView nextButton=(ImageView)v.findViewById(R.id.imageButtonNext);
				 nextButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((GuideActivity)activity).vp.setCurrentItem(1);

					}
				});
			}else{
				ImageView imageViewLeft = (ImageView)v.findViewById(R.id.imageButtonLeft);
				imageViewLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((GuideActivity)activity).vp.setCurrentItem(((GuideActivity)activity).vp.getCurrentItem()-1);
						
					}
				});
				ImageView imageViewRight = (ImageView)v.findViewById(R.id.imageButtonRight);
				imageViewRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((GuideActivity)activity).vp.setCurrentItem(((GuideActivity)activity).vp.getCurrentItem()+1);
						
					}
				});
			}
		}
		
		return v;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by their root view, which instantiateItem returns as the page key.
		return view == object;
	}

	/**
	 * Finishes the guide activity and opens the main frame; the EPG variant is chosen unless
	 * use_EPG_server is stored as false, since it defaults to true. Nothing happens if the
	 * activity has already been collected.
	 */
	private void goHome() {
		final Activity ctx = this.mContext.get();
		if (ctx != null) {
			ctx.finish();
			Intent intent;
			if (!OptPreferences.getInstance().getBoolean(
			        "use_EPG_server", true)) {
				intent = new Intent(ctx, MainFrameActivityNew.class);
			}
			else {
				intent = new Intent(ctx, MainFrameActivity.class);
			}
			ctx.startActivity(intent);
		}
	}
	
	private void setGuided() {
		OptPreferences opt = OptPreferences.getInstance();
		opt.setBoolean("CHB_SETTING_AUTO_LOGIN", true);
		opt.setBoolean("CHB_SETTING_AUTO_NEXT", true);
		opt.setBoolean("first_time_open_app", false);
	}
		
	private Bitmap getBitmap(int index) {
		Bitmap bitmap = null;
		// Options are created once and reused for every page, so all images share one sample size.
		if (options==null) {
		  options = new BitmapFactory.Options();
		  options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		  options.inSampleSize = calcSampleSize();
		}

		InputStream is = null;
		try {
			is = mContext.get().getAssets().open(assetFiles[index]);
			if(is != null){
				bitmap = BitmapFactory.decodeStream(is,null, options);
			
			}
	      
		} catch (IOException e) {
		   e.printStackTrace();
		} finally {
		   if (is != null)
	           try { is.close(); } catch (IOException ignored) {}
		}
		
		return bitmap;
	}

	// 按屏幕尺寸计算图片的采样率
	private int calcSampleSize() {
		// Doubles the sample size and halves the assumed image size until it fits the screen
		// width, then the height. For an 800x600 screen, 1280 > 800 gives 2 with 640x480, which
		// fits both, so 2 is used.
		if (inSampleSize == 0) {
			inSampleSize = 1;

			DisplayMetrics dm = new DisplayMetrics();
			mContext.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
			while (orgWidth > dm.widthPixels) {
				inSampleSize *= 2;
				orgWidth >>= 1;
				orgHeight >>= 1;
			}
			while (orgHeight > dm.heightPixels) {
				inSampleSize *= 2;
				orgWidth >>= 1;
				orgHeight >>= 1;
			}
		}
		return inSampleSize;
	}

}
