/*
 * Binds a list of article records to list rows that show a thumbnail, a title, a relative publish
 * time, a two-line summary and either a comment badge or an orange label. getView asks
 * getItemViewType for a type and passes both current types to getArticleView. getArticleView
 * inflates or reuses a row, fills an ArticleViewHolder through initViews, and then bindItem fills
 * that holder. The summary is split by hand across two text views: measureCharCount estimates how
 * many characters fit on one line from the screen width, the content margins and the thumbnail
 * width that resizeImage set. Tapping the comment badge opens the comment page through the
 * fragment, so the fragment must be non-null for that path.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity;
import com.zalneno.smw.ui.widget.ExtendPhotoGridView;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 文章列表数据适配器
 */
public class ArticleListAdapter3 extends BaseAdapter {
	
	//默认图片宽高比例
	private final float imageRatio = 0.75f;
	//页面显示上下限文，在Activity对应的UI中使用
	private Context context = null;
	//用于启动评论页面
	private Fragment fragment = null;
	//文章列表
	private List<ArticleBasicVo> articles = null;
	//新闻图片加载所需要的参数集合，来源于ImageLoader组件
	private DisplayImageOptions displayOptions = null; 
	int mode=0;
	
	/**
	 * ArticleListAdapter3的构造函数
	 * @param context 页面显示上下限文，在Activity对应的UI中使用
	 * @param fragment 用于启动评论页面
	 * @param mode 模式
	 */
	public ArticleListAdapter3(Context context, Fragment fragment,int mode) {
		this.context = context;
		this.fragment = fragment;
		// initOptions resolves its placeholder through context, so context must be assigned before
		// this call.
		initOptions();
		this.mode=mode;

	}
	
