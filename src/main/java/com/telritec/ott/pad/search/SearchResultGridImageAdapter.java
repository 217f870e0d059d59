/*
 * Binds movie info objects to poster grid cells that show a poster, a title and either a hot badge
 * or the grade as a score. hotFlag picks between badge and score and can be changed after
 * construction with setHotFlag, while setMovieList hands new data to the base class setList. Any
 * exception while filling a cell is caught and printed, and the cell is still returned.
 */
package com.telritec.ott.pad.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.pad.R;

import java.util.List;

public class SearchResultGridImageAdapter extends AbsBaseAdapter<DataMovieInfo> {

	private boolean hotFlag = false ;
	
	public SearchResultGridImageAdapter(Context mContext, List<DataMovieInfo> mList , boolean hotflag) {
		super(mList);
		
		this.hotFlag = hotflag;
	}

	public SearchResultGridImageAdapter(Context mContext) { }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DataMovieInfo info = mList.get(position);
		
		ViewHolder hld;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_grid_item, null);
			hld = new ViewHolder();
			hld.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			hld.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Every poster gets the same size from AvitApplication, set once when the cell is
			// inflated.
			hld.imageView.setLayoutParams(new FrameLayout.LayoutParams(AvitApplication.getNormalImageWidth(), AvitApplication.getNormalImageHeight())); 
			hld.grade_text = (TextView) convertView.findViewById(R.id.grade_text);
			hld.textView = (TextView) convertView.findViewById(R.id.textView);
			
			convertView.setTag(hld);
		} else {
			hld = (ViewHolder) convertView.getTag();
		}
		try {
			// In hot mode only the badge background is set; the score text is not touched.
			if(hotFlag){
				hld.grade_text.setBackgroundResource(R.drawable.hot);
			}else {
				hld.grade_text.setBackgroundResource(R.drawable.score_bg);
				if (info.getGrade() != null) {
					String grade = info.getGrade();
					// The grade is a numeric string shown as a float, e.g. "8" becomes 8.0; a
					// grade that does not parse throws, and the catch below then skips the title
					// and poster for that cell.
					float score = (float) (Float.parseFloat(grade) / 1.0);
					hld.grade_text.setText(score + "");
				}else {
					hld.grade_text.setText("0.0");
				}
			}
	
			hld.textView.setText(info.getTitleBrief());

			ImageFetcher fetcher = getImageFetcher();
			// Only the first of the semicolon-separated poster URLs is loaded, with surrounding
			// spaces trimmed.
			if (fetcher != null)
				fetcher.loadImage(info.getPosterUrl().split(";")[0].trim(), hld.imageView);
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return convertView;
	}
	
	public void setHotFlag(boolean flag){//更新控制标签
		this.hotFlag = flag ;
	}
	
	public void setMovieList(List<DataMovieInfo> mList){ //更新数据
		setList(mList);
	}
	
	static class ViewHolder {
		ImageView imageView;
		TextView grade_text;
		TextView textView;
	}

}
