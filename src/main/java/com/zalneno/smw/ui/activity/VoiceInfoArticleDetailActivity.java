/*
 * Shows one article and its first page of comments in a single list, lets the signed-in user post
 * a top-level comment or delete one of their own, and sends replies and the full comment list to
 * VoiceInfoArticleCommentPullListActivity. Network requests go through NewsAgent with
 * ObjectCallback instances. Each callback checks the HTTP status and the JSON head, parses the
 * body with Gson, and passes the outcome to postResult, which queues a Message for messageHandler
 * to apply to the views. commentCount (-1 when unknown), loadedCount, selectedComment and
 * progressDialog are shared between the click handlers, the callbacks and the handler. onCreate
 * must build the input bar, list header, popups and image options before it starts the two loads,
 * because the handler and showArticle use all of them. Whichever back path closes the screen, it
 * returns the current commentCount to the caller as a string extra.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.vo.ArticleDetailVo;
import com.zalneno.smw.business.voice.vo.Comment2FormVo;
import com.zalneno.smw.business.voice.vo.CommitCommentResult;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.serveragent.BaseAgent.ObjectCallback;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.adapter.CommentDetailAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.ShareMenuPopup;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 文章详情页面
 */
public class VoiceInfoArticleDetailActivity extends Activity {
	/**
	 * Full-page spinner container. messageHandler hides it when the article result arrives,
	 * whether or not the load succeeded.
	 */
	private LinearLayout loadingLayout;
	protected CircleView loadingView;
	private View rootView = null;
	private PopupWindow commentPopup = null;
	private PopupWindow morePopup = null;
	/**
	 * Read from the launching Intent. When it is null, onCreate finishes at once and nothing else
	 * is set up.
	 */
	private String articleId = null;
	private NewsAgent agent = new NewsAgent();
	private Gson gson = new Gson();
	private DisplayImageOptions displayOptions = null;
	private CommentDetailAdapter commentAdapter = null;
	private TextView commentCountTv = null;
	/**
	 * Negative means the count is unknown, and updateCommentCount then hides the badge. It is set
	 * from the article, incremented on a successful post, decremented on delete, and replaced by
	 * any non-negative value a child activity returns.
	 */
	private int commentCount = -1;
	private TextView replyDeleteTv = null;
	private View footerView = null;
	/**
	 * Total number of comments received so far. loadComments sends it as the offset string and
	 * uses it to choose the message: 0 posts COMMENT_LOAD_RESULT and anything higher posts
	 * COMMENT_APPEND_LOAD_RESULT.
	 */
	private int loadedCount = 0;
	private TextView loadMoreTv = null;
	/**
	 * Created by buildListHeader inside initCommentList. showArticle and updateCommentFooter
	 * dereference it, so initCommentList must run before any load result is handled.
	 */
	private ArticleItemHolder itemHolder = null;
	/**
	 * The comment the signed-in user last tapped. The delete and reply listeners read it later,
	 * when the popup entry is clicked, so a newer tap replaces it first.
	 */
	private Comment2FormVo selectedComment = null;
	private Button sendButton;
	private EditText inputEdit;
	private ListView detailListView;
	private ImageView moreButton;
	private FaceRelativeLayout faceLayout;
	private UMQQSsoHandler qqSsoHandler;
	private UMWXHandler wxHandler;
	/**
	 * The three share fields start from the Intent extras, and showArticle overwrites them with
	 * the loaded article's path, name and summary.
	 */
	private String sharedTitle;
	private String sharedContent;
	private String sharedUrl;
	/**
	 * Starts as the launcher icon. It becomes the article's Bitmap once the header image finishes
	 * loading, so sharing before that uses the icon.
	 */
	private Object shareImage;
	private View contentView;
	/**
	 * Takes focus after an outside tap hides the keyboard, so the EditText loses focus and its
	 * focus listener can fire again on the next tap.
	 */
	private TextView focusView;// 焦点输出
	/**
	 * Captured by the send button before any ticket check. submitComment may read it later, from
	 * inside an async refresh or re-login callback.
	 */
	private String commentContent;
	/**
	 * Shared by the post and delete flows. Each is shown just before its request and dismissed in
	 * the matching case of messageHandler.
	 */
	private Dialog progressDialog = null;
	private String currentUserId;

	/**
	 * Message codes for messageHandler. postResult is always called with one of these as what.
	 */
	private interface Constants {
		public static final int ARTICLE_LOAD_RESULT = 1;
		public static final int COMMENT_LOAD_RESULT = 2;
		public static final int COMMENT_APPEND_LOAD_RESULT = 3;
		public static final int COMMENT_COMMIT_RESULT = 4;
		public static final int COMMENT_DELATE_RESULT = 5;
	}

	/**
	 * Passed as the first argument of PointProxy.getPointsChange after a successful post.
	 */
	private final String appId = "APP0000000001001";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops the tasks of the shared ImageLoader instance before this screen queues its own
		// header image load.
		ImageLoader.getInstance().stop();
		this.setContentView(ResourceHelper.getInstance(this).getLayoutId(
				"voice_information_detail_layout"));

		contentView = findViewById(ResourceHelper.getInstance(this).getViewId(
				"content_view"));
		// Stays hidden until ARTICLE_LOAD_RESULT is handled. Without network no result is posted,
		// so the spinner keeps running and the content never shows.
		contentView.setVisibility(View.GONE);

		rootView = findViewById(ResourceHelper.getInstance(this).getViewId(
				"detail_root_view"));

		Intent intent = this.getIntent();
		articleId = intent.getStringExtra("articleId");
		// Each UM handler must be registered with addToSocialSDK so that the ShareMenuPopup built
		// later can use it. qqSsoHandler and wxHandler are also kept in fields so they can be
		// passed to that popup.
		qqSsoHandler = new UMQQSsoHandler(this, AppConfig.tencentAppId,
				AppConfig.appKey);
		qqSsoHandler.addToSocialSDK();

