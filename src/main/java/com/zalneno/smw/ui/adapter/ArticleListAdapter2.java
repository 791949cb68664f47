/*
 * Feeds a ListView whose row 0 is a caller-supplied header view, followed by the head articles and
 * then the regular articles, so every position after 0 is shifted by one. Rows use one of two
 * layouts: an article row with an optional thumbnail, a two-line summary and a badge or comment
 * count, or a picture row that shows a grid of images. getItemViewType picks the layout, and
 * getView reuses the holder stored as the view's tag. The summary is split across its two lines by
 * measuring how many characters fit in the space beside the thumbnail. Tapping a comment count
 * starts the comment list screen through the fragment, for a result.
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
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 资讯列表适配器
 */
public class ArticleListAdapter2 extends BaseAdapter {

	/**
	 * Height-to-width ratio for thumbnails in resizeImage: a 275 px wide thumbnail gets 275 * 0.75
	 * + 0.5 = 206.75, so 206 px height.
	 */
	private final float imageAspectRatio = 0.75f;
	private Context context = null;
	private Fragment fragment = null;	
	private List<ArticleBasicVo> headArticles = null;
	private List<ArticleBasicVo> articles = null;
	private View headView = null;
	private DisplayImageOptions imageOptions = null;
	/**
	 * Read only by bindPictureItem, which divides it among three image columns.
	 */
	int  gridWidth;//图片网格的宽度
	

	/**
	 * Image options are built here, so the context must already be able to look up resources;
	 * gridWidth is used only when picture rows are bound.
	 */
	public ArticleListAdapter2(Context context, Fragment fragment, int gridWidth) {
		this.context = context;
		this.fragment = fragment;
		initImageOptions();
		this.gridWidth = gridWidth; 
		
	}
	
	/**
	 * Shared by every thumbnail: a loading placeholder found by the configured icon key plus a
	 * size suffix, memory and disk caching, EXIF orientation, and a 300 ms fade-in.
	 */
	private void initImageOptions() {
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(ResourceHelper.get(context).getDrawable(AppConfig.loadingIconKey+"_110"))
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	}
	
	/**
	 * None of the setters below notify the list, so the caller has to call notifyDataSetChanged
	 * after changing data.
	 */
	public void setHeadArticles(List<ArticleBasicVo> headArticles) {
		this.headArticles = headArticles;
	}
	
	public void setArticles(List<ArticleBasicVo> articles) {
		this.articles = articles;
	}
	
	/**
	 * The first call keeps the passed list object itself, so later appends add into that same
	 * object and the caller's list grows too.
	 */
	public void appendArticles(List<ArticleBasicVo> articles) {
		if(this.articles == null) {
			this.articles = articles;
		} else {
			this.articles.addAll(articles);
		}
	}
	
	public void setHeadView(View view) {
		this.headView = view;
	}

