/*
 * Shows keyword search results in three stages, each run on an AbsLoadDataHelp worker whose
 * completion callback updates the views. loadColumnResult asks SearchDataProvider for per-column
 * hit counts, and initRadioGroup turns them into an "all" button plus one radio button per
 * non-empty column. The checked button's id drives loadMoviesInColumn, whose movies fill the grid
 * through initGridView. When nothing matches, or a loader gets a bean instead of a list,
 * loadHotSearchMovie fills the same grid with hot titles. selectWord, selectPosition and nextPage
 * are the query, column and paging state shared by these workers, and a grid tap opens a
 * DetailFragment on the back stack.
 */
package com.telritec.ott.pad.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bitmapfun.ui.RecyclingGridView;
import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.ui.PullToRefreshView;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.common.ColumnsInfo;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.HotPlaysBeans;
import com.telritec.ott.data.bean.common.NodeMovie;
import com.telritec.ott.data.bean.common.SearchBeans;
import com.telritec.ott.data.bean.common.SearchColumnsBeans;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.search.SearchDataProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.movie.DetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the root view's touch listener, so a press anywhere on the page that reaches the
 * root view hides the soft keyboard.
 */
@SuppressLint("ValidFragment")
public class DisplaySearchResultFragment extends BaseFragment implements
		View.OnTouchListener {
	private Activity mActivity;
	private ImageFetcher fetcher; // 图片加载工具

	/**
	 * Query sent to every provider request; it is filled from the "selectword" argument or from
	 * the input box before each search.
	 */
	private String selectWord = null;
	private EditText editText;
	private SearchHistoryView history_view;
	private RadioGroup radioGroup;
	private TextView textShow;
	private RecyclingGridView gridView;
	private PullToRefreshView refresh_view;
	private RelativeLayout noLayout;
	private RelativeLayout hasLayout;
	private ImageButton btn_history;
	private InputMethodManager inputManager;
	/**
	 * Id of the checked radio button: 0 is the "all" button and n is the column at list index n-1.
	 * It survives a new search, so initRadioGroup re-checks the same id.
	 */
	private int selectPosition = 0;

	/**
	 * Sent with each column request; only a footer pull sets it to true.
	 */
	private boolean nextPage = false;
	/**
	 * Built on the first grid fill and then reused, with only its list and hot flag swapped.
	 */
	private SearchResultGridImageAdapter adatpter = null;
	private FragmentManager fm;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shared by the image cache and by detail-page transactions.
		fm = getFragmentManager();
		if (mActivity == null) {
			mActivity = getActivity();
		}
		// The fetcher is built only once per fragment instance and is closed in onDestroy, so a
		// view recreated from the back stack reuses it.
		if (fetcher == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					mActivity, ".thumbs");
			cacheParams.setMemCacheSizePercent(0.3f); // Set memory cache to 30%
														// of app memory
			// The ImageFetcher takes care of loading images into our ImageView
			// children asynchronously
			fetcher = new ImageFetcher(mActivity, AvitApplication.getNormalImageWidth(), AvitApplication.getNormalImageHeight());
			fetcher.addImageCache(fm, cacheParams);
			fetcher.setLoadingImage(R.drawable.haibao_logo_nan);
			fetcher.setImageFadeIn(true);
		}

		// Every path that hides the keyboard uses this manager, so it must exist before any
		// listener fires.
		inputManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The first search starts before history_view exists; its result is delivered later
		// through the callback.
		loadColumnResult();

		history_view = new SearchHistoryView(mActivity, fm);
		history_view.getHistoryList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears the container before inflating, so this page replaces whatever was shown there.
		container.removeAllViews();
		View v = inflater.inflate(R.layout.search_result_layout, container,
				false);
		// The argument is read only while no word is set yet, so a word typed later survives a
		// view rebuild.
		if (this.selectWord == null && getArguments() != null) {
			this.selectWord = (String) getArguments().get("selectword");
		}
		//回车监听
		editText = (EditText) v.findViewById(R.id.search_input);
		editText.setText(selectWord);
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keycode, KeyEvent event) {
				// Acts on key-down only, so a single Enter press starts one search and not two.
				if (keycode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String text = editText.getText().toString().trim();
					if (!text.equals("")) {
						// Queries longer than 64 characters only raise a warning and start no
						// search.
						if (text.length() > 64) {
							LargeToast.makeText(mActivity,
									R.string.search_length_warn,
									Toast.LENGTH_SHORT).show();
						} else {
							// Hides the keyboard, records the word in history, refreshes the
							// history list, then reruns the column search.
							inputManager
									.hideSoftInputFromWindow(
											editText.getWindowToken(), 0);
							selectWord = editText.getText().toString().trim();
							history_view.saveSearchHistory(selectWord);
							// 初始化历史记录
							history_view.getHistoryList();
							loadColumnResult();
						}
					}
				}
				// Returns false so the key event still reaches the EditText's own handling.
				return false;
			}
		});
		//开始按钮监听
		Button start_button = (Button) v.findViewById(R.id.search_start);
		start_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blank input is ignored. Otherwise it follows the same steps as the Enter key,
				// without the length check.
				if (!editText.getText().toString().trim().equals("")) {
					inputManager.hideSoftInputFromWindow(
							editText.getWindowToken(), 0);
					selectWord = editText.getText().toString().trim();
					history_view.saveSearchHistory(selectWord);
					// 初始化历史记录
					history_view.getHistoryList();
					loadColumnResult();
				}
			}
		});
		//返回按钮监听
		ImageButton back_button = (ImageButton) v
				.findViewById(R.id.search_back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
						0);
				onBackPress();
			}
		});

		v.setOnTouchListener(this);

		textShow = (TextView) v.findViewById(R.id.search_result_text);
		noLayout = (RelativeLayout) v.findViewById(R.id.no_result);
		hasLayout = (RelativeLayout) v.findViewById(R.id.has_result);
		radioGroup = (RadioGroup) v.findViewById(R.id.search_result_inclumns);
		gridView = (RecyclingGridView) v.findViewById(R.id.search_gridView);
		refresh_view = (PullToRefreshView) v
				.findViewById(R.id.search_refreshView);

		btn_history = (ImageButton) v.findViewById(R.id.btn_search_history);
		btn_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the history popup is already showing, the button is only deselected.
				// Otherwise the history is reloaded before the popup is built.
				if (history_view.popupWindow != null
						&& history_view.popupWindow.isShowing()) {
					v.setSelected(false);
				} else {
					v.setSelected(true);
					// 初始化历史记录
					history_view.getHistoryList();
					history_view.createHistoryWindow(v);
				}
			}
		});

		return v;
	}

	private void loadColumnResult() {
		// Clears the provider's cached data and flags the count list for update, so each call
		// fetches fresh counts for the current selectWord.
		new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				// onDestroyView nulls gridView and mActivity, so a result that arrives after the
				// view is gone is dropped here.
				if (mActivity == null || gridView == null) {
					return;
				} else {
					if (obj == null) {
						NetworkErrDialog
								.showNetworkErrDialog(getActivity());
					} else if (obj instanceof SearchColumnsBeans) {
						loadHotSearchMovie();
					} else {
						List<ColumnsInfo> list = (List<ColumnsInfo>) obj;
						initRadioGroup(list);
					}
				}
			}

			@Override
			public Object loadData() {
				try {
					SearchDataProvider.getInstance().clearMap();
					SearchDataProvider.getInstance().columnsCountList
							.setUpdate(true);
					SearchDataProvider.SearchInput searchInput = new SearchDataProvider.SearchInput();
					searchInput.selectWord = selectWord;
					return SearchDataProvider.getInstance().columnsCountList
							.getList(searchInput);
				} catch (ProviderException e) {
					e.printStackTrace();
					// The exception's object is passed to loadDataCompleted in place of a list,
					// which sends it down one of the non-list branches.
					return e.getExceptionObject();
				} finally {
					// Each new search starts at the first page; nextPage then stays true after a
					// footer pull until the next column search or column choice resets it.
					nextPage = false;
				}
			}
		}.start();
	}

	private void initRadioGroup(List<ColumnsInfo> list) {
		// Uses the provider's allCount, not the list size, to choose between the no-result and
		// result layouts.
		if (SearchDataProvider.getInstance().allCount == 0) {
			noLayout.setVisibility(View.VISIBLE);
			hasLayout.setVisibility(View.INVISIBLE);
			// 去显示热播电影
			loadHotSearchMovie();
		} else {
			noLayout.setVisibility(View.INVISIBLE);
			hasLayout.setVisibility(View.VISIBLE);

			String str = mActivity.getString(R.string.search_result_text1)
					+ selectWord
					+ mActivity.getString(R.string.search_result_text2)
					+ SearchDataProvider.getInstance().allCount
					+ mActivity.getString(R.string.search_result_text3);

			textShow.setText(str);
			radioGroup.removeAllViews();

			RadioButton rb = (RadioButton) mActivity.getLayoutInflater()
					.inflate(R.layout.search_radio_item, null);
			rb.setText(mActivity.getString(R.string.search_result_textall)
					+ SearchDataProvider.getInstance().allCount
					+ mActivity.getString(R.string.search_result_textright));
			// Buttons are added before the listener is set, so checking the "all" button here
			// starts no load.
			rb.setId(0);
			rb.setChecked(true);
			radioGroup.addView(rb);

			for (int i = 0; i < list.size(); i++) {
				RadioButton radioButton = (RadioButton) mActivity.getLayoutInflater().inflate(
						R.layout.search_radio_item, null);
				int count = list.get(i).getMovieCount();
				// Columns with no hits get no button, but ids still follow list indexes. For
				// example, counts 5, 0, 2 give buttons with ids 0, 1 and 3, and id 3 is sent as
				// position 3.
				if (count != 0) {
					String colunmnName = list.get(i).getName();
					String text = colunmnName
							+ mActivity.getString(R.string.search_result_textleft)
							+ count
							+ mActivity.getString(R.string.search_result_textright);
					radioButton.setId(i + 1);
					radioButton.setText(text);
					radioGroup.addView(radioButton);
				}
			}

			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// A new column always restarts paging from the first page.
							selectPosition = checkedId;
							nextPage = false;
							loadMoviesInColumn();
						}
					});

			// With "all" already checked, rb.setChecked(true) changes nothing and fires no event,
			// so the load is started directly. check() with another id fires the listener, which
			// loads that column.
			if (selectPosition == 0) {
				rb.setChecked(true);
				loadMoviesInColumn();
			} else {
				radioGroup.check(selectPosition);
			}
		}
	}

	private void loadMoviesInColumn() {
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				if (mActivity == null || gridView == null) {
					return;
				} else {
					// A null result shows the network dialog, ends the footer pull and leaves the
					// grid as it was.
					if (obj == null) {
						NetworkErrDialog.showNetworkErrDialog(getActivity());
						refresh_view.onFooterRefreshComplete();
						return;
					} else if (obj instanceof SearchBeans) {
						// A SearchBeans result means no column list came back, so the hot titles
						// are shown instead.
						loadHotSearchMovie();
					} else {
						List<DataMovieInfo> list = (List<DataMovieInfo>) obj;
						// The grid shows only the list returned by this call; whether earlier
						// pages are kept depends on the provider.
						initGridView(list, false);
						// The footer listener is set again after each successful load. A pull
						// requests the next page of the same word and column.
						refresh_view
								.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
									@Override
									public void onFooterRefresh(
											PullToRefreshView view) {
										nextPage = true;
										loadMoviesInColumn();
									}
								});
					}
				}
			}

			@Override
			public Object loadData() {
				try {
					SearchDataProvider.SearchInput searchInput = new SearchDataProvider.SearchInput();
					searchInput.selectWord = selectWord;
					searchInput.position = selectPosition;
					searchInput.nextPage = nextPage;
					return SearchDataProvider.getInstance()
							.getColumnMoiveList(searchInput);
				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}
			}
		}.start();
	}

	private void loadHotSearchMovie() {
		new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				if (mActivity == null || gridView == null) {
					return;
				} else {
					// A null result shows the network dialog but leaves the footer pull running,
					// unlike the column loader.
					if (obj == null) {
						NetworkErrDialog.showNetworkErrDialog(getActivity());
					} else if (obj instanceof HotPlaysBeans) {
						LargeToast
								.makeText(
										mActivity,
										mActivity
												.getString(R.string.search_result_nodata),
										Toast.LENGTH_SHORT).show();
						initGridView(null, true);
					} else {
						List<NodeMovie> nodeMovieList = (List<NodeMovie>) obj;
						List<DataMovieInfo> list = new ArrayList<DataMovieInfo>();
						int nodeListSize = nodeMovieList.size();
						for (int i = 0; i < nodeListSize; i++) {
							// The movie lists of all nodes are merged into one. If any node's list
							// is null or empty, the titles already collected are dropped and the
							// no-data toast and an empty grid are shown. For example, nodes with 3
							// and 0 movies end with an empty grid.
							if (nodeMovieList.get(i).getListOfMovie() == null
									|| nodeMovieList.get(i).getListOfMovie()
											.size() == 0) {
								LargeToast
										.makeText(
												mActivity,
												mActivity
														.getString(R.string.search_result_nodata),
												Toast.LENGTH_SHORT).show();
								initGridView(null, true);
								return;
							}
							int movieListSize = nodeMovieList.get(i)
									.getListOfMovie().size();
							for (int j = 0; j < movieListSize; j++) {
								list.add(nodeMovieList.get(i).getListOfMovie()
										.get(j));
							}
						}

						initGridView(list, true);

						// A footer pull reruns the same hot-title request.
						refresh_view
								.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
									@Override
									public void onFooterRefresh(
											PullToRefreshView view) {
										nextPage = true;
										loadHotSearchMovie();
									}
								});
					}
				}
			}

			@Override
			public Object loadData() {
				try {
					return SearchDataProvider.getInstance().hotSearchMovieList
							.getList();
				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}
			}
		}.start();
	}

	/**
	 * Always ends any running footer pull first, since every successful load ends here.
	 */
	private void initGridView(final List<DataMovieInfo> list, boolean hotflag) {
		gridView.setVisibility(View.VISIBLE);
		refresh_view.onFooterRefreshComplete();
		if (adatpter == null) {
			adatpter = new SearchResultGridImageAdapter(mActivity, list,
					hotflag);
		} else {
			adatpter.setHotFlag(hotflag);
			adatpter.setMovieList(list);
		}
		// The fetcher is re-attached on every call because the adapter can outlive a view rebuild.
		adatpter.setImageFetcher(fetcher);
		gridView.setImageFetcher(fetcher);
		gridView.setAdapter(adatpter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the list captured by this call, so the tapped position maps to the same
				// list the adapter was given.
				Switch2Detail(list.get(position));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes the early exit set in onPause, so image loads run again and visible cells are
		// redrawn.
		fetcher.setExitTasksEarly(false);
		if(adatpter!=null){
			adatpter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unpauses the fetcher before telling tasks to exit early, so no paused loader is left
		// waiting; then pending cache writes are flushed.
		fetcher.setPauseWork(false);
		fetcher.setExitTasksEarly(true);
		fetcher.flushCache();
	}

	@Override
	public void onDestroy() { //此处可以释放fetcher
		super.onDestroy();
		// Null is checked because onDestroy runs once per instance, and after it the fetcher must
		// not be used.
		if (fetcher != null) {
			fetcher.closeCache();
			fetcher = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Releases the adapter and detaches the grid before the view goes away. Nulling gridView
		// and mActivity afterwards makes pending loader callbacks return early.
		if (adatpter != null) {
			adatpter.release();
			adatpter = null;
		}
		gridView.setAdapter(null);
		radioGroup.removeAllViews();
		super.onDestroyView();
		gridView = null;
		radioGroup = null;
		mActivity = null;
	}

	private void Switch2Detail(DataMovieInfo movieInfo) {
		// 跳转详情页面
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		Fragment fragment = new DetailFragment();
		Bundle bdl = new Bundle();
		// DetailFragment reads the movie under the "DATA_TRANSLATE" key.
		bdl.putSerializable("DATA_TRANSLATE", movieInfo);
		fragment.setArguments(bdl);
		FragmentTransaction ft = fm.beginTransaction();
		// add rather than replace keeps this fragment and its results alive beneath the detail
		// page.
		ft.add(R.id.content, fragment);
		ft.addToBackStack(null);// add this transaction to back stack, that when
								// click "back",the fragment will still exist.
		ft.commit();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		// Returns false so the touch still reaches its normal handling after the keyboard is
		// hidden.
		return false;
	}

}