		// 微信
		wxHandler = new UMWXHandler(this, AppConfig.wechatAppId,
				AppConfig.secondaryHash);
		wxHandler.addToSocialSDK();

		shareImage = DeviceUtils.getLauncherIcon(this);

		// A second handler for the same app id, switched into circle mode with setToCircle(true).
		// It is only registered and not kept in a field.
		UMWXHandler  wxCircleHandler = new UMWXHandler(this,AppConfig.wechatAppId,
				AppConfig.secondaryHash);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		sharedUrl = intent.getStringExtra("shared_url");
		sharedTitle = intent.getStringExtra("shared_title");
		sharedContent = intent.getStringExtra("shared_content");
		Log.i("Voice", "shared_url = " + sharedUrl);
		Log.i("Voice", "shared_title = " + sharedTitle);
		Log.i("Voice", "shared_content = " + sharedContent);

		if (articleId != null) {

			loadingLayout = (LinearLayout) findViewById(ResourceHelper
					.getInstance(this).getViewId("whole_page_loading"));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			loadingView = new CircleView(
					this,
					ResourceHelper.getInstance(this).getDrawableId(
							AppConfig.refreshIconKey));
			loadingView.setLayoutParams(lp);
			loadingLayout.addView(loadingView);
			if(loadingView != null) {
				loadingView.startAnimation();
			}

			// The order matters. initCommentList builds itemHolder, initMorePopup creates
			// commentCountTv, which updateCommentCount uses, and initImageOptions sets
			// displayOptions before showArticle can run.
			initInputBar();

			initCommentList();

			initTitleBar();

			initMorePopup();

			initCommentPopup();

			initImageOptions();

			// Both loads start together, and their callbacks may arrive in either order. They
			// touch separate parts of the header, except that the footer and the badge read state
			// that both can change.
			if (DeviceUtils.isNetworkAvailable(this)) {
				loadArticle(articleId);
				loadComments(articleId);
			} else {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
			}
		} else {
			// Closes without setting a result, because there is no article to show.
			VoiceInfoArticleDetailActivity.super.finish();
		}
	}

	/**
	 * Shows the "load more" link when the adapter reports more than one item and the
	 * empty-comments tip otherwise. For example, getCount() of 1 shows the tip and hides
	 * loadMoreTv, and 4 does the reverse.
	 */
	private void updateCommentFooter() {
		if (commentAdapter.getCount() > 1) {
			itemHolder.commentTipTv.setVisibility(View.GONE);
			loadMoreTv.setVisibility(View.VISIBLE);
		} else {
			itemHolder.commentTipTv.setVisibility(View.VISIBLE);
			loadMoreTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the article header, which the adapter shows through setHeaderView. It stores the
	 * header's child views in a fresh itemHolder, and later code fills them by way of that holder.
	 */
	private View buildListHeader() {
		itemHolder = new ArticleItemHolder();
		View view = LayoutInflater.from(this).inflate(
				ResourceHelper.getInstance(this).getLayoutId(
						"voice_information_detail_list_item1"), null);
		itemHolder.articleTitleTv = (TextView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"article_title_tv"));
		itemHolder.sourceTv = (TextView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"srouce_tv"));
		itemHolder.dateTimeTv = (TextView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"date_time_tv"));
		itemHolder.articleImageIv = (ImageView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"article_image_iv"));
		itemHolder.contentTv = (TextView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"content_tv"));

		itemHolder.commentTipTv = (TextView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"coment_tip_tv"));

		return view;
	}

	private void showArticle(ArticleDetailVo article) {
		// The share fields now describe the loaded article instead of the Intent extras. When the
		// summary is empty, the source text is shared as the content.
		sharedUrl = article.getPubPath();
		sharedTitle = article.getName();
		sharedContent = article.getSummary();
		if (TextUtils.isEmpty(sharedContent)) {
			sharedContent = article.getSource();
		}
		itemHolder.articleTitleTv.setText(article.getName());
		itemHolder.sourceTv.setText(article.getSource());

		String weburl = article.getImgUrl();
		if (weburl != null) {
			// imgUrl may hold several URLs joined by commas, and only the first is loaded. A null
			// imgUrl leaves the header image view untouched.
			String[] urls = weburl.split(",");

			System.out.println("display_image,onLoadingStarted, url="
					+ urls[0]);
			ImageLoader.getInstance().loadImage(urls[0], displayOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							int width = VoiceInfoArticleDetailActivity.this
									.getResources().getDisplayMetrics().widthPixels;// 获取屏幕的宽
							// Scales the image to full screen width while keeping its aspect
							// ratio. For example, an 800x600 bitmap on a 1080-pixel-wide screen
							// gives 600*1080/800 = 810. The multiplication comes first so the
							// integer division does not throw away precision.
							int newH = loadedImage.getHeight() * width
									/ loadedImage.getWidth();
							LayoutParams lp = itemHolder.articleImageIv
									.getLayoutParams();
							lp.height = newH;
							itemHolder.articleImageIv.setLayoutParams(lp);
							itemHolder.articleImageIv
									.setImageBitmap(loadedImage);

							// From here on, sharing sends the article's bitmap instead of the
							// launcher icon.
							shareImage = loadedImage;
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}

		String dateTimeStr;

		// If the publish date cannot be formatted, the date line is left empty and the header
		// still renders.
		try {
			dateTimeStr = DateUtils.formatRelativeTime(article.getPublishdate());
			itemHolder.dateTimeTv.setText(dateTimeStr);
		} catch (Exception e) {
			itemHolder.dateTimeTv.setText("");
			e.printStackTrace();
		}

		itemHolder.contentTv.setText(article.getContent());

		// If the comment count string is missing or not a number, it falls back to -1, which hides
		// the badge instead of showing a wrong number.
		try {
			commentCount = Integer.parseInt(article.getCommentCount());
		} catch (Exception e) {
			commentCount = -1;
			e.printStackTrace();
		}

		updateCommentCount();
	}

	/**
	 * INVISIBLE instead of GONE keeps the badge's space in the popup layout, so nearby icons do
	 * not shift when the count becomes known.
	 */
	private void updateCommentCount() {
		if (commentCount < 0) {
			commentCountTv.setVisibility(View.INVISIBLE);
		} else {
			commentCountTv.setVisibility(View.VISIBLE);
			commentCountTv.setText(commentCount + "");
		}
	}

	private void initMorePopup() {
		View view = getLayoutInflater().inflate(
				ResourceHelper.getInstance(this).getLayoutId(
						"voice_info_detail_more_mock_popup"), null);
		final VoiceInfoArticleDetailActivity activity = this;
		// Each dimension is rounded to the nearest pixel by adding 0.5 before truncating. For
		// example, 48.4 becomes 48 and 48.6 becomes 49.
		int height = (int) (getResources().getDimension(
				ResourceHelper.getInstance(this).getDimenId(
						"common_title_height")) + 0.5);

		// The popup height is the title bar height plus the popup body height, minus the indicator
		// height.
		int popupHeight = height
				+ (int) (getResources().getDimension(
						ResourceHelper.getInstance(this).getDimenId(
								"voice_info_more_mock_popup_height")) + 0.5)
				- (int) (getResources().getDimension(
						ResourceHelper.getInstance(this).getDimenId(
								"voice_info_indicator_height")) + 0.5);

		ImageView commentIv = (ImageView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"comment_iv"));
		// Same flow as the footer's "load more": dismiss, log the click with the active user id
		// (or "" when signed out), then open the full list with request code 1. onActivityResult
		// only handles that code.
		commentIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				morePopup.dismiss();

				UserModel user = AccountsDbAdapter.getInstance(activity)
						.getActiveProfile();
				String userId;
				if (user != null) {
					userId = user.getmUserid();
				} else {
					userId = "";
				}

				String cityCode = PrefsUtil.getString(
						activity, "selected_city_code");
				StatisticProxy.getInstance().onEvent(activity,
						"m0101",
						cityCode, DeviceUtils.getAppVersionName(activity),
						"clk_news_other", "资讯详情页_右上功能区评论列表入口按钮",
						"", userId);

				Intent intent = new Intent(activity,
						VoiceInfoArticleCommentPullListActivity.class);
				intent.putExtra("articleId", articleId);
				intent.putExtra("commentCount", commentCount + "");
				startActivityForResult(intent, 1);
			}
		});

		commentCountTv = (TextView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"comment_count_tv"));

		updateCommentCount();

		ImageView backIv = (ImageView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"back_ib"));
		// Closes the screen the same way as the title bar's back button and onBackPressed. The
		// count extra is included only when it is known.
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (commentCount >= 0) {
					intent.putExtra("commentCount", commentCount + "");
				}
				setResult(Activity.RESULT_OK, intent);
				morePopup.dismiss();
				VoiceInfoArticleDetailActivity.this.finish();
			}
		});

		ImageView moreIv = (ImageView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"more_ib"));
		moreIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				morePopup.dismiss();
			}
		});

		// A focusable popup, so it takes key events and back presses while open.
		morePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				popupHeight, true);

		// A transparent background drawable, which lets the popup be dismissed by outside touches
		// and the back key.
		morePopup.setBackgroundDrawable(new PaintDrawable(0));

		// Restores the full window alpha that showMorePopup lowered to 0.5. The same restore
		// exists for commentPopup.
		morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (morePopup != null) {
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					morePopup.dismiss();
				}
			}
		});

		//点击分享按钮，弹出弹出框
		view.findViewById(ResourceHelper.getInstance(this).getViewId("info_shared"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds a new share menu on each click, so it always gets the current
						// share fields and image. socialService is a field initializer, so it is
						// already set when this runs.
						ShareMenuPopup mShareMenuPopup = new ShareMenuPopup(
								VoiceInfoArticleDetailActivity.this,
								socialService, qqSsoHandler, wxHandler);
						mShareMenuPopup.setCustomShare(true);
						mShareMenuPopup.setShowSource(true);
						mShareMenuPopup.setShareData(sharedTitle,
								sharedUrl, sharedContent,
								shareImage);
						mShareMenuPopup.showAtLocation(VoiceInfoArticleDetailActivity.this
								.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
					}
				});
	}

	/**
	 * Only the cancel entry is wired here. replyDeleteTv's text and listener are replaced on every
	 * list item tap, depending on who wrote the comment.
	 */
	private void initCommentPopup() {
		View view = getLayoutInflater().inflate(
				ResourceHelper.getInstance(this).getLayoutId(
						"voice_information_detail_comment_popup"), null);

		replyDeleteTv = (TextView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"reply_delete_tv"));

		TextView canselTv = (TextView) view
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"cansel_tv"));
		canselTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentPopup.dismiss();
			}
		});

		commentPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		commentPopup.setBackgroundDrawable(new PaintDrawable(0));

		commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (commentPopup != null) {
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					commentPopup.dismiss();
				}
			}
		});
	}

	/**
	 * Dims the window to half alpha while the popup is open. The dismiss listener set in
	 * initCommentPopup sets it back to 1.
	 */
	private void showCommentPopup() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		commentPopup.setOutsideTouchable(true);
		commentPopup.showAtLocation(rootView, Gravity.BOTTOM
				| Gravity.LEFT, 0, 0);
	}

	private void showMorePopup() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		morePopup.setOutsideTouchable(true);
		Rect frame = new Rect();
		// frame.top is where the visible window area starts, so the popup is placed below the
		// status bar instead of under it.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		morePopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT,
				0, frame.top);
	}

	private void initCommentList() {
		detailListView = (ListView) findViewById(ResourceHelper
				.getInstance(this).getViewId("article_detail_lv"));
		footerView = getLayoutInflater().inflate(
				ResourceHelper.getInstance(this).getLayoutId(
						"voice_information_detail_list_footer"), null);
		loadMoreTv = (TextView) footerView
				.findViewById(ResourceHelper.getInstance(this).getViewId(
						"load_more_tv"));
		loadMoreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserModel user = AccountsDbAdapter.getInstance(
						VoiceInfoArticleDetailActivity.this)
						.getActiveProfile();
				String userId;
				if (user != null) {
					userId = user.getmUserid();
				} else {
					userId = "";
				}

				String cityCode = PrefsUtil.getString(
						VoiceInfoArticleDetailActivity.this, "selected_city_code");

				StatisticProxy.getInstance().onEvent(VoiceInfoArticleDetailActivity.this, "m0101",
						cityCode, DeviceUtils.getAppVersionName(VoiceInfoArticleDetailActivity.this),
						"clk_news_other", "资讯详情页_查看更多", "", userId);

				Intent intent = new Intent(VoiceInfoArticleDetailActivity.this,
						VoiceInfoArticleCommentPullListActivity.class);
				intent.putExtra("articleId", articleId);
				intent.putExtra("commentCount", commentCount + "");
				startActivityForResult(intent, 1);
			}
		});
		// The footer is added before setAdapter. The ListView then wraps the adapter, which is why
		// item clicks look rows up through parent.getAdapter().
		detailListView.addFooterView(footerView);
		detailListView.setDivider(null);
		commentAdapter = new CommentDetailAdapter(
				VoiceInfoArticleDetailActivity.this);
		commentAdapter.setHeaderView(buildListHeader());
		detailListView.setAdapter(commentAdapter);

		detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks on the header or footer rows give items that are not Comment2FormVo, so
				// the instanceof check ignores them. A signed-out user is sent to LoginActivity
				// instead of getting the popup.
				Object obj = parent.getAdapter().getItem(position);
				if ((obj != null) && (obj instanceof Comment2FormVo)) {
					UserModel user = AccountsDbAdapter.getInstance(
							VoiceInfoArticleDetailActivity.this)
							.getActiveProfile();
					if (user != null) {
						selectedComment = (Comment2FormVo) obj;
						// Comments written by the active user get a delete entry, and everyone
						// else's comments get a reply entry.
						if (user.getmUserid().equals(
								selectedComment.getUserId())) {
							replyDeleteTv.setText("删除");
							replyDeleteTv
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											commentPopup.dismiss();

											DialogUtil
													.showAlertDialog(
															VoiceInfoArticleDetailActivity.this,
															"删除的评论将在评论列表中消失，确定删除吗？",
															"确定",
															new android.content.DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	if (DeviceUtils
																			.isNetworkAvailable(VoiceInfoArticleDetailActivity.this)) {
																		// The progress dialog is shown before the request
																		// and dismissed in COMMENT_DELATE_RESULT. Without
																		// network nothing is sent and the popup stays open.
																		progressDialog = DialogUtil
																				.showProgressDialog(
																						VoiceInfoArticleDetailActivity.this,
																						"删除中");

																		deleteComment(selectedComment
																				.getId());

																		commentPopup
																				.dismiss();
																	} else {
																		Toast.makeText(
																				VoiceInfoArticleDetailActivity.this,
																				"网络不可用",
																				Toast.LENGTH_LONG)
																				.show();
																	}
																}
															},
															"取消",
															null);
										}
									});
						} else {
							replyDeleteTv.setText("回复");
							replyDeleteTv
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											UserModel user = AccountsDbAdapter
													.getInstance(
															VoiceInfoArticleDetailActivity.this)
													.getActiveProfile();
											String userId;
											if (user != null) {
												userId = user.getmUserid();
											} else {
												userId = "";
											}

											String cityCode = PrefsUtil.getString(VoiceInfoArticleDetailActivity.this,
													"selected_city_code");
											StatisticProxy
													.getInstance()
													.onEvent(
															VoiceInfoArticleDetailActivity.this,
															"m0101",
															cityCode,
															DeviceUtils.getAppVersionName(VoiceInfoArticleDetailActivity.this),
															"clk_news_other",
															"资讯详情页_查看更多",
															"", userId);

											Intent intent = new Intent(
													VoiceInfoArticleDetailActivity.this,
													VoiceInfoArticleCommentPullListActivity.class);
											intent.putExtra("articleId",
													articleId);
											// Passes the tapped comment to the list screen with
											// request code 1, so the count it returns is picked up
											// in onActivityResult.
											intent.putExtra("selectedComment",
													selectedComment);
											intent.putExtra("commentCount",
													commentCount + "");
											startActivityForResult(intent,
													1);
											commentPopup.dismiss();
										}
									});
						}

						showCommentPopup();
					} else {
						Intent intent = new Intent(VoiceInfoArticleDetailActivity.this, LoginActivity.class);
						intent.putExtra("TO_LOGIN",true);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * The title bar's back button returns the count the same way as the popup's back button and
	 * onBackPressed.
	 */
	private void initTitleBar() {
		ImageView backIv = (ImageView) findViewById(ResourceHelper
				.getInstance(this).getViewId("back_ib"));
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (commentCount >= 0) {
					intent.putExtra("commentCount", commentCount + "");
				}
				setResult(Activity.RESULT_OK, intent);
				VoiceInfoArticleDetailActivity.this.finish();
			}
		});

		moreButton = (ImageView) findViewById(ResourceHelper
				.getInstance(this).getViewId("more_ib"));
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMorePopup();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled, and the result code is not checked. A missing, negative
		// or non-numeric count leaves the current commentCount as it is.
		if ((requestCode == 1) && (data != null)) {
			String commentCountStr = data.getStringExtra("commentCount");
			if (commentCountStr != null) {
				try {
					int count = Integer.parseInt(commentCountStr);
					if (count >= 0) {
						commentCount = count;
						updateCommentCount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does nothing when no access ticket is stored. A fresh ticket submits right away, and a stale
	 * one is refreshed first and submitted from the refresh callback.
	 */
	private void checkLoginAndSubmit() {
		String accessTicket = PrefsUtil.getString(
				this, "current_access_ticket");
		if (accessTicket.isEmpty()) {
			return;
		}

		if (!AccessTicketProxy.getInstance(VoiceInfoArticleDetailActivity.this)
				.isTicketFresh()) {

			AccessTicketProxy.getInstance(VoiceInfoArticleDetailActivity.this)
					.refreshTicket(accessTicket,
							new AccessTicketProxy.TicketCallback() {

								@Override
								public void onFailed(int reason) {
									Toast.makeText(VoiceInfoArticleDetailActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
								}

								@Override
								public void onSuccess(String ticket) {
									// submitComment reads the ticket from preferences again
									// instead of using the ticket argument.
									submitComment();
								}

								@Override
								public void onFailed(String rtncode) {
									// Only rtncode "900902" is acted on, and any other string code
									// ends with no message to the user. With that code, a stored
									// flag of 1 re-logs in with the stored values and then
									// submits. Otherwise the active profile is marked inactive,
									// the ticket is removed and the login screen opens.
									if (rtncode
											.equalsIgnoreCase("900902")) {

										if (PrefsUtil.getInt(VoiceInfoArticleDetailActivity.this, "user_info03") == 1) {
											String currentAccount = PrefsUtil.getString(
													VoiceInfoArticleDetailActivity.this, "user_info01");
											String currentPwd = PrefsUtil.getString(
													VoiceInfoArticleDetailActivity.this, "user_info02");
											UserProxy.getInstance(
													VoiceInfoArticleDetailActivity.this).loginByAccount(
													currentAccount, currentPwd, "", new UserProxy.StringCallback() {
														@Override
														public void onSuccess(String result) {
															submitComment();
														}

														@Override
														public void onFailed(String result) {
															Toast.makeText(VoiceInfoArticleDetailActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
														}
													});
										} else {
											UserModel user = AccountsDbAdapter.getInstance(VoiceInfoArticleDetailActivity.this)
													.getActiveProfile();
											if (user != null) {
												currentUserId = user.getmUserid();
												AccountsDbAdapter.getInstance(VoiceInfoArticleDetailActivity.this)
														.updateUserStatus(currentUserId, false);
											}
											PrefsUtil.remove(
													getApplicationContext(),"current_access_ticket");
											Intent intent = new Intent(VoiceInfoArticleDetailActivity.this, LoginActivity.class);
											intent.putExtra("TO_LOGIN", true);
											startActivity(intent);
										}
									}
								}
							});
		} else {
			submitComment();
		}
	}

	/**
	 * Requires an active profile, since nickname and userId are read without a null check. The
	 * send button checks this before the flow reaches here.
	 */
	private void submitComment() {
		final String accessTicket = PrefsUtil.getString(
				this, "current_access_ticket");

		UserModel user = AccountsDbAdapter.getInstance(this)
				.getActiveProfile();
		String nickname = user.getmNickname();
		String userId = user.getmUserid();

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("content", commentContent);
		param.put("articleId", articleId);
		param.put("token", accessTicket);
		param.put("nickname", nickname);
		// Posts a top-level comment: parentId "0", empty target user fields and isRootReply "1".
		param.put("parentId", "0");
		param.put("toUserId", "");
		param.put("toNickname", "");
		param.put("isRootReply", "1");

		// A local copy of the new comment, marked temp. CommentCommitCallback gives it the server
		// id on success, and messageHandler then adds it to the adapter so it appears without
		// reloading.
		final Comment2FormVo comment = new Comment2FormVo();
		comment.setTemp(true);
		comment.setArticleId(articleId);
		comment.setContent(commentContent);
		comment.setCreateTime(DateUtils.formatDateTime(new Date()));
		comment.setNickname(nickname);
		comment.setUserId(userId);

		String cityCode = PrefsUtil.getString(this, "selected_city_code");
		// The cityCode parameter is sent only when AppConfig.city is not DEFAULT. v_code always
		// carries a value: the stored city code, or the fixed string otherwise.
		if (AppConfig.city != AppConfig.CITYLIST.DEFAULT) {
			param.put("cityCode", cityCode);
		}else {
			cityCode = "000000";
		}
		param.put("v_code", cityCode);

		CommentCommitCallback callback = new CommentCommitCallback(comment);

		progressDialog = DialogUtil
				.showProgressDialog(VoiceInfoArticleDetailActivity.this,
						"提交中");

		agent.fetchNewsList(callback, param);

	}

	/**
	 * Holds the temp comment created for one submission, so the callback can complete and post
	 * that same object.
	 */
	private class CommentCommitCallback implements ObjectCallback {

		private Comment2FormVo comment = null;

		public CommentCommitCallback(Comment2FormVo comment) {
			this.comment = comment;
		}

		public void onObjectReceived(int statusCode, JSONObject jsonObj) {
			// Success needs HTTP 200, a non-null JSON object, rtnCode matching the expected value,
			// and a result field equal to "success". Every other outcome, including a Gson parse
			// error, posts a failed COMMENT_COMMIT_RESULT with no object.
			if ((statusCode == HttpURLConnection.HTTP_OK)
					&& (jsonObj != null)) {
				JSONObject headObj = jsonObj.optJSONObject("head");
				if (headObj.optString("rtnCode").equalsIgnoreCase(
						"000000")) {
					String body = jsonObj.optString("body");

					try {
						CommitCommentResult result = gson.fromJson(body,
								CommitCommentResult.class);
						if ((result != null) && "success".equals(result.getResult())) {
							comment.setId(result.getCommentId());
							postResult(Constants.COMMENT_COMMIT_RESULT, true,
									comment);
						} else {
							postResult(Constants.COMMENT_COMMIT_RESULT, false,
									null);
						}
					} catch (Exception e) {
						postResult(Constants.COMMENT_COMMIT_RESULT, false, null);
						e.printStackTrace();
					}
				} else {
					postResult(Constants.COMMENT_COMMIT_RESULT, false, null);
				}
			} else {
				postResult(Constants.COMMENT_COMMIT_RESULT, false, null);
			}
		}
	}

	/**
	 * Empties the box, closes the emoji area and hides the keyboard.
	 */
	private void clearInput() {
		inputEdit.setText("");// 清空
		faceLayout.dismissOperateArea();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	private void initInputBar() {
		faceLayout = (FaceRelativeLayout) findViewById(ResourceHelper
				.getInstance(this).getViewId("chat_input_layout"));
		focusView = (TextView) findViewById(ResourceHelper.getInstance(this)
				.getViewId("view1"));
		sendButton = (Button) findViewById(ResourceHelper.getInstance(this)
				.getViewId("chat_btn_send"));
		// Starts unclickable. The TextWatcher and onResume switch both clickability and background
		// together, based on whether the box has any text.
		sendButton.setClickable(false);
		inputEdit = (EditText) findViewById(ResourceHelper.getInstance(this)
				.getViewId("chat_edit_input"));
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (inputEdit.getText().length() > 0) {
					sendButton.setClickable(true);
					sendButton.setBackgroundResource(ResourceHelper
							.getInstance(VoiceInfoArticleDetailActivity.this)
							.getDrawableId("btn_login"));
				} else {
					sendButton.setClickable(false);
					sendButton.setBackgroundResource(ResourceHelper
							.getInstance(VoiceInfoArticleDetailActivity.this)
							.getDrawableId("btn_login_disable"));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus, the emoji area is closed first so it and the keyboard are not
				// both shown.
				if (hasFocus) {
					faceLayout.dismissOperateArea();
					InputMethodManager imm = (InputMethodManager) inputEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		});
		// 发送按钮点击事件
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentStr = inputEdit.getText().toString();

				// The 1000 limit is checked on the repaired string. Text that is non-empty before
				// repairUtf8 but empty after it is rejected as blank. For example, 1001 characters
				// is rejected, and exactly 1000 is accepted.
				String utf8Str = DeviceUtils.repairUtf8(commentStr);
				int utf8Len = utf8Str.length();
				if (utf8Len > 1000) {
					Toast toast = Toast.makeText(
							VoiceInfoArticleDetailActivity.this,
							"您最多可输入1000字", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				if ((commentStr.length() > 0)
						&& (utf8Len == 0)) {
					Toast toast = Toast.makeText(
							VoiceInfoArticleDetailActivity.this,
							"输入内容不能为空", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				// Stored before the login and network checks, because submitComment may run later
				// from an async callback and reads this field.
				commentContent = utf8Str;

				UserModel user = AccountsDbAdapter.getInstance(
						VoiceInfoArticleDetailActivity.this)
						.getActiveProfile();
				if (user != null) {
					if (DeviceUtils
							.isNetworkAvailable(VoiceInfoArticleDetailActivity.this)) {
						checkLoginAndSubmit();
					} else {
						Toast.makeText(VoiceInfoArticleDetailActivity.this,
								"网络不可用", Toast.LENGTH_LONG).show();
					}
				} else {
					Intent intent = new Intent(
							VoiceInfoArticleDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("TO_LOGIN", true);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When dismissOperateArea returns true, back only does that. Otherwise the screen closes
		// and returns the count as a string extra if it is known.
		if (!faceLayout.dismissOperateArea()) {
			Intent intent = new Intent();
			if (commentCount >= 0) {
				intent.putExtra("commentCount", commentCount + "");
			}
			setResult(Activity.RESULT_OK, intent);
			VoiceInfoArticleDetailActivity.this.finish();
		}
	}

	private void initImageOptions() {

		// Shows a loading drawable (the loading icon key plus "_190") while the image loads,
		// caches in memory and on disk, respects EXIF orientation and fades the image in over 300
		// ms.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceHelper.getInstance(this)
						.getDrawableId(AppConfig.loadingIconKey + "_190"))
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * A null isSuccess attaches no Bundle. The handler then reads the default false and treats the
	 * message as a failure.
	 */
	private void postResult(int what, Boolean isSuccess, Object obj) {
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		if (isSuccess != null) {
			Bundle data = new Bundle();
			data.putBoolean("isSuccess", isSuccess);
			msg.setData(data);
		}
		messageHandler.sendMessage(msg);
	}

	/**
	 * Created during field initialization, so it is bound to the thread that constructs the
	 * activity. Every result from the callbacks passes through it before touching views.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constants.ARTICLE_LOAD_RESULT:
					// The loading layer is hidden and the content shown whether or not the article
					// load succeeded. On failure only a toast follows.
					if(loadingLayout != null) {
						if(loadingView != null) {
							loadingView.stopAnimation();
						}
						loadingLayout.setVisibility(View.INVISIBLE);
						contentView.setVisibility(View.VISIBLE);
					}

					Log.d("voice", "1");
					if (msg.getData().getBoolean("isSuccess", false)) {
						if (msg.obj != null) {
							if(contentView.getVisibility() != View.VISIBLE) {
								contentView.setVisibility(View.VISIBLE);
							}
							showArticle((ArticleDetailVo) msg.obj);
						} else {
							Toast.makeText(VoiceInfoArticleDetailActivity.this,
									"文章获取失败，请稍后尝试", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(VoiceInfoArticleDetailActivity.this,
								"文章获取失败，请稍后尝试", Toast.LENGTH_LONG).show();
					}
					break;
				case Constants.COMMENT_LOAD_RESULT:
					if (msg.getData().getBoolean("isSuccess", false)) {
						if (msg.obj != null) {
							// setComments replaces the adapter's list. An empty list leaves the
							// adapter as it was, and loadedCount is unchanged, so the footer falls
							// back to the empty tip.
							List<Comment2FormVo> comments = (List<Comment2FormVo>) msg.obj;
							if (comments.size() > 0) {
								loadedCount += comments.size();
								commentAdapter.setComments(comments);
								commentAdapter.notifyDataSetChanged();
							}

							updateCommentFooter();
						} else {
							Toast.makeText(
									VoiceInfoArticleDetailActivity.this,
									"评论获取失败，请稍后重试", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(VoiceInfoArticleDetailActivity.this,
								"评论获取失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
					break;
				case Constants.COMMENT_APPEND_LOAD_RESULT:
					if (msg.getData().getBoolean("isSuccess", false)) {
						if (msg.obj != null) {
							List<Comment2FormVo> comments = (List<Comment2FormVo>) msg.obj;
							if (comments.size() > 0) {
								// loadedCount grows by the number received even when mergeComments
								// returns false, which is the case that shows the "no more
								// comments" toast.
								loadedCount += comments.size();
								if (commentAdapter.mergeComments(comments)) {
									commentAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(
											VoiceInfoArticleDetailActivity.this,
											"没有更多评论了", Toast.LENGTH_LONG)
											.show();
								}
							} else {
								Toast.makeText(VoiceInfoArticleDetailActivity.this,
										"没有更多评论了", Toast.LENGTH_LONG).show();
							}

							updateCommentFooter();
						} else {
							Toast.makeText(
									VoiceInfoArticleDetailActivity.this,
									"评论获取失败，请稍后重试", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(VoiceInfoArticleDetailActivity.this,
								"评论获取失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
					break;
				case Constants.COMMENT_COMMIT_RESULT:
					if (progressDialog != null) {
						Log.d("voice", "2");
						progressDialog.dismiss();
					}
					if (msg.getData().getBoolean("isSuccess", false)) {
						// An unknown count of -1 becomes 0 here and the badge becomes visible.
						commentCount++;
						updateCommentCount();

						inputEdit.setText("");
						inputEdit.setHint("发表您的意见吧");

						Comment2FormVo comment = (Comment2FormVo) msg.obj;
						commentAdapter.addComment(comment);
						commentAdapter.notifyDataSetChanged();
						// Position 1 is the first row after the article header, where the new
						// comment is expected to appear.
						detailListView.setSelection(1);
						clearInput();

						// The success message is shown from both callbacks, with the points value
						// on success and as a plain toast on error. runOnUiThread is used because
						// these callbacks are not routed through messageHandler.
						PointProxy.getInstance(VoiceInfoArticleDetailActivity.this)
								.getPointsChange(appId,
										PrefsUtil.getString(
												VoiceInfoArticleDetailActivity.this,
												"selected_city_code"),
										PrefsUtil.getString(
												VoiceInfoArticleDetailActivity.this,
												"current_access_ticket"),
										new PointProxy.PointCallback() {

											@Override
											public void onSuccess(final String points) {
												Log.d("Point", "VoiceInfoArticleDetailActivity-points = " + points);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														DialogUtil.showCustomToast(VoiceInfoArticleDetailActivity.this,
																"发布评论成功", points);
													}
												});

											}

											@Override
											public void onError(final String rtnCode, final String rtnMsg) {
												Log.d("Point", "VoiceInfoArticleDetailActivity-rtnCode = " + rtnCode + " rtnMsg = " + rtnMsg);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(VoiceInfoArticleDetailActivity.this,
																"发布评论成功", Toast.LENGTH_LONG).show();
													}
												});
											}

										});

						updateCommentFooter();
					} else {
						Toast.makeText(VoiceInfoArticleDetailActivity.this,
								"评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
					break;
				case Constants.COMMENT_DELATE_RESULT:
					if (progressDialog != null) {
						Log.d("voice", "3");
						progressDialog.dismiss();
					}
					// The comment popup is dismissed again whatever the outcome, and the count is
					// decremented only when the server confirmed the delete.
					commentPopup.dismiss();
					if (msg.getData().getBoolean("isSuccess", false)) {
						commentCount--;
						updateCommentCount();

						String commentId = (String) msg.obj;
						// The adapter is refreshed only when removeCommentById reports that it
						// found and removed the id.
						if (commentAdapter.removeCommentById(commentId)) {
							commentAdapter.notifyDataSetChanged();
						}

						updateCommentFooter();
					} else {
						Toast.makeText(VoiceInfoArticleDetailActivity.this,
								"评论删除失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	};

	/**
	 * On any failure (bad status, null JSON, non-matching rtnCode, parse error or null result),
	 * ARTICLE_LOAD_RESULT is posted with false and the handler shows a toast.
	 */
	private void loadArticle(final String articleId) {
		agent.fetchArticleDetail(new ObjectCallback() {
			public void onObjectReceived(int statusCode, JSONObject jsonObj) {
				if ((statusCode == HttpURLConnection.HTTP_OK)
						&& (jsonObj != null)) {
					JSONObject headObj = jsonObj.optJSONObject("head");
					if (headObj.optString("rtnCode").equalsIgnoreCase(
							"000000")) {
						String body = jsonObj.optString("body");

						try {
							ArticleDetailVo hotArticle = gson.fromJson(body,
									ArticleDetailVo.class);
							if (hotArticle != null) {
								postResult(Constants.ARTICLE_LOAD_RESULT,
										true, hotArticle);
							} else {
								postResult(Constants.ARTICLE_LOAD_RESULT,
										false, null);
							}
						} catch (Exception e) {
							postResult(Constants.ARTICLE_LOAD_RESULT, false,
									null);
							e.printStackTrace();
						}
					} else {
						postResult(Constants.ARTICLE_LOAD_RESULT, false, null);
					}
				} else {
					postResult(Constants.ARTICLE_LOAD_RESULT, false, null);
				}
			}
		}, articleId);

	}

	/**
	 * Sends loadedCount as the offset, followed by the fixed arguments shown. A non-null parsed
	 * list goes to the initial-load or append message depending on whether anything was loaded
	 * before. Every failure posts COMMENT_LOAD_RESULT.
	 */
	private void loadComments(final String articleId) {
		agent.fetchArticleComments(new ObjectCallback() {
			public void onObjectReceived(int statusCode, JSONObject jsonObj) {
				if ((statusCode == HttpURLConnection.HTTP_OK)
						&& (jsonObj != null)) {
					JSONObject headObj = jsonObj.optJSONObject("head");
					if (headObj.optString("rtnCode").equalsIgnoreCase(
							"000000")) {
						String body = jsonObj.optString("body");

						try {
							Type type = new TypeToken<List<Comment2FormVo>>() {
							}.getType();
							List<Comment2FormVo> commentList = gson.fromJson(
									body, type);
							if (commentList != null) {
								if (loadedCount == 0) {
									postResult(Constants.COMMENT_LOAD_RESULT,
											true, commentList);
								} else {
									postResult(
											Constants.COMMENT_APPEND_LOAD_RESULT,
											true, commentList);
								}
							} else {
								postResult(Constants.COMMENT_LOAD_RESULT,
										false, null);
							}
						} catch (Exception e) {
							postResult(Constants.COMMENT_LOAD_RESULT, false,
									null);
							e.printStackTrace();
						}
					} else {
						postResult(Constants.COMMENT_LOAD_RESULT, false, null);
					}
				} else {
					postResult(Constants.COMMENT_LOAD_RESULT, false, null);
				}
			}
		}, articleId, loadedCount + "", "3", "0", "0", "2");

	}

	/**
	 * Only a body equal to "success", ignoring case, counts as deleted. The commentId is passed
	 * back as the message object so the handler can remove that row.
	 */
	private void deleteComment(final String commentId) {
		agent.fetchNewsItem(new ObjectCallback() {
			public void onObjectReceived(int statusCode, JSONObject jsonObj) {
				if ((statusCode == HttpURLConnection.HTTP_OK)
						&& (jsonObj != null)) {
					JSONObject headObj = jsonObj.optJSONObject("head");
					if (headObj.optString("rtnCode").equalsIgnoreCase(
							"000000")) {
						String body = jsonObj.optString("body");

						try {
							if ("success".equalsIgnoreCase(body)) {
								postResult(Constants.COMMENT_DELATE_RESULT,
										true, commentId);
							} else {
								postResult(Constants.COMMENT_DELATE_RESULT,
										false, null);
							}
						} catch (Exception e) {
							postResult(Constants.COMMENT_DELATE_RESULT, false,
									null);
							e.printStackTrace();
						}
					} else {
						postResult(Constants.COMMENT_DELATE_RESULT, false,
								null);
					}
				} else {
					postResult(Constants.COMMENT_DELATE_RESULT, false, null);
				}
			}
		}, commentId);

	}

	/**
	 * Holds the header row's views, filled once by buildListHeader and written by showArticle and
	 * updateCommentFooter.
	 */
	private class ArticleItemHolder {
		private TextView articleTitleTv = null;
		private TextView sourceTv = null;
		private TextView dateTimeTv = null;
		private ImageView articleImageIv = null;
		private TextView contentTv = null;
		private TextView commentTipTv = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		/* 更新输入框按钮状态 */
		if (inputEdit.getText().length() > 0) {
			sendButton.setClickable(true);
			sendButton.setBackgroundResource(ResourceHelper.getInstance(this)
					.getDrawableId("btn_login"));
		} else {
			sendButton.setClickable(false);
			sendButton.setBackgroundResource(ResourceHelper.getInstance(this)
					.getDrawableId("btn_login_disable"));
		}

		UserModel user = AccountsDbAdapter.getInstance(
				VoiceInfoArticleDetailActivity.this)
				.getActiveProfile();
		String userId;
		if (user != null) {
			userId = user.getmUserid();
		} else {
			userId = "";
		}

		String cityCode = PrefsUtil.getString(
				VoiceInfoArticleDetailActivity.this, "selected_city_code");

		// Logs a page view with the current time, using the active user id or "" when no profile
		// is active.
		Long slideTime = System.currentTimeMillis();
		Log.d("StatisticProxy", "StatisticProxy.getInstance()= " + StatisticProxy.getInstance()
				+ " userId= " + userId);
		StatisticProxy.getInstance().onPageViews(
				VoiceInfoArticleDetailActivity.this, "m0101", cityCode,
				DeviceUtils.getAppVersionName(this), "", userId, "我的声音_资讯_详情", "VoiceInfoArticleDetailActivity", slideTime);
	}

	// ----------------------------点击空白区域 隐藏键盘----------------------------------------

	/**
	 * 点击输入区域以外的地方时隐藏键盘。
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked. When an EditText has focus and the touch lands outside
		// faceLayout while the input method is active, the keyboard is hidden, focus moves to
		// focusView and the event is consumed, so the tap does not reach other views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean result = imm.isActive();
				if (result) {
					hideKeyboard(v.getWindowToken());
					inputEdit.setHint("发表您的意见吧");
					focusView.requestFocus();
				} else {
					return super.dispatchTouchEvent(ev);
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 焦点在输入框上且触点不在输入区域内时返回true
	 *
	 * @param v
	 * @param ev
	 * @return
	 */
	private boolean isTouchOutsideInput(View v, MotionEvent ev) {
		// Returns true only when the focused view is an EditText and the touch is outside
		// faceLayout's bounds, which are compared using its window location. The edges count as
		// outside. For example, with faceLayout at (0, 1700) and size 1080x220, y = 1800 is inside
		// and y = 1000 is outside.
		if ((v != null) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			faceLayout.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + faceLayout.getHeight(), right = left
					+ faceLayout.getWidth();
			boolean isInFaceLayout = (ev.getX() > left)
					&& (ev.getX() < right)
					&& (ev.getY() > top)
					&& (ev.getY() < bottom);
			return !isInFaceLayout;
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		// A null token, such as from a view not attached to a window, hides nothing.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A field initializer, so it is set when the activity is constructed, before onCreate and any
	 * share click.
	 */
	private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");

}
