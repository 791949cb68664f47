/*
 * Shows a titled group as a vertical list of image-and-name rows, capped at contentShowNum rows,
 * with a more button that opens the full list in a ServiceDetailFragment. init inflates or adopts
 * the layout and looks up the views. bindData then sets the title block, picks the rows and
 * attaches a fresh ServiceListAdapter. Each row loads its image through Glide and hands its click
 * to ServiceClickHandler.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExpandListView;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

/**
 * 一行多组惠民 专题
 *
 */
public class MultiRowServiceView extends ServiceModule implements AdapterView.OnItemClickListener, ServiceView {
	private ExpandListView listView;
	
	/**更多按钮*/
	LinearLayout moreButton = null;
	
	/**更多按钮文字*/
	TextView moreTitle = null;

	private ImageView iconView;
	private TextView titleText;
	private LinearLayout contentLayout;
	private int itemWidth;

	private TextView lineTitle;

	public MultiRowServiceView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public MultiRowServiceView(View hostView, String moduleId) {
		super(hostView, moduleId);
		init();
	}

	/**
	 * 绑定
	 * {@link com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse}
	 */
	public void bindData(Object data, int width) {
		// A quarter of the width, as in the other modules, e.g. 1080 gives 270. The value is only
		// passed on to the detail fragment opened by the more button, as its item width.
		itemWidth = width / 4;
		GroupResponse response = (GroupResponse) data ;
		bindTitle(response);

		List<GroupResponse> list = response.contents;
		// Truncates only when contentShowNum is positive and smaller than the list; e.g. 10 items
		// with contentShowNum 4 show 4 rows. A zero or negative count, a null list or a short list
		// shows every row and hides the more button.
		if(list != null && response.contentShowNum > 0 && list.size() > response.contentShowNum){
			// subList is a view onto response.contents, not a copy.
			setListAdapter(response.contents.subList(0, response.contentShowNum));
		} else {
			setListAdapter(list);
			moreButton.setVisibility(View.GONE);
		}
	}

	protected void init() {
		// Inflates its own layout only when no host view was given; otherwise every id looked up
		// below must exist in the host view.
		if (hostView == null) {
			hostView = View.inflate(context, R.layout.yi_lie_duo_hang_item,
					null);
		}
		lineTitle = (TextView) hostView.findViewById(R.id.title_line);
		listView = (ExpandListView) hostView
				.findViewById(R.id.yi_lie_duo_hang_listview);

		moreButton = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service"));
		moreTitle = (TextView)hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service_title"));

		// The more button's caption is made visible only for one configured city; elsewhere it
		// keeps the layout's own visibility.
		if (AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG){
			moreTitle.setVisibility(View.VISIBLE);
		}

		titleText = (TextView) hostView
				.findViewById(R.id.yi_lie_duo_hang_tv_title);
		iconView = (ImageView) hostView
				.findViewById(R.id.yi_lie_duo_hang_tv_icon);
		contentLayout = (LinearLayout) hostView
				.findViewById(R.id.yi_lie_duo_hang_layout);
		listView.setOnItemClickListener(this);
	}

	private void bindTitle(final GroupResponse response) {
		// contentName must be non-null, since isEmpty is called on it. An empty name hides the
		// title block and its line, and the more button then gets no click listener from this
		// bind.
		if (response.contentName.isEmpty()) {
			contentLayout.setVisibility(View.GONE);
			lineTitle .setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			lineTitle .setVisibility(View.VISIBLE);
			titleText.setText(response.contentName);
			if (response.contentImage != null
					&& !response.contentImage.isEmpty()) {
				iconView.setVisibility(View.VISIBLE);
				// The image path is appended directly after image/get on the server base URL.
				String url = ServerConfig.baseUrl+"image/get"+response.contentImage;
				Glide.with(context).load(url).placeholder(R.drawable.load_image_default)
				.error(R.drawable.load_image_default)
				.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(iconView);
			} else {
				iconView.setVisibility(View.GONE);
			}

			moreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The detail fragment gets the full contents list, not only the rows shown
					// here.
					ServiceDetailFragment fragment = new ServiceDetailFragment(
							response.contents, response.contentName,
							itemWidth, response.contentId, moduleId);
					parentFragment.pushFragment(fragment);
				}
			});
		}
	}

	private void setListAdapter(List<GroupResponse> list) {
		ServiceListAdapter adapter = new ServiceListAdapter(list);
		listView.setAdapter(adapter);
	}

	private class ServiceListAdapter extends BaseAdapter {
		private List<GroupResponse> items;
		private LayoutInflater inflater;

		public ServiceListAdapter(List<GroupResponse> list) {
			this.items = list;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 自定义布局
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.yi_lie_duo_hang_3, null);

			// 填充数据
			ImageView left = (ImageView) view
					.findViewById(R.id.yi_lie_duo_hang_left_imageview);
			TextView right = (TextView) view
					.findViewById(R.id.yi_lie_duo_hang_right_center_textview);
			RelativeLayout relativeLayout = (RelativeLayout) view
					.findViewById(R.id.yi_lie_duo_hang_relativeLayout);

			GroupResponse r = items.get(position);
			String url = ServerConfig.baseUrl+"image/get"+r.contentImage;
			Glide.with(context)
					.load(url)
					.placeholder(R.drawable.load_image_default)
					.error(R.drawable.load_image_default)
					.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(left);
			right.setText(r.contentName);
			// The click is set on the row's RelativeLayout, with a listener ServiceClickHandler
			// builds for that row's item.
			relativeLayout.setOnClickListener(ServiceClickHandler
					.createClickListener(parentFragment, r, "m"));

			return view;
		}
	}

	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