	@Override
	public int getCount() {
		
		// Starts at 1 because the header always takes row 0, even when no articles are set; 2 head
		// articles and 10 articles give 13 rows.
		int count = 1;//headView

		if(this.headArticles != null) {
			count += this.headArticles.size();
		}
		if(this.articles != null) {
			count += this.articles.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// With 2 head articles, positions 1 and 2 return headArticles[0] and [1], and position 3
		// returns articles[0]; row 0 is the header and has no item.
		if(position == 0) {
			return null;
		} else if(this.headArticles != null) {
			if(position <= this.headArticles.size()) {
				return this.headArticles.get(position-1);
			} else if(this.articles != null) {
				return this.articles.get(position-this.headArticles.size()-1);
			} else {
				return null;
			}
		} else if(this.articles != null){
			return this.articles.get(position-1);
		} else {
			return null;
		}
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the header, 1 the article row with text and thumbnail, 2 the picture-grid row;
		// getItemViewType must stay within 0 to 2.
		return 3;
	}
	
	/**
	 * 计算能显示多少个摘要文字
	 * */
    private int measureSummaryLength(View view, ArticleViewHolder holder, float textSize, boolean withImage) {    
    	// Available width is the screen width minus the content layout's side margins and, when a
    	// thumbnail is shown, the thumbnail width set by resizeImage.
    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((LinearLayout) view.findViewById(ResourceHelper.get(context).getId("item_content_layout"))).getLayoutParams();
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	DisplayMetrics outMetrics = new DisplayMetrics();
    	wm.getDefaultDisplay().getMetrics(outMetrics);
    	int imageWidth = 0;
    	
    	if(!withImage) {
    		imageWidth = 0;
    	} else {
    		imageWidth = ((LinearLayout.LayoutParams) holder.image.getLayoutParams()).width;
    	}
    	
    	int summaryAreaWidth = outMetrics.widthPixels - layoutParams.leftMargin - layoutParams.rightMargin - imageWidth;

    	//字体大小换算
    	Paint paint = new Paint();
    	paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, 
    			context.getResources().getDisplayMetrics()));
    	// Divides by the width of one full-width character at the given sp size and subtracts one
    	// as a margin: 744 px of room and a 42 px character give 17 - 1 = 16 characters.
    	int length = (int)((float)summaryAreaWidth/paint.measureText("帼"))-1;
    	return length;
    }
	
	/**
	 * 根据屏幕宽度调整图片尺寸
	 * */
	private void resizeImage(ImageView image, View view) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((LinearLayout) view.findViewById(ResourceHelper.get(context).getId("item_content_layout"))).getLayoutParams();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	DisplayMetrics outMetrics = new DisplayMetrics();
    	wm.getDefaultDisplay().getMetrics(outMetrics);
    	
		LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
		// Thumbnail takes 27% of the content width, rounded to nearest: a 1080 px screen with 30
		// px margins gives 1020 * 0.27 + 0.5 = 275.9, so 275 px.
		imgLayoutParams.width = (int)((outMetrics.widthPixels - layoutParams.leftMargin - layoutParams.rightMargin) * 0.27 + 0.5);
		imgLayoutParams.height = (int)(imgLayoutParams.width * imageAspectRatio + 0.5);
		image.setLayoutParams(imgLayoutParams);
	}
	
	private void setSummaryText(ArticleViewHolder holder,String summary,View view,boolean sign){
		//文本长度处理
		if (summary != null) {
			// The 14 sp here must match the summary's real text size, or the split will not line
			// up with the end of the first line; the flag says whether a thumbnail takes part of
			// the width.
			int len = measureSummaryLength(view, holder, 14f, sign);
			// A summary that fits goes entirely on line one; otherwise the first len characters go
			// on line one and the rest on line two, so len 16 and a 40-character summary give 16
			// and 24.
			if (len >= summary.length()) {
				holder.summary1.setText(summary);
				holder.summary2.setText("");
			} else {
				String sum1 = summary.substring(0, len);
				String sum2 = summary.substring(len);
				holder.summary1.setText(sum1);
				holder.summary2.setText(sum2);
			}
		} else {
			// Cleared so a recycled row does not keep the previous article's summary.
			holder.summary1.setText("");
			holder.summary2.setText("");
		}
	}
	
	/**初始化item文章控件位置*/
	private void initItemViews(ArticleViewHolder holder, View view) {
		holder.image = (ImageView)view.findViewById(ResourceHelper.get(context).getId("one_imageView"));
		// Must run before any bind, because measureSummaryLength reads the thumbnail width back
		// from these layout params.
		resizeImage(holder.image, view);
		holder.title = (TextView)view.findViewById(ResourceHelper.get(context).getId("title_tv"));
		holder.summary1 = (TextView)view.findViewById(ResourceHelper.get(context).getId("summary_tv1"));
		holder.summary2 = (TextView)view.findViewById(ResourceHelper.get(context).getId("summary_tv2"));
		holder.flagLayout = (LinearLayout) view.findViewById(ResourceHelper.get(context).getId("flag_layout"));
		holder.flagText = (TextView) view.findViewById(ResourceHelper.get(context).getId("flag_tv"));
		holder.flagIcon = (ImageView) view.findViewById(ResourceHelper.get(context).getId("flag_iv"));
	}
	
	/**绑定评论的点击事件*/
	private void bindCommentFlag(ArticleBasicVo item, ArticleViewHolder holder,int position){
		// A count replaces any business badge. Setting the size, grey colour and empty background
		// undoes badge styling that a recycled row may carry, and the click opens this article's
		// comments.
		String commentCount = item.getCommentCount();
		if (commentCount != null) {
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.flagText.setVisibility(View.VISIBLE);
			holder.flagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.flagText.setText(commentCount);
			holder.flagText.setTextColor(Color.parseColor("#999999"));
			holder.flagText.setBackgroundResource(0);
			holder.flagLayout.setOnClickListener(new CommentClickListener(
					item.getId(), item.getCommentCount(),position));
		} else {
			// With no count, both flag views are hidden and the listener is removed, so a recycled
			// row cannot open another article's comments.
			holder.flagIcon.setVisibility(View.GONE);
			holder.flagText.setVisibility(View.GONE);
			holder.flagLayout.setOnClickListener(null);
		}
	}
	
	/**绑定item内容*/
	private void bindItemContent(ArticleViewHolder holder, ArticleBasicVo item,View view,int position) {
		
		// Set to true only when a thumbnail is shown, so the summary measurement leaves room for
		// it.
		boolean sign = false;
		//图片信息
		Log.i("HciCloudOcrHelper", "position: " + position + ", url = " + item.getImgUrl());
		if (item.getImgUrl() != null) {
			// Only the first of the comma-separated URLs is shown; an empty first entry, such as a
			// value starting with a comma, hides the thumbnail.
			String [] aImage = item.getImgUrl().split(",");
			if (!aImage[0].isEmpty()){
				ImageLoader.getInstance().displayImage(aImage[0],
						holder.image, imageOptions, null);
				holder.image.setVisibility(View.VISIBLE);
				sign = true;
			} else {
				holder.image.setVisibility(View.GONE);
			}
		} else {
			holder.image.setVisibility(View.GONE);
		}
		
		//标题信息
		holder.title.setText(item.getName());
		
		//摘要信息
		String summary = item.getSummary();
		
	
		//角标信息
		String myBusinessType = item.getBusinesstype();
		
		// No business type means a plain grey summary plus the comment count.
		if (myBusinessType == null) { 
			holder.summary1.setTextColor(Color.parseColor("#a8a8a8"));
			holder.summary2.setTextColor(Color.parseColor("#a8a8a8"));
			setSummaryText(holder, summary, view, sign);
			bindCommentFlag(item, holder,position);
		} else {
			String[] businessTypeArray = myBusinessType.split(",");
			// The business type is a comma list. A first field of "1" selects badge mode, and the
			// second field, if present, is the badge label; each known label gets its own colour
			// and rounded border.
			if ("1".equals(businessTypeArray[0])) {
				boolean sign2 = false;
				holder.flagLayout.setOnClickListener(null);
				holder.flagIcon.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the flag area's space when there is no label;
				// in badge mode the comment count appears only for one label.
				holder.flagText.setVisibility(View.INVISIBLE);
				if (businessTypeArray.length >= 2) {
					holder.flagText.setVisibility(View.VISIBLE);
					holder.flagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					holder.flagText.setText(businessTypeArray[1]);
					GradientDrawable gd = new GradientDrawable();
					if("活动".equals(businessTypeArray[1])) {
						holder.flagText.setTextColor(context.getResources().getColor(ResourceHelper.get(context).getColor("activity_color")));
						holder.flagText.setBackgroundResource(ResourceHelper.get(context).getDrawable("border_corner_line_activity_round"));
						sign2 = false;
					} else if("服务".equals(businessTypeArray[1])) {
						holder.flagText.setTextColor(context.getResources().getColor(ResourceHelper.get(context).getColor("promotion_color")));
						holder.flagText.setBackgroundResource(ResourceHelper.get(context).getDrawable("border_corner_line_promotion_round"));
						sign2 = false;
					} else if("热门".equals(businessTypeArray[1])) {
						// This label shows the comment count instead of a badge, overriding the 10
						// sp size and label text set just above.
						bindCommentFlag(item, holder,position);
						sign2 = false;
					} else if ("话题".equals(businessTypeArray[1])) {
						holder.flagText.setTextColor(context.getResources().getColor(ResourceHelper.get(context).getColor("topic_color")));
						holder.flagText.setBackgroundResource(ResourceHelper.get(context).getDrawable("border_corner_line_topic_round"));
						// Only this label switches the summary to two coloured lines made by
						// splitting it on '&'.
						sign2 = true;
					} else {
						// Any other label gets an orange rounded background with white text.
						gd.setColor(Color.parseColor("#FF8533"));
						gd.setCornerRadius(5);
						holder.flagText.setTextColor(Color.WHITE);
						holder.flagText.setBackgroundDrawable(gd);
						sign2 = false;
					}
				}
				
				if (sign2) {
					holder.summary1.setTextColor(Color.parseColor("#e36141"));
					holder.summary2.setTextColor(Color.parseColor("#33c7c3"));
					// Cleared first, so a summary without '&' leaves line two empty and a null
					// summary leaves both lines empty.
					holder.summary1.setText("");
					holder.summary2.setText("");
					
					// "A&B" puts A on line one and B on line two; any parts after the second are
					// not shown.
					String[] aSummary = summary != null ? summary.split("&") : null;
					if(aSummary != null){
						if (aSummary.length >= 2) {
							holder.summary1.setText(aSummary[0]);
							holder.summary2.setText(aSummary[1]);
						} else if (aSummary.length >= 1) {
							holder.summary1.setText(aSummary[0]);
						}
					}
				} else {
					holder.summary1.setTextColor(Color.parseColor("#a8a8a8"));
					holder.summary2.setTextColor(Color.parseColor("#a8a8a8"));
					setSummaryText(holder, summary, view, sign);
				}
			} else {
				// Any first field other than "1" is handled like a missing business type.
				holder.summary1.setTextColor(Color.parseColor("#a8a8a8"));
				holder.summary2.setTextColor(Color.parseColor("#a8a8a8"));
				setSummaryText(holder, summary, view, sign);
				bindCommentFlag(item, holder,position);
			}
		}
	}
	
	/**初始化图片控件*/
	private void initPictureViews(ArticleViewHolder holder,View view){
		holder.pictureGrid = (ExtendPhotoGridView) view.findViewById(ResourceHelper.get(context).getId("glPictures"));
		// The grid is made non-clickable and disabled, so it does not react to presses itself.
		holder.pictureGrid.setClickable(false);
		holder.pictureGrid.setPressed(false);
		holder.pictureGrid.setEnabled(false);
		// Same id as the article row's title, but looked up in the picture layout.
		holder.pictureTitle = (TextView) view.findViewById(ResourceHelper.get(context).getId("title_tv"));
	}
	
	/**绑定图片文章的标题和图片*/
	private void bindPictureItem(ArticleViewHolder holder,ArticleBasicVo item){
		
		holder.pictureTitle.setText(item.getName());
		
		String imgUrl = item.getImgUrl();
		if (imgUrl != null) {
			String[] aImage = imgUrl.split(",");
			// A new GalleryAdapter is built on every bind, over all the comma-separated URLs.
			GalleryAdapter adapter = new GalleryAdapter(context, aImage);
			// Each item width is the grid width minus 45 dp, divided by 3: with gridWidth 1000 and
			// 45 dp converting to 135 px, each image is 865 / 3 = 288 px.
			adapter.setItemWidth((gridWidth - KeyboardUtils.dpToPx(context, 45))/3);
			holder.pictureGrid.setAdapter(adapter);
			holder.pictureGrid.setOnTouchBlankPositionListener(null);
			holder.pictureGrid.setVisibility(View.VISIBLE);
		} else {
			holder.pictureGrid.setVisibility(View.GONE);

		}
	}
	
	/**
	 * Inflates the article layout when there is no recycled view or the recycled view was built
	 * for the picture layout; otherwise it rebinds the existing holder.
	 */
	private View getArticleView(View view, ArticleBasicVo article, int position){
		View retView = view;
		if(retView == null) {
			ArticleViewHolder holder = new ArticleViewHolder();
			holder.viewType = 1;
			retView = LayoutInflater.from(context).inflate(ResourceHelper.get(context).getLayout("voice_information_list_item2"), null);
			initItemViews(holder, retView);
			bindItemContent(holder, article, retView,position);
			retView.setTag(holder);
		} else {
			ArticleViewHolder holder = (ArticleViewHolder) retView.getTag();
			// The holder's viewType tells which layout the recycled view was built from.
			if(holder.viewType == 1) {
				bindItemContent(holder, article, retView,position);
			} else {
				holder.viewType = 1;
				retView = LayoutInflater.from(context).inflate(ResourceHelper.get(context).getLayout("voice_information_list_item2"), null);
				initItemViews(holder, retView);
				bindItemContent(holder, article, retView,position);
			}
		}
		return retView;
	}
	
	/**
	 * Mirror of getArticleView for the picture layout, which uses view type 2.
	 */
	private View getPictureView(View view, ArticleBasicVo article){
		View retView = view;
		if(retView == null) {
			ArticleViewHolder holder = new ArticleViewHolder();
			holder.viewType = 2;
			retView = LayoutInflater.from(context).inflate(ResourceHelper.get(context).getLayout("voice_information_list_item3"), null);
			initPictureViews(holder, retView);
			bindPictureItem(holder, article);
			retView.setTag(holder);
		} else {
			ArticleViewHolder holder = (ArticleViewHolder) retView.getTag();
			if(holder.viewType == 2) {
				bindPictureItem(holder, article);
			} else {
				holder.viewType = 2;
				retView = LayoutInflater.from(context).inflate(ResourceHelper.get(context).getLayout("voice_information_list_item3"), null);
				initPictureViews(holder, retView);
				bindPictureItem(holder, article);
			}
		}
		
		return retView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The header is returned as given and convertView is ignored; if setHeadView was never
		// called, this row is null.
		if(position == 0) {
			return headView;
		}
		ArticleBasicVo article = (ArticleBasicVo) getItem(position);
		
		// Head articles always use type 1; only regular articles can become picture rows.
		int type = this.getItemViewType(position);
		if(type == 1) {
			return getArticleView(convertView, article, position);
		} else {
			return getPictureView(convertView, article);
		}
	}
	
	@Override
	public int getItemViewType(int position) {

		int result = 0;
		if(position == result) {
			return 0;
		}  else {
			result = 1;
		}

		// Positions 1 to headArticles.size() are head articles and always use the article layout.
		if(this.headArticles != null && position <= this.headArticles.size()) {
			return 1;
		}

		int iNewsIdx = 0;
		if(this.headArticles != null) {
			iNewsIdx = position - this.headArticles.size() - 1;//5+2-5-1=1
		} else {
			iNewsIdx = position - 1;
		}

		// The type is chosen by substring: a '3' anywhere in the business type, as in "1,3" or
		// "13", gives the picture row, and a '0', any other value or null gives the article row.
		String sBusiinesstype = articles.get(iNewsIdx).getBusinesstype();
		if(sBusiinesstype != null) {
			if (sBusiinesstype.indexOf("3") >= 0) {
				result = 2;
			} else if(sBusiinesstype.indexOf("0") >= 0 ) {
				result = 1;
			} else {
				result = 1;
			}
		} else {
			result = 1;
		}


		return result;
	}

	/**
	 * Holds views for either layout; viewType records which group of fields was filled, and the
	 * other group stays null.
	 */
	private static final class ArticleViewHolder {
		//图片型
		private int viewType = -1;//view类型，-1表示未设置
		private TextView pictureTitle = null;
		private ExtendPhotoGridView pictureGrid = null;
		//图文型
		private TextView title = null;
		private TextView summary1 = null;
		private TextView summary2 = null;
		private ImageView image = null;
		private LinearLayout flagLayout = null;
		private TextView flagText = null;
		private ImageView flagIcon = null;
	}
	
	/**
	 * Stores the article id, comment count and list position at bind time, so a click acts on the
	 * row as it was bound.
	 */
	private class CommentClickListener implements View.OnClickListener {
		private String articleId = null;
		private String commentCount = null;
		private int position = -1;
		
		public CommentClickListener(String articleId, String commentCount, int position) {
			this.articleId = articleId;
			this.commentCount = commentCount;
			this.position = position;
		}


		@Override
		public void onClick(View v) {
			// Does nothing for the two cities named here. Otherwise it starts the comment screen
			// from the fragment with request code 6, passing the article id, comment count and
			// position as extras, and the result goes back to that fragment.
			if(AppConfig.city!=AppConfig.CITYLIST.WEIHAI&&AppConfig.city!=AppConfig.CITYLIST.RUSHAN){
				Intent intent = new Intent(context, 
						VoiceInfoArticleCommentPullListActivity.class);
				intent.putExtra("articleId", articleId);
				intent.putExtra("commentCount", commentCount);
				intent.putExtra("position", position);
				fragment.startActivityForResult(intent, 6);
			}
		}

	}

}
