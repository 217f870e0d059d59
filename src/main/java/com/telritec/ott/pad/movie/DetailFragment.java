/*
 * Shows the detail page of one movie passed in through the fragment arguments. It fills in the
 * poster, credits, grade and price, lets a logged-in user rate, favorite, recommend and play the
 * movie, and lists either episode numbers or related movies in a grid. Each server call goes
 * through an AbsLoadDataHelp: its loadData asks a DetailProvider member, and its loadDataCompleted
 * updates the views. The play button's tag holds a Boolean meaning the movie can be played without
 * paying, and the favorite button's tag holds the current Bookmark or null. onCreateView must run
 * first because it reads the movie, and onDestroyView clears mActivity so that late callbacks
 * return without touching views.
 */
package com.telritec.ott.pad.movie;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.ui.RotateImageView;
import com.telritec.ott.common.ui.WaitingDialog;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.operation.Bookmark;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.provider.abs.AbsDataProvider;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.movie.DetailProvider;
import com.telritec.ott.data.provider.movie.DetailProvider.DetailInfo;
import com.telritec.ott.data.provider.personalcenter.ListOfImageProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.movie.adapter.EpisodeAdapter;
import com.telritec.ott.pad.movie.adapter.RelaAdapter;
import com.telritec.ott.pad.personalcenter.adapter.ListBookingAdapter;
import com.telritec.ott.pad.personalcenter.dialog.LoginDialogIOS;
import com.telritec.ott.player.PlayerActivityIOS;
import com.telritec.ott.player.PlayerActivityIOS.VideoInfo;

import java.io.Serializable;
import java.util.List;