	/**
	 *	初始化图片加载的相关设置
	 */
	private void initOptions() {
		// The placeholder drawable is looked up by name, the loading icon key plus the suffix
		// "_110". Loaded images are cached in memory and on disk and fade in over 300 ms.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.loadingIconKey+"_110"))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/** 
	 * 设置新闻列表数据
	 * @param articles 新闻列表
	 */
	public void setArticles(List<ArticleBasicVo> articles) {
		// Only the reference is replaced. Neither this method nor addArticles calls
		// notifyDataSetChanged, so the caller must do it.
		this.articles = articles;
	}
	
	/**
	 * 加载更多的文章时候调用
	 * @param comingArticles 新加载的文章列表
	 */
	public void addArticles(List<ArticleBasicVo> comingArticles) {

		// With no list held yet, the incoming list itself is adopted, so later addAll calls change
		// the caller's list. That list must support addAll.
		if(this.articles == null) {
			this.articles = comingArticles;
		} else {
			this.articles.addAll(comingArticles);
		}
	}

	@Override
	public int getCount() {
	
		int count = 0;
		// Before any list is set, the count is 0, so the list view asks for no rows.
		if(this.articles != null){
			count += this.articles.size();
		}
	
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set. Out-of-range positions throw from List.get.
		return this.articles == null ? null : this.articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the number of characters that fit on one summary line. The available width is the
	 * screen width minus the content layout's left and right margins minus the thumbnail width, or
	 * minus nothing when the row has no image. That width is divided by the measured width of one
	 * full-width CJK glyph at the given sp size.
	 */
	private int measureCharCount(View convertView, ArticleViewHolder holder, float size, boolean haveImage) {
		
		//内容文本框的宽度
		LinearLayout contentLayout = (LinearLayout) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("item_content_layout"));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)(contentLayout.getLayoutParams());
		
		//获取显示屏的属性
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Reads the width that resizeImage set on the thumbnail in initViews, so this depends on
		// initViews having run for this row.
		int width = ((LinearLayout.LayoutParams)(holder.coverImage.getLayoutParams())).width;

		//文本框的宽度为：屏幕宽度 - 内容区域的左右边距 - 图片的宽度（无图片时为0）
		if(!haveImage)
			width = 0;
		
		// Example: a 1080 px screen with 30 px margins on each side and a 275 px thumbnail gives
		// 1080 - 60 - 275 = 745 px.
		int contentTextRealWidth = displayMetrics.widthPixels-layoutParams.leftMargin-layoutParams.rightMargin-width;
		
		//计算最大一行可以显示的字符个数
		Paint p = new Paint();
		float fontSize = size;
		// Converts sp to pixels with the display density. For example, 14 sp at density 3.0
		// becomes 42 px.
		fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, context.getResources().getDisplayMetrics());
		// Continuing the example: 745 / 42 is about 17.7, which truncates to 17, and after
		// subtracting one the method returns 16 characters.
		p.setTextSize(fontSize);
		//计算每一个字对于文本框的比例从而判定可以显示多少个字
		return (int) (contentTextRealWidth / p.measureText("帼"))-1;
	}
	
	//重新调整图片大小，确保文章列表图片和页面的比例合理
	private void resizeImage(ImageView image, View convertView) {
		//详细代码参考measureCharCount内部的解释
		LinearLayout contentLayout = (LinearLayout) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("item_content_layout"));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)(contentLayout.getLayoutParams());
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
		// The thumbnail takes 27% of the content width, rounded to the nearest pixel. Example:
		// (1080 - 60) * 0.27 + 0.5 = 275.9, which gives 275 px.
		params.width = (int) ((displayMetrics.widthPixels-layoutParams.leftMargin-layoutParams.rightMargin)*0.27 + 0.5);
		// The height keeps a 0.75 ratio to the width. For example, 275 * 0.75 + 0.5 gives 206 px.
		params.height = (int) (params.width * imageRatio + 0.5);
		image.setLayoutParams(params);
	}
	
	//设置文章列表的内容显示
	private void setSummary(ArticleViewHolder holder, String content, View convertView, boolean haveImage) {

		// Splits the summary across two text views. The split point is the per-line character
		// count for a 14 sp font.
		if(content != null) {
			
			//一行最多可显示的字符个数
			int charCount = measureCharCount(convertView, holder, 14, haveImage);
			if(charCount >= content.length()) {
				//可以在一行内完成显示
				holder.summaryView1.setText(content);
				// The second line is cleared explicitly, so a recycled row does not keep the
				// previous article's overflow text.
				holder.summaryView2.setText("");
			} else {
				//在一行不能显示完全
				String firstLine = content.substring(0, charCount);
				// All characters past the first line go to the second view. Any further truncation
				// is left to that view's layout.
				String secondLine = content.substring(charCount);
				//文章第一行正常显示
				holder.summaryView1.setText(firstLine);
				//超过一行容量的部分在第二行显示
				holder.summaryView2.setText(secondLine);
			}
		} else {
			//如果文章无内容，全部置空
			holder.summaryView1.setText("");
			holder.summaryView2.setText("");
		}
	}
	
	//文章列表的页面布局
	private void initViews(ArticleViewHolder holder, View convertView) {

		// Views are found by resource name through ResourceHelper. resizeImage runs only here, so
		// it happens once per inflated row and not on reuse.
		holder.coverImage = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("one_imageView"));
		resizeImage(holder.coverImage, convertView);	//需要重新调整大小
		holder.titleView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("title_tv"));
		holder.timeView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("publish_time_tv"));
		holder.summaryView1 = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("summary_tv1"));
		holder.summaryView2 = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("summary_tv2"));
		holder.flagLayout = (LinearLayout) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("flag_layout"));
		holder.flagText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("flag_tv"));
		holder.flagImage = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("flag_iv"));
	}
	
	//文章列表处理评论数，如果评论数为空，则不显示
	//处理评论
	private void bindComment(ArticleBasicVo article, ArticleViewHolder holder, int position) {
		// The comment count is a String. Null hides the badge and removes the click listener,
		// which a recycled row might otherwise still carry.
		String commentCount = article.getCommentCount();
		if(commentCount != null) {	//如果有评论数才显示textview,否则不显示
			holder.flagImage.setVisibility(View.VISIBLE);
			holder.flagText.setVisibility(View.VISIBLE);
			holder.flagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.flagText.setText(commentCount);							//设置评论数
			holder.flagText.setTextColor(Color.parseColor("#999999"));
			// Background 0 removes the rounded orange label that the label branch of bindItem may
			// have set on this recycled text view.
			holder.flagText.setBackgroundResource(0);//设置评论数背景透明
			// The listener captures the article id, the count and the row position at bind time.
			CommentClickListener commentClickListener = new CommentClickListener(article.getId(), article.getCommentCount(), position);

			holder.flagLayout.setOnClickListener(commentClickListener);
		}
		else {
			holder.flagImage.setVisibility(View.GONE);
			holder.flagText.setVisibility(View.GONE);
			holder.flagLayout.setOnClickListener(null);
		}
		//威海和乳山不显示评论数
		if(AppConfig.city == AppConfig.CITYLIST.WEIHAI || AppConfig.city == AppConfig.CITYLIST.RUSHAN){
			holder.flagText.setVisibility(View.INVISIBLE);
			holder.flagImage.setVisibility(View.INVISIBLE);
		}
	}
	
	//初始化每条文章，注意每一条文章的数据类型不尽相同
	private void bindItem(ArticleViewHolder holder, ArticleBasicVo article, View convertView, int position) {

		// haveImage is reassigned in every branch below. It then decides whether the thumbnail
		// width is subtracted when measuring the summary line.
		boolean haveImage = true;
		
		// Logs the position and image URL for each row bound.
		Log.i("HciCloudOcrHelper", "position: " + position + ", url = " + article.getImgUrl());
		
		if (article.getImgUrl() != null) {
			// Only the first comma-separated URL is shown: "a.jpg,b.jpg" displays a.jpg. A leading
			// comma or an empty string leaves urls[0] empty, which hides the thumbnail.
			String urls[] = article.getImgUrl().split(",");
			if (!urls[0].isEmpty()) {
				ImageLoader.getInstance().displayImage(urls[0], holder.coverImage, this.displayOptions, null);
				holder.coverImage.setVisibility(View.VISIBLE);
				haveImage = true;
			} else {
				holder.coverImage.setVisibility(View.GONE);
				haveImage = false;
			}
		} else {
			holder.coverImage.setVisibility(View.GONE);
			haveImage = false;
		}
			
		holder.titleView.setText(article.getName());
		
		// Any exception from formatting the date leaves the time blank instead of breaking the
		// row.
		try {
			String publishTime = DateUtils.formatRelativeTime(article.getPublishdate());
			holder.timeView.setText(publishTime);
		} catch(Exception e) {
			
			holder.timeView.setText("");
			e.printStackTrace();
		}

		String summary = article.getSummary();
		
		String newsflag =article.getBusinesstype();
		
		// A null business type binds the summary in gray and shows the comment badge.
		if(newsflag == null){
			holder.summaryView1.setTextColor(Color.parseColor("#a8a8a8"));
			holder.summaryView2.setTextColor(Color.parseColor("#a8a8a8"));
			setSummary(holder, summary, convertView, haveImage);
			bindComment(article, holder, position);
		}else{
			// The business type is a comma-separated string. A first field of "1" turns the flag
			// area into a label: "1,X" shows X on an orange rounded background. The flag area is
			// not clickable and no comment badge is bound. With "1" alone, the label text stays
			// invisible.
			String[] flagFields = newsflag.split(",");
			if ("1".equals(flagFields[0])){
				holder.flagLayout.setOnClickListener(null);
				holder.flagImage.setVisibility(View.GONE);
				holder.flagText.setVisibility(View.INVISIBLE);
				if(flagFields.length>=2){
					holder.flagText.setVisibility(View.VISIBLE);
					holder.flagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					holder.flagText.setText(flagFields[1]);//设置标识文字
					GradientDrawable gd = new GradientDrawable();
					gd.setColor(Color.parseColor("#FF8533"));
					// GradientDrawable takes the corner radius in pixels, so the rounding is 5 px
					// at any density.
					gd.setCornerRadius(5);
					holder.flagText.setTextColor(Color.WHITE);
					holder.flagText.setBackgroundDrawable(gd);//设置圆角背景
				}
				holder.summaryView1.setTextColor(Color.parseColor("#a8a8a8"));
				holder.summaryView2.setTextColor(Color.parseColor("#a8a8a8"));
				setSummary(holder, summary, convertView, haveImage);
				
			}else{
				// Any other first field is bound the same way as the null case.
				holder.summaryView1.setTextColor(Color.parseColor("#a8a8a8"));
				holder.summaryView2.setTextColor(Color.parseColor("#a8a8a8"));
				setSummary(holder, summary, convertView, haveImage);
				bindComment(article, holder, position);
			}
		}
	}

	/**
	 * 获取一般新闻列表的显示
	 * @param convertView 当前列表项的视图
	 * @param newsItem 对应的文章数据项
	 * @param position 列表项所在的位置
	 * @return convertView 包含显示内容的当前列表项的视图
	 */
	private View getArticleView(View convertView, ArticleBasicVo newsItem, int position) {
		
		ArticleViewHolder holder = null;
		
		// A new row gets a holder marked with type 1, its views looked up and resized, and is
		// bound before the holder is stored as the tag.
		if(convertView == null) {
			
			holder = new ArticleViewHolder();
			holder.viewType = 1;
			convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("notice_information_list_item2"), null);
			initViews(holder, convertView);
			bindItem(holder, newsItem, convertView, position);
			
			// The tag lets the reuse branch below get the holder back without another
			// findViewById.
			convertView.setTag(holder);
			
		} else {
			
			//复用视图处理
			holder = (ArticleViewHolder) convertView.getTag();
			// Rows inflated here always carry type 1, so a recycled row from this adapter takes
			// the rebind path.
			if(holder.viewType == 1)
			{
				bindItem(holder, newsItem, convertView, position);
			}
			else 
			{
				// A holder of another type is reused as an object but gets a newly inflated layout
				// and fresh view lookups.
				holder.viewType = 1;
				convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("voice_information_list_item2"), null);
				initViews(holder, convertView);
				bindItem(holder, newsItem, convertView, position);
			}

		}

		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ArticleBasicVo newsItem = (ArticleBasicVo) getItem(position);
		// Types 1 and 2 render identically. Case 3 would return convertView untouched, but the
		// getItemViewType shown only yields 1 or 2.
		int viewType = getItemViewType(position);
		View view = convertView;
		
		switch(viewType) {
		case 1:
			view = getArticleView(convertView, newsItem, position);
			break;
		case 2:
			view = getArticleView(convertView, newsItem, position);
			break;
		case 3:
			break;
		}

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		
		// Any "3" anywhere in the business type string gives type 2: "1,3" and "1,label3" both
		// give 2. A null value, a "0" or anything else gives 1.
		ArticleBasicVo info = this.articles.get(position);
		String newsflag = info.getBusinesstype();
		
		
		if(newsflag == null)
		{
			return 1;
		}
		else
		{
			if (newsflag.indexOf("3")>=0) {
				return 2;
			} else if (newsflag.indexOf("0")>=0) {
				return 1;
			} else {
				return 1;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		
		// A count of three covers the returned types 1 and 2, because the framework expects types
		// from 0 up to this count minus one.
		return 3;
	}
	
	/**
	 *	文章列表使用的缓存数据结构
	 */
	private static final class ArticleViewHolder {
		
		/**
		 * Stays -1 until getArticleView sets it to 1. It decides whether a recycled row can be
		 * rebound directly.
		 */
		private int viewType = -1;									//视图类型
		private TextView subtitleView = null;					//副标题
		private ExtendPhotoGridView photoGrid = null;			//图片
		private TextView titleView = null;						//文章标题
		private TextView summaryView1 = null;					//文章概要第一行
		private TextView summaryView2 = null;					//文章概要备用行
		private ImageView coverImage = null;					//缩略图
		private LinearLayout flagLayout = null;					//评论标识区域
		private TextView flagText = null;						//评论标识数字
		private ImageView flagImage = null;						//评论标识图片
		private TextView timeView = null;							//发表时间
	}
	
	/**
	 * 点击评论后跳转到评论完成页面
	 *
	 */
	private class CommentClickListener implements View.OnClickListener {
		
		private String articleId = null;		//文章ID
		private String commentCount = null;	//评论数
		private int position = -1;				//位置
		
		/**
		 * 构造函数
		 * @param articleId 文章ID
		 * @param commentCount 评论数
		 * @param position 列表中所在的位置
		 */
		public CommentClickListener(String articleId, String commentCount, int position) {
			this.articleId = articleId;
			this.commentCount = commentCount;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The two cities that hide the badge also skip navigation, even though the listener is
			// attached.
			if(AppConfig.city == AppConfig.CITYLIST.WEIHAI || AppConfig.city == AppConfig.CITYLIST.RUSHAN) 
				return;
			
			Intent intent = new Intent(context, VoiceInfoArticleCommentPullListActivity.class);
			intent.putExtra("articleId", articleId);
			intent.putExtra("commentCount", commentCount);
			intent.putExtra("position", position);
			// Starting the activity through the fragment routes the result to the fragment's
			// onActivityResult under request code 6.
			fragment.startActivityForResult(intent, 6);
		}
		
	}
	
}
