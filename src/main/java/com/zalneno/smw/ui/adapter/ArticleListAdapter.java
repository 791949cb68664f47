/*
 * Supplies the rows of an article list, with pinned articles first and then the regular ones, read
 * as one combined index by getCount, getItem and getView. Each article's comma-separated
 * businesstype picks the row layout. A first field of "3" gives a title over a grid of pictures,
 * and anything else gives a row with a thumbnail, title, relative publish time, two summary lines
 * and a flag area. Rows are recycled through a ViewHolder tagged on each view, and a recycled view
 * of the other layout is replaced by a freshly inflated one. The flag area shows either a comment
 * count, whose click opens the comment screen through the fragment, or a badge styled from the
 * second businesstype field.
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
import android.view.Display;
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
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 文章列表
 */
public class ArticleListAdapter extends BaseAdapter{
	/**
	 * Height-to-width ratio applied to the thumbnail in resizeImageView.
	 */
	private final float imageRatio=0.75f;
	private Context context=null;
	private Fragment fragment=null;
	/**
	 * Shown before articles: positions 0 to size-1 belong to this list and later positions are
	 * shifted into articles.
	 */
	private List<ArticleBasicVo> pinnedArticles=null;
	private List<ArticleBasicVo> articles=null;
     private View contentView=null;
	private DisplayImageOptions imageOptions = null;
	/**
	 * Width of the hosting list in pixels, used only to size the picture grid cells of voice rows.
	 */
	int listWidth;
	
	public ArticleListAdapter(Context context, Fragment fragment, int listWidth){
		this.context = context;
		this.fragment = fragment;
		// initImageOptions needs context to look up the placeholder drawable, so context must be
		// assigned first.
		initImageOptions();
		this.listWidth = listWidth;
	}
	