public class DetailFragment extends BaseFragment implements OnClickListener {
	/**
	 * Argument key for the DataMovieInfo to show; onCreateView reads it, and the related-movie
	 * click writes it for the next page.
	 */
	public static final String DATA_TRANSLATE = "DATA_TRANSLATE";
	private ImageFetcher fetcher;
	private FragmentManager fm;
	private LoginDialogIOS mLoginDialog;
	private EpisodeAdapter mEpisodeAdapter;
	private RelaAdapter mHotAdapter;
	private GridView mGridView;
	private DataMovieInfo mDataMovieInfo;
	private DetailProvider mProvider;
	private Activity mActivity;
	private WaitingDialog dialog;
	private RotateImageView imageBig;
	/**
	 * Kept static, which is what lets the static handler below set its tag; onClick and the
	 * episode grid read that tag as the entitlement Boolean.
	 */
	private static Button mBtnPlay;
	/**
	 * Its tag holds the Bookmark found by initFavor, or null when the movie is not a favorite;
	 * onClick uses it to choose between adding and deleting.
	 */
	private Button mBtnFav;
	// 评分失败时用于恢复的评分进度
	private float oldProgress;
	/**
	 * The related movies last loaded; the grid click indexes into this list by position, so it
	 * must match the list given to mHotAdapter.
	 */
	private List<DataMovieInfo> mRelatMovieList;
	/**
	 * Only what 289 is handled, and its obj must be an OperationBeans.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 289:// 更新播放按钮的授权状态
				OperationBeans bean = (OperationBeans) msg.obj;
				// A sub flag of 0 stores true and any other value stores false, e.g. getSubFlag()
				// 1 leaves the tag false, so a later play click opens the pay dialog.
				mBtnPlay.setTag(bean.getSubFlag() == 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mActivity == null) {
			mActivity = getActivity();
		}
		mProvider = DetailProvider.getInstance();
		fm = getFragmentManager();

		// The fetcher is built only when missing, with a memory cache sized at 0.3 of available
		// memory; onDestroy closes it and nulls it.
		if (fetcher == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mActivity, ".thumbs");
			cacheParams.setMemCacheSizePercent(0.3f);
			fetcher = new ImageFetcher(mActivity, AvitApplication.getNormalImageWidth(),
					AvitApplication.getNormalImageHeight());
			fetcher.addImageCache(fm, cacheParams);
			fetcher.setLoadingImage(R.drawable.haibao_logo_nan);
			fetcher.setImageFadeIn(true);
		}
		// The detail page hides the host activity's search, center and history buttons, and the
		// title logo acts as back.
		mActivity.findViewById(R.id.ImageButtonSerach1).setVisibility(View.GONE);
		mActivity.findViewById(R.id.imageButtonCenter1).setVisibility(View.GONE);
		mActivity.findViewById(R.id.ImageButtonHistory1).setVisibility(View.GONE);
		mActivity.findViewById(R.id.iv_title_logo).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		// 加载大图的封面
		imageBig.setScaleType(ImageView.ScaleType.FIT_XY);
		imageBig.setLayoutParams(new RelativeLayout.LayoutParams(AvitApplication.getLargeImageWidth(),
				AvitApplication.getLargeImageHeight()));
		if (mDataMovieInfo.getPosterUrl() != null) {
			// Only the first of several semicolon-separated poster URLs is used, e.g. "a.jpg ;
			// b.jpg" loads "a.jpg".
			fetcher.loadImage(mDataMovieInfo.getPosterUrl().split(";")[0].trim(), imageBig);
		}
		
		// 导演
		String director = mDataMovieInfo.getDirectors() == null ? "" : mDataMovieInfo.getDirectors();
		TextView tx = (TextView) mActivity.findViewById(R.id.director);
		tx.setText(getResources().getString(R.string.director) + " : " + director);
		// 演员

		String actor = mDataMovieInfo.getActors() == null ? "" : mDataMovieInfo.getActors();
		tx = (TextView) mActivity.findViewById(R.id.actor);
		tx.setText(getResources().getString(R.string.actor) + " : " + actor);
		// 类型

		String type = mDataMovieInfo.getGenre() == null ? "" : mDataMovieInfo.getGenre();
		tx = (TextView) mActivity.findViewById(R.id.type);
		tx.setText(getResources().getString(R.string.type) + " : " + type);
		// 语言
		tx = (TextView) mActivity.findViewById(R.id.lang);
		tx.setText(getResources().getString(R.string.lang) + " : ");

		// A null grade counts as 0.0. The rounded grade becomes the bar's progress, e.g. "7.6"
		// gives progress 8 and the label "7.6"; initWidget sets the max of 10 afterwards.
		float grade = Float.parseFloat(mDataMovieInfo.getGrade() == null ? "0.0" : mDataMovieInfo.getGrade());
		oldProgress = grade;
		RatingBar bar = (RatingBar) mActivity.findViewById(R.id.ratingBar);
		bar.setProgress(Math.round(grade));
		tx = (TextView) mActivity.findViewById(R.id.point);
		tx.setText(String.format("%.1f", grade));

		// 定价
		String price = getResources().getString(R.string.price) + " : ";
		try {
			// The price is free when it parses as zero or poType is 2, monthly when poType is 1,
			// and otherwise the current-price text directly followed by the raw price, e.g. "5"
			// with poType 0.
			if (Float.parseFloat(mDataMovieInfo.getPrice()) == 0.0f || mDataMovieInfo.getPoType() == 2) {
				price += getResources().getString(R.string.price_free);
			} else if (mDataMovieInfo.getPoType() == 1) {
				price += getResources().getString(R.string.price_month);
			} else {
				price += getResources().getString(R.string.current) + mDataMovieInfo.getPrice();
			}
		} catch (Exception e) {
			// A price that cannot be parsed, including null, lands here and is shown raw after the
			// current-price text and a space.
			price += getResources().getString(R.string.current) + " " + mDataMovieInfo.getPrice();
		}
		tx = (TextView) mActivity.findViewById(R.id.price);
		tx.setText(price);

		// 简介
		tx = (TextView) mActivity.findViewById(R.id.textViewDetail);
		tx.setText(getResources().getString(R.string.detail) + " : " + mDataMovieInfo.getSummaryMedium());

		tx = (TextView) mActivity.findViewById(R.id.textHint);
		// This is the same test initGridWidget uses to pick the episode grid, so the hint changes
		// only when episodes are listed.
		if (mDataMovieInfo.getPackageType() == 2 && mDataMovieInfo.getCount() > 0) {
			tx.setText(R.string.episode_sel);
		}

		// Runs after the initial setProgress above, so that progress change happens before the
		// rating listener exists and does not disable the bar.
		initWidget();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.detail_layout, container, false);
	
		// The fragment needs arguments carrying a DataMovieInfo under DATA_TRANSLATE, because the
		// title is read from it right away.
		if (getArguments() != null) {
			mDataMovieInfo = (DataMovieInfo) getArguments().get(DetailFragment.DATA_TRANSLATE);
		}
		TextView txv = (TextView) v.findViewById(R.id.textViewTitle);
		txv.setText(mDataMovieInfo.getTitleBrief());

		// imageBig is sized and loaded later, in onActivityCreated, once the fetcher exists.
		imageBig = (RotateImageView) v.findViewById(R.id.imageView);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes the exit-early flag set in onPause so image loads go ahead again.
		fetcher.setExitTasksEarly(false);
		// mHotAdapter exists only in related-movie mode, so only related movies are reloaded on
		// each resume; episode lists are not.
		if (mHotAdapter != null) {
			reflesh();
		}
	}

	/**
	 * 重新载入相关电影数据
	 */
	private void reflesh() {
		// Results are handled this way: null shows the network error dialog, a MessageCode other
		// than 200 shows its text, a 200 MessageCode changes nothing, and anything else is taken
		// as the related movie list.
		new AbsLoadDataHelp() {
			public void loadDataCompleted(Object obj) {
				// Both fields are nulled in onDestroyView, so a result that arrives after the view
				// is gone is dropped.
				if (mActivity == null || mHotAdapter == null) {
					return;
				}
				if (obj == null) {
					NetworkErrDialog.showNetworkErrDialog(getActivity());
				} else if (obj instanceof MessageCode) {
					MessageCode msg = (MessageCode) obj;
					if (msg.getResponseCode() != 200) {
						LargeToast.makeText(mActivity, msg.toString(), Toast.LENGTH_SHORT).show();
					}
				} else {
					mRelatMovieList = (List<DataMovieInfo>) obj;
					mHotAdapter.setList(mRelatMovieList);
				}
			}

			@SuppressWarnings("unchecked")
			public Object loadData() {
				Object obj = null;
				DetailInfo info = new DetailInfo();
				info.info = mDataMovieInfo;
				info.strParam = PortalDeal.getMovieNodeId();
				try {
					mProvider.relatedMovieListLoad.setUpdate(true);
					obj = mProvider.relatedMovieListLoad.getList(info);
				} catch (ProviderException e) {
					e.printStackTrace();
					// On ProviderException the exception's object becomes the result, so the
					// completion handler can show its MessageCode or treat null as a network
					// error.
					obj = e.getExceptionObject();
				}
				return obj;
			}

		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Image work is unpaused and told to exit early so pending loads stop while the page is
		// hidden, and the cache is flushed.
		fetcher.setPauseWork(false);
		fetcher.setExitTasksEarly(true);
		fetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fetcher != null) {
			fetcher.closeCache();
			fetcher = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Drops the poster bitmap and detaches the grid adapter before the views go away.
		imageBig.setImageDrawable(null);
		mGridView.setAdapter(null);
		super.onDestroyView();
		try {
			if (mHotAdapter != null) {
				mHotAdapter.release();
				mHotAdapter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGridView = null;
		// Clearing mActivity is what makes each pending loadDataCompleted return early.
		mActivity = null;
		// A ListBookingAdapter passed under "BOOK_ADAPTER" is notified so its list redraws when
		// this page closes; switchToPlayer sets that argument to null so opening the player does
		// not trigger this.
		ListBookingAdapter adapter = (ListBookingAdapter) getArguments().getSerializable("BOOK_ADAPTER");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initWidget() {
		// 评分
		final RatingBar bar = (RatingBar) mActivity.findViewById(R.id.ratingBar);
		bar.setMax(10);
		// Returning true consumes the touch, so a logged-out user gets the login dialog instead of
		// a rating change.
		bar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 如果用户未登陆，可显示登陆框
				if (!UserOperateProvider.getInstance().isLogin()) {
					showLoginDialog();
					return true;
				} else {
					return false;
				}
			}
		});
		bar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The bar is disabled on every change and enabled again only by the result
				// handler, which blocks a second rating while one is being sent.
				ratingBar.setEnabled(false);
				if (fromUser) {
					final DetailInfo info = new DetailInfo();
					info.info = mDataMovieInfo;
					// The rating is truncated to an int before sending, e.g. 3.5 is sent as 3.
					info.intParam = (int) rating;
					new AbsLoadDataHelp() {
						@Override
						public void loadDataCompleted(Object obj) {
							if (mActivity == null) {
								return;
							}
							if (obj == null) {
								NetworkErrDialog.showNetworkErrDialog(getActivity());
								RatingBar bar = (RatingBar) mActivity.findViewById(R.id.ratingBar);
								// Restoring progress can fire this listener again with fromUser
								// false, which disables the bar; the following line enables it
								// again.
								bar.setProgress(Math.round(oldProgress));
								ratingBar.setEnabled(true);
							} else {
								MessageCode msg = (MessageCode) obj;
								if (msg.getResponseCode() != 200) {
									LargeToast.makeText(mActivity, msg.toString(), Toast.LENGTH_SHORT).show();
									RatingBar bar = (RatingBar) mActivity.findViewById(R.id.ratingBar);
									bar.setProgress(Math.round(oldProgress));
								} else {
									LargeToast.makeText(mActivity, R.string.operate_success, Toast.LENGTH_SHORT)
											.show();
									// On success the label and oldProgress take twice the bar's
									// rating, e.g. a rating of 4.0 shows "8.0" and becomes the
									// value restored after a later failure.
									RatingBar bar = (RatingBar) mActivity.findViewById(R.id.ratingBar);
									((TextView) mActivity.findViewById(R.id.point)).setText(String.format("%.1f",
											bar.getRating() * 2));
									oldProgress = bar.getRating() * 2;
								}
								ratingBar.setEnabled(true);
							}
						}

						@Override
						public Object loadData() {
							Object obj = null;
							try {
								obj = mProvider.rateMovieScore.getData(info);
							} catch (ProviderException e) {
								e.printStackTrace();
								obj = e.getExceptionObject();
							}
							return obj;
						}
					}.start();
				}
			}
		});

		mBtnPlay = (Button) mActivity.findViewById(R.id.buttonPlay);
		mBtnPlay.setOnClickListener(this);
		mBtnFav = (Button) mActivity.findViewById(R.id.buttonFav);
		mBtnFav.setOnClickListener(this);
		mActivity.findViewById(R.id.buttonReco).setOnClickListener(this);

		// Logged-in users get an entitlement check unless poType is 2, which is treated as free
		// and marked playable at once, and their favorite state is loaded. Logged-out users get an
		// enabled play button that leads to the login dialog.
		if (UserOperateProvider.getInstance().isLogin()) {
			if (mDataMovieInfo.getPoType() != 2) {
				movieAuthority();
			} else {
				mBtnPlay.setTag(true);
				mBtnPlay.setEnabled(true);
			}
			initFavor();
		} else {
			mBtnPlay.setEnabled(true);
		}
		initGridWidget();
	}

	/**
	 * Shows a transparent waiting dialog with no message and asks movieAuthority for the
	 * entitlement. A 200 response stores sub flag 0 as true in the play button's tag. The button
	 * is enabled whatever the outcome, and a failure leaves the tag unchanged.
	 */
	private void movieAuthority() {
		try {
			if (dialog == null) {
				dialog = new WaitingDialog(mActivity);
				dialog.setBackground(android.R.color.transparent);
				dialog.hideMessage(true);
			}
			// Errors creating or showing the dialog are only logged, so the check still runs
			// without it.
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final DetailInfo info = new DetailInfo();
		info.info = mDataMovieInfo;
		new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (obj != null && obj instanceof MessageCode) {
					MessageCode msg = (MessageCode) obj;
					if (msg.getResponseCode() == 200) {
						// The 200 response object is read as OperationBeans to get its sub flag.
						OperationBeans bean = (OperationBeans) obj;
						mBtnPlay.setTag(bean.getSubFlag() == 0);
					}
				}
				mBtnPlay.setEnabled(true);
			}

			@Override
			public Object loadData() {
				Object obj = null;
				try {
					obj = mProvider.movieAuthority.getData(info);
				} catch (ProviderException e) {
					e.printStackTrace();
					obj = e.getExceptionObject();
				}
				return obj;
			}
		}.start();
	}

	/**
	 * 初始化收藏的状态
	 */
	private void initFavor() {
		// loadData asks ListOfImageProvider for this movie's favorite state. A Bookmark result
		// marks the button as favored and keeps the Bookmark in the tag for later deletion, while
		// null leaves the button as it is; either way the button is enabled.
		new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				Bookmark mark = (Bookmark) obj;
				if (mark != null) {
					mBtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_fav_sel, 0, 0, 0);
					mBtnFav.setText(R.string.btn_fav_sel);
					mBtnFav.setTag(mark);
				}
				mBtnFav.setEnabled(true);
			}

			@Override
			public Object loadData() {
				return ListOfImageProvider.getInstance().getMovieFavStatus(mDataMovieInfo);
			}
		}.start();
	}

	/**
	 * A multi-episode package lists episode numbers, and a click plays that episode or offers
	 * payment; otherwise the grid shows related movies, and a click opens a new detail page.
	 */
	private void initGridWidget() {
		mGridView = (GridView) mActivity.findViewById(R.id.gridViewEsp);
		if (mDataMovieInfo.getPackageType() == 2 && mDataMovieInfo.getCount() > 0) {// 多集
			mEpisodeAdapter = new EpisodeAdapter(mDataMovieInfo.getCount());
			mGridView.setAdapter(mEpisodeAdapter);
			mGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (UserOperateProvider.getInstance().isLogin()) {
						// A null or false tag means the movie is not yet paid for, so the pay
						// dialog is offered with the orderMovie provider.
						if (mBtnPlay.getTag() != null && (Boolean) mBtnPlay.getTag()) {
							// The grid position is the episode index given to the player, e.g. the
							// third cell plays index 2.
							switchToPlayer(position);
						} else {
							AbsDataProvider<OperationBeans> provider = mProvider.orderMovie;
							DetailInfo info = new DetailInfo();
							info.info = mDataMovieInfo;
							PayIOSDialog d = new PayIOSDialog(mActivity, false, null, info, provider);
							d.show();
						}
					} else {
						showLoginDialog();
					}
				}
			});
		} else {
			mHotAdapter = new RelaAdapter(mActivity);
			// Shares this fragment's fetcher for the related posters.
			mHotAdapter.setImageFetcher(fetcher);
			mGridView.setAdapter(mHotAdapter);
			mGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DetailFragment fragment = new DetailFragment();
					Bundle bdl = new Bundle();
					// mRelatMovieList must already hold the list on screen, and the load below
					// sets it before the adapter receives it.
					bdl.putSerializable(DetailFragment.DATA_TRANSLATE, mRelatMovieList.get(position));
					// The booking adapter is passed along so that the page that finally closes can
					// still notify it.
					Serializable serial = getArguments().getSerializable("BOOK_ADAPTER");
					if (serial != null) {
						bdl.putSerializable("BOOK_ADAPTER", serial);
					}
					fragment.setArguments(bdl);
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(R.id.content, fragment);
					// Adding the new page and removing this one in a single back-stack transaction
					// lets Back restore this page.
					ft.remove(DetailFragment.this);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			// Same load and result handling as reflesh.
			new AbsLoadDataHelp() {
				public void loadDataCompleted(Object obj) {
					if (mActivity == null || mHotAdapter == null) {
						return;
					}
					if (obj == null) {
						NetworkErrDialog.showNetworkErrDialog(getActivity());
					} else if (obj instanceof MessageCode) {
						MessageCode msg = (MessageCode) obj;
						if (msg.getResponseCode() != 200) {
							LargeToast.makeText(mActivity, msg.toString(), Toast.LENGTH_SHORT).show();
						}
					} else {
						mRelatMovieList = (List<DataMovieInfo>) obj;
						mHotAdapter.setList(mRelatMovieList);
					}
				}

				@SuppressWarnings("unchecked")
				public Object loadData() {
					Object obj = null;
					DetailInfo info = new DetailInfo();
					info.info = mDataMovieInfo;
					info.strParam = PortalDeal.getMovieNodeId();
					try {
						mProvider.relatedMovieListLoad.setUpdate(true);
						obj = mProvider.relatedMovieListLoad.getList(info);
					} catch (ProviderException e) {
						e.printStackTrace();
						obj = e.getExceptionObject();
					}
					return obj;
				}

			}.start();
		}
	}

	/**
	 * The dialog is built once and reused, so its cancel listener is attached only once.
	 */
	public void showLoginDialog() {
		if (mLoginDialog == null) {
			mLoginDialog = new LoginDialogIOS(mActivity, true, null);
			mLoginDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// If the user is logged in once the dialog closes, the entitlement check and
					// favorite state are loaded as initWidget would have done.
					if (UserOperateProvider.getInstance().isLogin()) {
						if (mDataMovieInfo.getPoType() != 2) {
							movieAuthority();
						} else {
							mBtnPlay.setTag(true);
						}
						initFavor();
					}
				}

			});
		}
		mLoginDialog.show();
	}

	@Override
	public void onClick(final View v) {
		// Favorite and recommend require login; the play branch handles the logged-out case
		// itself.
		if (v.getId() != R.id.buttonPlay && !UserOperateProvider.getInstance().isLogin()) {
			showLoginDialog();
		} else {
			AbsDataProvider<OperationBeans> provider = null;
			final DetailInfo info = new DetailInfo();
			switch (v.getId()) {
			case R.id.buttonPlay:
				if (!UserOperateProvider.getInstance().isLogin()) {
					showLoginDialog();
				} else {
					// Without a true entitlement tag the pay dialog opens, and the method returns
					// before any provider call.
					if (v.getTag() == null || !(Boolean) v.getTag()) {
						 provider = mProvider.orderMovie;
							info.info = mDataMovieInfo;
							PayIOSDialog d = new PayIOSDialog(mActivity, false, null, info, provider);
							d.show();
							return;
					} else {
						switchToPlayer(0);
					}
				}
				break;
			case R.id.buttonFav:
				provider = mProvider.bookmarkMovie;
				info.info = mDataMovieInfo;
				// With a Bookmark in the tag the request deletes that bookmark by its id; without
				// one it adds the movie.
				Bookmark mark = (Bookmark) mBtnFav.getTag();
				if (mark != null) {
					info.strParam = "delete";
					info.intParam = mark.getId();
				}
				break;
			case R.id.buttonReco:
				provider = mProvider.recommanMovie;
				info.info = mDataMovieInfo;
				break;
			default:
				break;
			}
			if (provider != null) {
				// The clicked button stays disabled until a result arrives, which blocks duplicate
				// requests.
				v.setEnabled(false);
				final AbsDataProvider<OperationBeans> prd = provider;
				new AbsLoadDataHelp() {
					@Override
					public void loadDataCompleted(Object obj) {
						if (mActivity == null) {
							return;
						}
						if (obj == null) {
							NetworkErrDialog.showNetworkErrDialog(getActivity());
							v.setEnabled(true);
						} else if (obj instanceof MessageCode) {
							MessageCode msg = (MessageCode) obj;
							if (msg.getResponseCode() != 200) {
								LargeToast.makeText(mActivity, msg.toString(), Toast.LENGTH_SHORT).show();
								v.setEnabled(true);
							} else {
								OperationBeans beans = (OperationBeans) obj;
								if (v.getId() == R.id.buttonFav) {
									String strText = (String) mBtnFav.getText();
									String favSelText = getResources().getString(R.string.btn_fav_sel);
									String favText = getResources().getString(R.string.btn_fav);
									// The favorite state is toggled by the button's current text.
									// Favored text reverts to the plain state and clears the tag,
									// while plain text calls initFavor to fetch the new Bookmark,
									// which also enables the button again.
									if (favSelText.equals(strText)) {
										mBtnFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_fav, 0, 0, 0);
										mBtnFav.setText(R.string.btn_fav);
										mBtnFav.setTag(null);
										v.setEnabled(true);
									} else if (favText.equals(strText)) {
										initFavor();
									} else {
										v.setEnabled(true);
									}
								} else {
									v.setEnabled(true);
								}
								// Shown for every 200 result, including recommend.
								LargeToast.makeText(mActivity, R.string.operate_success, Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					@SuppressWarnings("unchecked")
					public Object loadData() {
						Object obj = null;
						try {
							obj = prd.getData(info);
						} catch (ProviderException e) {
							e.printStackTrace();
							obj = e.getExceptionObject();
						}
						return obj;
					}
				}.start();
			}
		}
	}

	private void switchToPlayer(int index) {
		// Clearing "BOOK_ADAPTER" stops onDestroyView from notifying the booking list when the
		// player opens.
		getArguments().putSerializable("BOOK_ADAPTER", null);
		VideoInfo info = new VideoInfo();
		info.index = index;
		info.movieInfo = mDataMovieInfo;
		Intent intent = new Intent(mActivity, PlayerActivityIOS.class);
		// The player receives the movie and the start index: 0 from the play button, or the cell
		// position from the episode grid.
		intent.putExtra("VIDEO_INFO", info);
		intent.putExtra("FROM_POHNE", false);
		mActivity.startActivity(intent);
	}
}
