/*
 * Shows a paged list from getPraiseList for the id given in the launching Intent's "id" extra,
 * with pull-down to reload and pull-up to load the next page. Each query packs the id, page size
 * and page number into a Link's title, icon and label fields. A page-1 reply replaces the adapter
 * with a new one before rows are appended, and a reply shorter than PAGE_SIZE turns off pull-up. A
 * failure rolls the page number back so the same page is asked for again.
 */
package com.zalneno.smw.ui.amapsdk.amap.location;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zalneno.guiyang.R;
import com.zalneno.smw.proxy.GuiYangProxy;
import com.zalneno.smw.proxy.model.common.Link;
import com.zalneno.smw.proxy.model.response.GetPraiseListResponse;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.amapsdk.adater.FavouriteAdapter;
import com.zalneno.smw.ui.amapsdk.widget.TopBarView;
import com.zalneno.smw.utils.UiThreadRunner;
import com.zalneno.smw.utils.ValueParser;
import com.gyf.barlibrary.ImmersionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FavouriteActivity extends BaseActivity {

	private TopBarView topBar;
	private PullToRefreshListView pullToRefreshListView;
	private FavouriteAdapter mAdapter;

	/**
	 * Sent to the server as the page size. A reply with fewer rows than this is treated as the
	 * last page.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * One-based page number. It is changed before each query because queryFavouriteList reads this
	 * field.
	 */
	private int mPageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmersionBar.with(this).init();
		setContentView(R.layout.activity_favourite);
		initView();
		// getStringExtra returns null when the extra is missing, and that value is passed into the
		// query unchanged.
		queryFavouriteList(getIntent().getStringExtra("id"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImmersionBar.with(this).destroy();
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mAdapter = new FavouriteAdapter(this);
		pullToRefreshListView.setAdapter(mAdapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The adapter is not cleared here. The page-1 success path swaps in a new adapter
				// instead, so old rows stay visible until the reply arrives.
				mPageNo = 1;
				queryFavouriteList(getIntent().getStringExtra("id"));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageNo++;
				queryFavouriteList(getIntent().getStringExtra("id"));
			}
		});
		initTopBar();
	}

	private void initTopBar() {
		topBar = (TopBarView) findViewById(R.id.topBar);
		topBar.setVisibility(View.VISIBLE);
		topBar.setActionbarTitle("点赞列表");
		topBar.setBackBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * For example, page 3 sends title=id, with icon and label made from 10 and 3 by
	 * ValueParser.toNonEmptyString.
	 */
	private void queryFavouriteList(final String id) {
		showLoadingDialog();
		Link mLink = new Link();
		mLink.setTitle(id);
		mLink.setIcon(ValueParser.toNonEmptyString(PAGE_SIZE));
		mLink.setLabel(ValueParser.toNonEmptyString(mPageNo));

		GuiYangProxy.getInstance(this).getPraiseList(mLink, new GuiYangProxy.PraiseListListener() {
			@Override
			public void onSuccess(final GetPraiseListResponse getPraiseListResponse) {
				UiThreadRunner.runOnUi(FavouriteActivity.this, new UiThreadRunner.UiTask() {
					@Override
					public void runOnUiThread() {
						// A fresh adapter on page 1 makes a reload replace the old rows instead of
						// adding to them.
						if (mPageNo == 1) {
							mAdapter = new FavouriteAdapter(FavouriteActivity.this);
							pullToRefreshListView.setAdapter(mAdapter);
						}
						// A null reply or an empty list adds nothing and keeps the current mode.
						if (getPraiseListResponse != null && getPraiseListResponse.getList().size() > 0) {
							if(getPraiseListResponse.getList().size() < PAGE_SIZE){
								pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}else{
								pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							mAdapter.addList(getPraiseListResponse.getList());
						}
						dismissLoadingDialog();
						pullToRefreshListView.onRefreshComplete();
					}
				});
				
			}

			@Override
			public void onFailed(int errorCode, final String errorInfo) {
				Toast.makeText(FavouriteActivity.this, errorInfo,Toast.LENGTH_LONG).show();
				UiThreadRunner.runOnUi(FavouriteActivity.this, new UiThreadRunner.UiTask() {
					@Override
					public void runOnUiThread() {
						// Undoes the pull-up increment, but never goes below page 1.
						if (mPageNo > 1) {
							mPageNo--;
						}
						dismissLoadingDialog();
						pullToRefreshListView.onRefreshComplete();
					}
				});
			}
		});

	}

}