	/**
	 * 初始化图片参数
	 */
	private void initImageOptions() {
		// One option set is shared by every thumbnail load: a loading placeholder looked up by
		// name through ResourceHelper, memory and disk caching, EXIF orientation applied, and a
		// 300 ms fade-in.
		imageOptions = new DisplayImageOptions.Builder().
				showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.loadingIconKey + "_110")).
				cacheInMemory(true).
				cacheOnDisk(true).
				considerExifParams(true).
				displayer(new FadeInBitmapDisplayer(300)).
				build();
	}
	
	/**
	 * 设置置顶文章到adapter
	 * @param pinnedArticles
	 */
	public void setPinnedArticles(List<ArticleBasicVo> pinnedArticles){
		// Only the reference is stored, and nothing here notifies the list, so callers refresh the
		// list view themselves after changing data.
		this.pinnedArticles = pinnedArticles;
	}
	
	/**
	 * 设置文章到adapter
	 * @param articles
	 */
	public void setArticles(List<ArticleBasicVo> articles){
		this.articles = articles;
	}
	
	/**
	 * 添加文章到adapter
	 * @param articles
	 */
	public void appendArticles(List<ArticleBasicVo> articles){
		// With no list yet, the passed list itself is adopted, so later appends add into that same
		// caller-supplied list object.
		if(this.articles == null){
			this.articles = articles;
		}else{
			this.articles.addAll(articles);
		}
	}
	
	@Override
	public int getCount() {
		// Null lists count as empty, so with both unset the list shows no rows.
		int count = 0;
		if(pinnedArticles!=null){
			count += pinnedArticles.size();
		}
		if(articles!=null){
			count += articles.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Example: with 2 pinned and 5 articles, position 1 returns pinned item 1, and position 3
		// returns articles.get(1). Null comes back only when the list needed for that position is
		// unset.
		if(pinnedArticles!=null){
			if(position < pinnedArticles.size()){
				return pinnedArticles.get(position);
			}else{
				if(articles!=null){
					return articles.get(position - pinnedArticles.size());
				}else{
					return null;
				}
			}
		}else{
			if(articles!=null){
				return articles.get(position);
			}else{
				return null;
			}
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted before a row.
		return position;
	}

	/**
	 * Estimates how many full-width CJK glyphs fit on a summary line. The width is the screen
	 * width, not listWidth, minus the content layout's right margin and the thumbnail width when a
	 * picture is shown. Example: 1080 px screen, 20 px margin and 281 px image give 779 px.
	 */
	private int measureCharsPerLine(View view, ViewHolder viewHolder, float textSize, boolean hasBitmap) {
		//换行
		LinearLayout contentLayout = (LinearLayout)view.findViewById(ResourceHelper.getInstance(context).getViewId("item_content_layout"));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
    	LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
    	int imageWidth = p.width;
    	if(!hasBitmap){
    		imageWidth = 0;
    	}
    	int viewWidth = metrics.widthPixels - layoutParams.rightMargin - imageWidth;
    	//计算每行的字符数
    	Paint paint = new Paint();
		// The size arrives in sp and is converted to pixels with the screen density before
		// measuring.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
		paint.setTextSize(textSize);
		String chineseCharacter = "帼";
		float chineseWidth = paint.measureText(chineseCharacter);
		
		// Example: a glyph measuring 42 px on a 779 px line gives 18.5, truncated to 18
		// characters.
		int charsPerLine = (int) (viewWidth / chineseWidth);
		return charsPerLine;
	}
	
	/**
	 * 图片大小比例 大概在总的1/4左右
	 * @param imageView
	 * @param container
	 */
	private void resizeImageView(ImageView imageView, View container){
		// Thumbnail width is 27% of the screen width less the content layout's left and right
		// margins, rounded to nearest. Example: 1080 px with 20 px margins gives 0.27 × 1040 + 0.5
		// = 281.3, so 281 px wide and 281 × 0.75 + 0.5 = 211 px high.
		LinearLayout contentLayout = (LinearLayout)container.findViewById(ResourceHelper.getInstance(context).getViewId("item_content_layout"));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
    	LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) imageView.getLayoutParams();
		int imageViewWidth = (int) (
			0.27 * (metrics.widthPixels - layoutParams.leftMargin - layoutParams.rightMargin) + 0.5
		);
		int imageViewHeight = (int) ( imageViewWidth * imageRatio + 0.5 );
		p.width = imageViewWidth;
		p.height = imageViewHeight;
		imageView.setLayoutParams(p);
	}
	
	private void bindSummary(ViewHolder viewHolder, String summary, View view, boolean isBitmap) {
		if(summary!=null){
			// 14 sp is the text size assumed for the summary when measuring.
			int charsPerLine = measureCharsPerLine(view,viewHolder, 14f, isBitmap);
			
			// Example: 18 characters per line and a 30-character summary put characters 0–17 in
			// the first view and the remaining 12 in the second. A summary that fits, including an
			// empty one, clears the second view.
			if(charsPerLine>=summary.length()){
				viewHolder.summaryView1.setText(summary);
				viewHolder.summaryView2.setText("");
			}else{
				String line1 = summary.substring(0, charsPerLine);
				// The whole remainder goes into the second view, however long it is.
				String line2 = summary.substring(charsPerLine);
				viewHolder.summaryView1.setText(line1);
				viewHolder.summaryView2.setText(line2);
			}
			
		}else{
			viewHolder.summaryView1.setText("");
			viewHolder.summaryView2.setText("");
		}
	}
	
	/**
	 * 初始化公告视图
	 * @param viewHolder
	 * @param view
	 */
	private void initNoticeViews(ViewHolder viewHolder, View view) {
		viewHolder.imageView = (ImageView) view.findViewById(ResourceHelper.getInstance(context).getViewId("one_imageView"));
		// Must run after the image view is found. The width it sets is what measureCharsPerLine
		// later reads from the same layout params.
		resizeImageView( viewHolder.imageView, view );
		viewHolder.titleView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("title_tv"));
		viewHolder.publishTimeView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("publish_time_tv"));
		viewHolder.summaryView1 = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("summary_tv1"));
		viewHolder.summaryView2 = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("summary_tv2"));
		viewHolder.flagLayout = (LinearLayout) view.findViewById(ResourceHelper.getInstance(context).getViewId("flag_layout"));
		viewHolder.flagTextView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("flag_tv"));
		viewHolder.flagImageView = (ImageView) view.findViewById(ResourceHelper.getInstance(context).getViewId("flag_iv"));
	}
	
	
	/**
	 * 设置点击评论图标事件
	 * @param articleVo
	 * @param viewHolder
	 * @param position
	 */
	private void bindCommentFlag(ArticleBasicVo articleVo, ViewHolder viewHolder, int position){
		//评论flag
		String commentCount = articleVo.getCommentCount();
		// A null count hides the icon and count and removes the click listener, while any non-null
		// count, even empty, shows them.
		if(commentCount!=null){
			viewHolder.flagImageView.setVisibility(View.VISIBLE);
			viewHolder.flagTextView.setVisibility(View.VISIBLE);
			// Size, colour and background are all reset because a recycled row may still carry
			// badge styling set in bindNoticeItem.
			viewHolder.flagTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			viewHolder.flagTextView.setText(commentCount);
			viewHolder.flagTextView.setTextColor(Color.parseColor("#999999"));
			//设置背景
			viewHolder.flagTextView.setBackgroundResource(0);
			viewHolder.flagLayout.setOnClickListener(new CommentClickListener(articleVo.getId(), articleVo.getCommentCount(), position));
		}else{
			viewHolder.flagImageView.setVisibility(View.GONE);
			viewHolder.flagTextView.setVisibility(View.GONE);
			viewHolder.flagLayout.setOnClickListener(null);
		}
		//威海屏蔽图标
		if(AppConfig.city == AppConfig.CITYLIST.WEIHAI || AppConfig.city == AppConfig.CITYLIST.RUSHAN){
			viewHolder.flagTextView.setVisibility(View.INVISIBLE);
			viewHolder.flagImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 绑定公告视图数据
	 * @param viewHolder
	 * @param articleVo
	 * @param view
	 */
	private void bindNoticeItem(ViewHolder viewHolder, ArticleBasicVo articleVo, View view, int position){
		// Logs the position and raw image URL string of each notice row as it is bound.
		Log.i("HciCloudOcrHelper","position: "+ position + ", url = " + articleVo.getImgUrl());
		boolean isBitmap = false;
		if(articleVo.getImgUrl()!=null){
			// Only the first comma-separated URL is loaded. An empty first entry, as in "" or
			// ",a", hides the image. isBitmap tells the summary measurement whether to leave room
			// for the thumbnail.
			String[] imageUrls = articleVo.getImgUrl().split(",");
			if(!imageUrls[0].isEmpty()){
				ImageLoader.getInstance().displayImage(imageUrls[0], viewHolder.imageView, imageOptions, null);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				isBitmap = true;
			}else{
				viewHolder.imageView.setVisibility(View.GONE);
			}
		}else{
			viewHolder.imageView.setVisibility(View.GONE);
		}

		viewHolder.titleView.setText(articleVo.getName());
		// Any exception while formatting the publish date leaves the time blank instead of failing
		// the row.
		try {
			String publishTime = DateUtils.formatRelativeTime(articleVo.getPublishdate());
			viewHolder.publishTimeView.setText(publishTime);
		} catch (Exception e) {
			viewHolder.publishTimeView.setText("");
			e.printStackTrace();
		}
		String summary = articleVo.getSummary();
		
		String businesstypes = articleVo.getBusinesstype();
		// Three paths follow. A null businesstype, or a first field other than "1", gets the
		// measured summary and comment flag. A first field of "1" styles the flag from the second
		// field.
		if(businesstypes == null){
			//这时候，如果summarView1和summaryView2的字体颜色被改了，需要改回去
			viewHolder.summaryView1.setTextColor(Color.parseColor("#a8a8a8"));
			viewHolder.summaryView2.setTextColor(Color.parseColor("#a8a8a8"));
			bindSummary(viewHolder, summary, view, isBitmap);
			bindCommentFlag(articleVo, viewHolder, position);
		}else{
			String[] businesstypesArray = businesstypes.split(",");
			String type= businesstypesArray[0];
			if("1".equals(type)){

				//需要显示summaryView1和summaryView2，并简述显示的内容
					boolean showSummaryView = false;

					// In the "1" path the comment click is removed and the icon hidden first. The
					// count view stays invisible unless a second field exists to show as a badge.
					viewHolder.flagLayout.setOnClickListener(null);

					viewHolder.flagImageView.setVisibility(View.GONE);
					viewHolder.flagTextView.setVisibility(View.INVISIBLE);
					if(businesstypesArray.length>=2){
						viewHolder.flagTextView.setVisibility(View.VISIBLE);
						viewHolder.flagTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
						viewHolder.flagTextView.setText(businesstypesArray[1]);

						// Used only by the last branch, for labels not matched below.
						GradientDrawable myGrad = new GradientDrawable();
						if("活动".equals(businesstypesArray[1])){
							viewHolder.flagTextView.setTextColor(context.getResources().getColor(ResourceHelper.getInstance(context).getColorId("activity_color")));
							viewHolder.flagTextView.setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("border_corner_line_activity_round"));
							showSummaryView = false;
						}else if("服务".equals(businesstypesArray[1])){
							viewHolder.flagTextView.setTextColor(context.getResources().getColor(ResourceHelper.getInstance(context).getColorId("promotion_color")));
							viewHolder.flagTextView.setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("border_corner_line_promotion_round"));
							showSummaryView = false;
						}else if("热门".equals(businesstypesArray[1])){
							// The third label falls back to the comment count flag, which
							// overrides the badge size and text set just above and resets its
							// colour and background.
							bindCommentFlag(articleVo, viewHolder, position);
							showSummaryView = false;
						}else if("话题".equals(businesstypesArray[1])){
							viewHolder.flagTextView.setTextColor(context.getResources().getColor(ResourceHelper.getInstance(context).getColorId("topic_color")));
							viewHolder.flagTextView.setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("border_corner_line_topic_round"));
							// Only this label sets showSummaryView, so the others, including
							// unmatched labels, get the measured summary.
							showSummaryView = true;
						}else{
							myGrad.setColor(Color.parseColor("#FF8533"));
							// GradientDrawable takes the corner radius in pixels, so this is 5 px
							// on every screen density.
							myGrad.setCornerRadius(5);
							viewHolder.flagTextView.setTextColor(Color.WHITE);
							viewHolder.flagTextView.setBackgroundDrawable(myGrad);
						}
					}

					if(showSummaryView){
						viewHolder.summaryView1.setTextColor(Color.parseColor("#e36141"));
						viewHolder.summaryView2.setTextColor(Color.parseColor("#33c7c3"));
						viewHolder.summaryView1.setText("");
						viewHolder.summaryView2.setText("");
						// Instead of measured wrapping, the summary is split on "&". Example:
						// "A&B&C" shows A and B in two different colours and drops C. A summary
						// without "&" fills only the first line.
						String[] pinnedArticlesArray = summary != null ? summary.split("&") : null;
						if(pinnedArticlesArray!=null){
							if(pinnedArticlesArray.length>=2){
								viewHolder.summaryView1.setText(pinnedArticlesArray[0]);
								viewHolder.summaryView2.setText(pinnedArticlesArray[1]);
							}else if(pinnedArticlesArray.length>=1){
								viewHolder.summaryView1.setText(pinnedArticlesArray[0]);
							}
						}
					}else{
						// The colours are restored because a recycled row may still hold the
						// colours set in the branch above.
						viewHolder.summaryView1.setTextColor(Color.parseColor("#a8a8a8"));
						viewHolder.summaryView2.setTextColor(Color.parseColor("#a8a8a8"));
						bindSummary(viewHolder, summary, view, isBitmap);
					}
			}else{
				//这时候，如果summarView1和summaryView2的字体颜色被改了，需要改回去
				viewHolder.summaryView1.setTextColor(Color.parseColor("#a8a8a8"));
				viewHolder.summaryView2.setTextColor(Color.parseColor("#a8a8a8"));
				bindSummary(viewHolder, summary, view, isBitmap);
				bindCommentFlag(articleVo, viewHolder, position);
			}
		}
	}
	
	/**
	 * 初始化心声视图
	 * @param viewHolder
	 * @param view
	 */
	private void initVoiceViews(ViewHolder viewHolder, View view) {
		viewHolder.picturesGrid = (ExtendPhotoGridView)view.findViewById(ResourceHelper.getInstance(context).getViewId("glPictures"));
		// The grid is made non-clickable, unpressed and disabled, so it does not act on touches
		// itself.
		viewHolder.picturesGrid.setClickable(false);
		viewHolder.picturesGrid.setPressed(false);
		viewHolder.picturesGrid.setEnabled(false);
		viewHolder.gridTitleView = (TextView)view.findViewById(ResourceHelper.getInstance(context).getViewId("title_tv"));
	}

	/**
	 * 绑定心声视图数据
	 * @param viewHolder
	 * @param articleVo
	 */
	private void bindVoiceItem(ViewHolder viewHolder, ArticleBasicVo articleVo){
		viewHolder.gridTitleView.setText(articleVo.getName());
		if(articleVo.getImgUrl()!=null){
			String[] imageUrls = articleVo.getImgUrl().split(",");
			GalleryAdapter galleryAdapter = new GalleryAdapter(context,imageUrls);
			// Three cells share the row after 45 dp is taken off. Example: a 1080 px list at
			// density 3 gives (1080 − 135) / 3 = 315 px per cell.
			galleryAdapter.setItemWidth( (listWidth-KeyboardUtils.dip2px(context, 45.0F))/3 );
			viewHolder.picturesGrid.setAdapter(galleryAdapter);
			viewHolder.picturesGrid.setOnTouchBlankPositionListener(null);
			viewHolder.picturesGrid.setVisibility(View.VISIBLE);
		}else{
			// A null URL string hides the grid, and an empty one still sets an adapter with one
			// empty entry.
			viewHolder.picturesGrid.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取公告视图
	 * @param convertView
	 * @param articleVo
	 * @return
	 */
	private View getNoticeView(View convertView, ArticleBasicVo articleVo, int position){
		// There are three cases: a new view, a recycled notice view that is only rebound, or a
		// recycled voice view that is replaced by a new inflation while its holder object is
		// reused.
		if(convertView == null){
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.viewType = 1;
			// Inflated with no parent, so the root's layout params from XML are not applied to it.
			convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("notice_information_list_item2"), null);
			initNoticeViews(viewHolder, convertView);
			bindNoticeItem(viewHolder, articleVo, convertView, position);
			convertView.setTag(viewHolder);
		}else{
			ViewHolder holder = (ViewHolder)convertView.getTag();
			if(holder.viewType == 1){
				bindNoticeItem(holder, articleVo, convertView, position);
			}else{
				// Only the notice fields are refilled. Voice fields left from the old layout stay
				// in the holder but are not read on this path.
				holder.viewType = 1;
				convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("notice_information_list_item2"), null);
				initNoticeViews(holder, convertView);
				bindNoticeItem(holder, articleVo, convertView, position);
				convertView.setTag(holder);
			}
		}
		return convertView;
	}
	
	/**
	 * 获取心声视图
	 * @param convertView
	 * @param articleVo
	 * @return
	 */
	private View getVoiceView(View convertView, ArticleBasicVo articleVo){
		// Mirrors getNoticeView for the grid layout, with type 2 marking the holder.
		if(convertView == null){
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.viewType = 2;
			convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("voice_information_list_item3"), null);
			initVoiceViews(viewHolder, convertView);
			bindVoiceItem(viewHolder, articleVo);
			convertView.setTag(viewHolder);
		}else{
			ViewHolder viewHolder = (ViewHolder)convertView.getTag();
			if(viewHolder.viewType == 2){
				bindVoiceItem(viewHolder, articleVo);
			}else{
				viewHolder.viewType = 2;
				convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("voice_information_list_item3"), null);
				initVoiceViews(viewHolder, convertView);
				bindVoiceItem(viewHolder, articleVo);
				convertView.setTag(viewHolder);
			}
		}
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleBasicVo articleVo = (ArticleBasicVo)getItem(position);
		String businessTypes = articleVo.getBusinesstype();
		// Only the first comma field decides the layout here. "3" gives the voice row, and
		// anything else, including a null businesstype, gives the notice row.
		int viewType = 1;
		if(businessTypes!=null){
			String[] vt = businessTypes.split(",");
			if("3".equals(vt[0])){
				viewType = 2;
			}
		}

        if(viewType == 1){
        	return getNoticeView(convertView, articleVo, position);
        }else{
        		return getVoiceView(convertView, articleVo);
        }
	}

	@Override
	public int getItemViewType(int position) {
		//置顶视图为类型1，心声视图为类型2，其余为类型1
		if(this.pinnedArticles!=null){
			// Pinned positions always report type 1. For regular articles, type 2 is returned when
			// "3" occurs anywhere in the businesstype string, not only in its first field.
			if(position>=pinnedArticles.size()){
				if(pinnedArticles!=null){
					position = position - pinnedArticles.size();
				}
				String businessTypes = articles.get(position).getBusinesstype();
				if(businessTypes!=null){
					if(businessTypes.indexOf("3")>=0){
						return 2;
					}else if(businessTypes.indexOf("0")>=0){
						return 1;
					}else{
						return 1;
					}
				}
			}
			return 1;
		}else{
			// With no pinned list, the position indexes articles directly under the same substring
			// rule.
			String businessTypes = articles.get(position).getBusinesstype();
			if(businessTypes!=null){
				if(businessTypes.indexOf("3")>=0){
					return 2;
				}else if(businessTypes.indexOf("0")>=0){
					return 1;
				}else{
					return 1;
				}
			}
			return 1;
		}
	}
	
	/**
	 * Captures the article id, comment count and row position at bind time for the comment screen.
	 */
	private class CommentClickListener implements View.OnClickListener{
		private String articleId = null;
		private String commentCount = null;
		private int position= -1;
		
		public  CommentClickListener(String articleId, String commentCount, int position){
			this.articleId = articleId;
			this.commentCount = commentCount;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// The same two city settings as in bindCommentFlag turn the click into a no-op.
			if( AppConfig.city != AppConfig.CITYLIST.WEIHAI
					&& AppConfig.city != AppConfig.CITYLIST.RUSHAN){

			Intent intent = new Intent(context,VoiceInfoArticleCommentPullListActivity.class);
			intent.putExtra("articleId", articleId);
			intent.putExtra("commentCount", commentCount);
			intent.putExtra("position", position);
			
			// Started through the fragment, so the result with request code 6 is delivered to the
			// fragment's onActivityResult.
			fragment.startActivityForResult(intent, 6);
		    }
		}
	}
	
	/** 
     * ViewHolder类，用来缓存列表项中的视图 
     *  
     */ 
	private final static class ViewHolder {
		/**
		 * Stays -1 until getNoticeView sets 1 or getVoiceView sets 2, and decides whether a
		 * recycled view can be rebound as it is.
		 */
		private int viewType = -1;
		/**
		 * The first two fields belong to the voice layout and the rest to the notice layout, so a
		 * holder has only one set filled at a time.
		 */
		private TextView gridTitleView = null;
		private ExtendPhotoGridView picturesGrid = null;
		private TextView titleView = null;
		private TextView summaryView1 = null;
		private TextView summaryView2 = null;
		private ImageView imageView = null;
		private LinearLayout flagLayout = null;
		private TextView flagTextView = null;
		private ImageView flagImageView = null;
		private TextView publishTimeView = null;
	} 

	@Override
	public int getViewTypeCount() {
		// The type values 1 and 2 returned by getItemViewType must stay below this count, and type
		// 0 is never returned.
		return 3;
	}
}
