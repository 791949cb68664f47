/*
 * Builds a screen for arranging services. The incoming group's contents are split into the user's
 * chosen services (isGroup "01") and other groups (isGroup "02"). The chosen services go into a
 * draggable grid at the top, and each non-empty other group becomes a paged grid with dot
 * indicators. The selectedList of content ids ties these together: every paged adapter gets the
 * same list to mark chosen items, removing from the top grid deletes ids from it, and adding from
 * a page appends to it. The title's right button switches all grids into and out of edit mode
 * together. Leaving through the back button or the left button sends the top grid's order to the
 * server as comma-separated ids.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.hce.ui.load.LoadActivity;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.ChannelProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.activity.ContentCustomizedActivty;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.DragSlideAdapter;
import com.zalneno.smw.ui.adapter.GroupServiceAdapter;
import com.zalneno.smw.ui.adapter.DragServiceAdapter;
import com.zalneno.smw.ui.adapter.ServiceGroupAdapter2;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.ui.widget.DragGrid;
import com.zalneno.smw.ui.widget.DragServiceGrid;
import com.zalneno.smw.ui.widget.ShareMenuPopup;
import com.zalneno.smw.ui.widget.MyServiceView;
import com.zalneno.smw.ui.widget.GroupServiceView;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.IntentUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 *  服务模块编辑界面的AndroidUIFragment
 */
public class CustomServiceFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DragGrid.EditStateChangedListener {
    /**
     * Inflated in onCreateView. findView looks up ll_content and the title bar from it.
     */
    View root;
    private ShareMenuPopup shareBoard;
    MyServiceView dragView;
	TopBarHolder titleView;
	GridView serviceGridview = null;
	GroupServiceAdapter mAdapter;
	/**
	 * One view per non-empty "02" group, in display order. Every edit-mode toggle walks this list
	 * to show or hide the adapters' edit marks.
	 */
	List<GroupServiceView> groupViews = new ArrayList<GroupServiceView>();
	/**
	 * True while a removal animation runs. onItemClick ignores all taps until onAnimationEnd
	 * resets it.
	 */
	boolean isMove = false;
	LinearLayout ll_content;
	ArrayList<GroupResponse> userServiceList = new ArrayList<>();
	ArrayList<GroupResponse> otherServiceList = new ArrayList<>();
    /**
     * Content ids of the services in the top grid. The same list object is handed to each
     * DragSlideAdapter, so clearing and refilling it in handleData changes what those adapters see
     * without a new setSelectedList call.
     */
    ArrayList<String> selectedList = new ArrayList<>();
	int itemWidth;
	Dialog sDialog;
	String title;
	String from;
	QueryServiceGroupResponse.GroupResponse data;
	String groupId;
	/**
	 * When true, findView ends by putting the screen straight into edit mode.
	 */
	boolean isEdited = false;
	
	public CustomServiceFragment() {
	}

	/**
	 * Only this constructor fills data, and findView reads data.contents without a null check, so
	 * data and its contents must be set before the view is built. setRetainInstance keeps these
	 * fields across activity recreation.
	 */
	public CustomServiceFragment(QueryServiceGroupResponse.GroupResponse data, String title, int width, String groupId, String from, boolean isEdited) {
		setRetainInstance(true);
		this.data = data;
		this.title = title;
		this.from = from;
		this.itemWidth = width;
		this.groupId = groupId;
		this.isEdited = isEdited;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout id is resolved by name through ResourceHelper, as are all ids and drawables
		// in this class.
		root = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("custom_service_fragment"), container, false);
		return root;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	protected void findView() {
		// Both lists are cleared first so that running findView again does not add every entry
		// twice.
		userServiceList.clear();
		otherServiceList.clear();
        // Items whose isGroup is neither "01" nor "02" are dropped and appear nowhere on this
        // screen.
        for (GroupResponse item : data.contents) {
            if ("01".equals(item.isGroup)) {
                userServiceList.add(item);
            } else if ("02".equals(item.isGroup)) {
                otherServiceList.add(item);
            }
        }
        // Must run before the adapters below are built, because they receive selectedList and
        // showCustomService reads its size.
        handleData();
		
		// Sets up the title bar: a search panel that opens SearchFragment, a back button, and a
		// right button labelled 管理 that toggles edit mode.
		titleView = new TopBarHolder(root);
        titleView.getSearchPanel().setVisibility(View.VISIBLE);
        titleView.getRightButton4().setVisibility(View.GONE);
        titleView.getSearchPanel().setOnClickListener(this);
        titleView.setLeftBackground(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
        titleView.setLeftText("");
        titleView.getLeftButton().setVisibility(View.VISIBLE);
        titleView.setLeftClickListener(this);
        titleView.getRightButton().setVisibility(View.VISIBLE);
        titleView.setDriverBarVisibility(View.GONE);
        titleView.getRightButton().setText("管理");
        titleView.setRightClickListener(this);

		ll_content = (LinearLayout) root.findViewById(ResourceHelper.getInstance(mContext).getId("ll_content"));
		
		// dragView holds the user's own services, titled with the name of the group passed in.
		dragView = new MyServiceView(mContext, "0");
		dragView.getTitleView().setText(data.contentName);
		ll_content.addView(dragView.getRootView());
		
		// This adapter backs the top grid. addService adds to it, MoveAnim removes from it, and
		// saveConfig reads its final order.
		userAdapter = new DragServiceAdapter(mContext, dragView.getGridView(), userServiceList);
		dragView.getGridView().setAdapter(userAdapter);
		dragView.getGridView().setOnItemClickListener(this);
		dragView.getGridView().setEditStateChangedListener(this);
		// Shows the grid or the empty panel, depending on whether any service is selected.
		showCustomService();
		dragView.getCustomServiceView().setOnClickListener(this);
		
		// A group that is null or has null or empty contents gets no view and is not added to
		// groupViews.
		for (GroupResponse service : otherServiceList) {
			if (service != null && service.contents != null && service.contents.size() > 0) {
				GroupServiceView view = new GroupServiceView(mContext, "0");
				view.getTitleView().setText(service.contentName);
				// Pages hold six items each, rounded up. For example, 6 items give 1 page, 7 give
				// 2, and 13 give 3. The inner check repeats the outer one, so the starting value
				// of 1 is always overwritten.
				int pageIndex = 1;
				if (service.contents != null && service.contents.size() > 0) {
					if (service.contents.size() % 6 == 0) {
						pageIndex = service.contents.size() / 6;
					} else {
						pageIndex = 1 + service.contents.size() / 6;
					}
				}
				initViewPager(view, service, itemWidth, pageIndex);
				ll_content.addView(view.getRootView());
				groupViews.add(view);
			}
		}

		// Same steps as pressing the right button, done at build time so that a screen opened for
		// editing starts with edit marks shown.
		if (isEdited) {
			titleView.getRightButton().setText("完成");
			dragView.getGridView().startEditMode();
			for (GroupServiceView view : groupViews) {
				if (view != null) {
					if (view.getPager() != null && view.getPager().getAdapter() != null) {
						DragSlideAdapter adapter = (DragSlideAdapter)view.getPager().getAdapter();
						adapter.setVisible(true);
					}
				}
			}
		}
	}

	/**
	 * Makes one indicator dot per page with the first one green, sizes the pager for one or two
	 * rows of items, and attaches a DragSlideAdapter that shows six items per page. The width
	 * argument does not take part in these steps.
	 */
	private void initViewPager(GroupServiceView view, QueryServiceGroupResponse.GroupResponse data, int width, int pageIndex) {
		if (data == null) return;
        ViewPager mPager = view.getPager();
        LinearLayout pointLayout = view.getPointLayout();
        
        final ImageView[] points = new ImageView[pageIndex];
        for (int i = 0; i < pageIndex; i++) {
            ImageView container = new ImageView(mContext);
            // Dots are 8dp square with margins given in raw pixels.
            LinearLayout.LayoutParams parent2 = new LinearLayout.LayoutParams(KeyboardUtils.dpToPx(mContext, 8F), KeyboardUtils.dpToPx(mContext, 8F));
            parent2.setMargins(10, 5, 10, 5);
            container.setLayoutParams(parent2);
            if (i == 0) {
            	container.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("circle_image_gren"));
            } else {
            	container.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("circle_image_gray"));
            }
            points[i] = container;
            pointLayout.addView(container);
        }
        // A single page needs no indicator, so the dot row is hidden.
        if (pageIndex > 1) {
        	pointLayout.setVisibility(View.VISIBLE);
        } else {
        	pointLayout.setVisibility(View.GONE);
        }
        // The pager is two rows tall unless there is one page with three or fewer items, which
        // then fits in one row.
        int mCount = 2; // 每个页面两行
    	int screenWidth = DeviceUtils.getScreenWidth(mContext);
        if (pageIndex == 1 && data.contents != null && data.contents.size() <= 3) {
        	mCount = 1;
        }
        // Each row is a third of the screen width, plus 25 px. Integer division truncates first:
        // on a 1080 px screen, two rows give 1080/3*2+25 = 745 and one row gives 385.
        mPager.getLayoutParams().height = screenWidth / 3 * mCount + 25;
        mPager.invalidate();

        // The 6 here must match the six per page used to compute pageIndex. Otherwise the page
        // count and the number of dots disagree.
        DragSlideAdapter adapter = new DragSlideAdapter(this, data.contents, DeviceUtils.getScreenWidth(mContext), from, 6, pageIndex, this);
        // Passing the shared list lets the adapter mark services that already sit in the top grid.
        adapter.setSelectedList(selectedList);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Greys every dot, then greens the selected one. This assumes the adapter never
                // reports more than pageIndex pages, since points has exactly that many entries.
                for (int i = 0; i < pageIndex; i++) {
                    points[i].setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("circle_image_gray"));
                }
                points[position].setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("circle_image_gren"));
            }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

        });
    }
	
	/**
	 * The choice depends on selectedList, not on the adapter's contents. Callers must update
	 * selectedList before calling this.
	 */
	private void showCustomService() {
        if (selectedList.size() > 0) {
            dragView.getGridView().setVisibility(View.VISIBLE);
            dragView.getErrorPanel().setVisibility(View.GONE);
        } else {
            dragView.getGridView().setVisibility(View.GONE);
            dragView.getErrorPanel().setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Drops the id from selectedList only if it appears in some paged group's contents. An id
	 * found in no group stays in the list. Every paged adapter is then refreshed with edit marks
	 * visible, and the empty-panel state is recomputed.
	 */
	private void deleteSelected(String contentId) {
		if (contentId == null || contentId.isEmpty()) return;
		for (GroupServiceView view : groupViews) {
			if (view != null) {
				if (view.getPager() != null && view.getPager().getAdapter() != null) {
					DragSlideAdapter adapter = (DragSlideAdapter)view.getPager().getAdapter();
					for (GroupResponse content : adapter.getChannnelLst()) {
						if (contentId.equals(content.contentId)) {
							// remove(Object) deletes only the first match, which is enough because
							// addService keeps duplicates out.
							if (selectedList.contains(contentId)) {
								selectedList.remove(contentId);
							}
						}
					}
					adapter.setSelectedList(selectedList);
					adapter.setVisible(true);
				}
			}
		}
        showCustomService();
	}

	DragServiceAdapter userAdapter;

	/**
	 * Rebuilds selectedList from userServiceList. onClick calls it again on entering edit mode to
	 * resync the shared list.
	 */
	private void handleData() {
		selectedList.clear();
		for (GroupResponse item : userServiceList) {
			selectedList.add(item.contentId);
		}
	}

	/**
	 * Adds the view to the overlay and positions it at the given window coordinates by using them
	 * as left and top margins.
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] startLocation) {
        int x = startLocation[0];
        int y = startLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

	/**
	 * Plays the removal effect. The snapshot is moved into a full-window overlay and slides from
	 * startLocation to endLocation over 300 ms. fillAfter is false, so it does not stay at the end
	 * point. When the animation ends, the overlay is torn down and the grid's runtime type decides
	 * whether the pending item is removed or the adapter is told to select its last entry.
	 */
	private void MoveAnim(final View v, int[] startLocation, int[] endLocation, final GroupResponse item, final GridView grid) {
		int[] loc = new int[2];
        v.getLocationInWindow(loc);
        final ViewGroup viewGroup = getMoveViewGroup();
        final View view = getMoveView(viewGroup, v, loc);
        
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        mTranslateAnimation.setDuration(300);
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillAfter(false);
        mAnimationSet.addAnimation(mTranslateAnimation);
        view.startAnimation(mAnimationSet);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Blocks further taps in onItemClick while the snapshot moves.
                isMove= true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewGroup.removeView(view);
                ((ViewGroup) viewGroup.getParent()).removeView(viewGroup);
                if (grid instanceof DragServiceGrid) {
    				userAdapter.removePendingItem();
    			} else {
    				userAdapter.setSelectLast(true);
    				userAdapter.notifyDataSetChanged();
    			}
                isMove = false;
            }
        });
	}

	/**
	 * A match-parent LinearLayout is added on top of the window's decor view, so the moving
	 * snapshot can draw above the whole screen rather than inside one grid.
	 */
	private ViewGroup getMoveViewGroup() {
        ViewGroup moveViewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        moveLinearLayout.setLayoutParams(mLayoutParams);
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

	/**
	 * Takes a bitmap snapshot of the cell. The old cache is destroyed first so the image reflects
	 * the cell's current look, and the cache is switched off again once the bitmap is made.
	 */
	private ImageView getView(View view) {
	    view.destroyDrawingCache();
	    view.setDrawingCacheEnabled(true);
	    Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
	    view.setDrawingCacheEnabled(false);
	    ImageView iv = new ImageView(mContext);
	    iv.setImageBitmap(cache);
	    return iv;
	}
	
	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
	    // Leaving saves the arrangement first; see finish.
	    if (v == titleView.getLeftButton()) {
        	finish();
        } else if (v == titleView.getRightButton()) {
            // The right button toggles. Entering edit mode hides the custom-service entry, resyncs
            // selectedList and shows edit marks on every page. Leaving reverses this.
            if (!this.dragView.getGridView().isEditMode()) {
            	titleView.getRightButton().setText("完成");
            	dragView.getCustomServiceView().setVisibility(View.INVISIBLE);
            	dragView.getGridView().startEditMode();
            	handleData();
            	for (GroupServiceView view : groupViews) {
            		if (view != null) {
            			if (view.getPager() != null && view.getPager().getAdapter() != null) {
            				DragSlideAdapter adapter = (DragSlideAdapter)view.getPager().getAdapter();
                    		adapter.setVisible(true);
                    	}
                    }
                }
            	userAdapter.notifyDataSetChanged();
            } else {
            	titleView.getRightButton().setText("管理");
            	dragView.getGridView().exitEditMode();
            	dragView.getCustomServiceView().setVisibility(View.VISIBLE);
            	for (GroupServiceView view : groupViews) {
            		if (view != null) {
            			if (view.getPager() != null && view.getPager().getAdapter() != null) {
            				DragSlideAdapter adapter = (DragSlideAdapter)view.getPager().getAdapter();
                    		adapter.setVisible(false);
                    	}
                    }
                }
            	userAdapter.notifyDataSetChanged();
            }
        }  else if (v.getId() == ResourceHelper.getInstance(mContext).getId("btn_topright4") || v.getId() == ResourceHelper.getInstance(mContext).getId("start_search_panel")) {
            // The search screen replaces the fragment container and is put on the back stack.
            // commitAllowingStateLoss lets this commit even after the activity has saved its
            // state.
            SearchFragment fragment = new SearchFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("MoreServieFragment");
            transaction.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), fragment);
            transaction.commitAllowingStateLoss();
        } else if (v == dragView.getCustomServiceView() && !dragView.getGridView().isEditMode()) {
        	titleView.getRightButton().setText("完成");
        	dragView.getCustomServiceView().setVisibility(View.INVISIBLE);
        	dragView.getGridView().startEditMode();
        	handleData();
        	for (GroupServiceView view : groupViews) {
        		if (view != null) {
        			if (view.getPager() != null && view.getPager().getAdapter() != null) {
        				DragSlideAdapter adapter = (DragSlideAdapter)view.getPager().getAdapter();
                		adapter.setVisible(true);
                	}
                }
            }
        }
	}
	
	@Override
    public void onEditStateChanged(boolean editMode) {
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// Ignores taps while a removal animation is running.
		if (isMove) return;
		int parentId = parent.getId();
		// In edit mode, a tap on the top grid removes that service and a tap on a page cell adds
		// one. Outside edit mode, any tap opens the service.
		if (dragView.getGridView().isEditMode()) {
			if (parentId == ResourceHelper.getInstance(mContext).getId("userGridView")) {
				final ImageView iv = getView(view);
				if (iv == null) return;
				final TextView iv_text = (TextView) view.findViewById(ResourceHelper.getInstance(mContext).getId("text_item"));
				final int[] loc = new int[2];
		        iv_text.getLocationInWindow(loc);
		        final DragServiceAdapter adapter = (DragServiceAdapter) parent.getAdapter();
		        final GroupResponse item = adapter.getGroup(position);
		        if (item == null) return;
		        // The removal runs 50 ms later on this thread's looper. Any exception inside it is
		        // caught and dropped.
		        new Handler().postDelayed(new Runnable() {
		        	@Override
		        	public void run() {
		        		try {
		        			// The snapshot slides 50 px straight down from where the label sits.
		        			int [] endLocation = new int[2];  // 记录动画结束的位置
		        			endLocation[0] = loc[0];
		        			endLocation[1] = loc[1] + 50;

		        			MoveAnim(iv, loc, endLocation, item, dragView.getGridView());
		        			// Marks the position, which removePendingItem deletes when the
		        			// animation ends. deleteSelected then updates the shared id list.
		        			userAdapter.setRemovePosition(position);
		        			deleteSelected(item.contentId);
		        		} catch (Exception e) {
		        		}
		        	}
		        }, 50L);
			} else if (parentId == ResourceHelper.getInstance(mContext).getId("service_slide_gridview")) {
				ImageView iv = getView(view);
				if (iv == null) return;
				TextView iv_text = (TextView) view.findViewById(ResourceHelper.getInstance(mContext).getId("text_item"));
				int[] loc = new int[2];
		        iv_text.getLocationInWindow(loc);
		        GroupResponse item = ((ServiceGroupAdapter2) parent.getAdapter()).getGroup(position);
		        userAdapter.setSelectLast(false);
		        // addService returns false if the id is already in userServiceList, so
		        // selectedList never gains a duplicate id.
		        if (addService(item)) {
		        	selectedList.add(item.contentId);
		        	ServiceGroupAdapter2 adapter = (ServiceGroupAdapter2) parent.getAdapter();
		            if (adapter != null) {
		            	adapter.notifyDataSetChanged();
		            }
		            showCustomService();
		        }
			}
		} else {
			// Outside edit mode, any grid other than the user grid is treated as a paged grid.
			GroupResponse item = null;
	        if (parentId == ResourceHelper.getInstance(mContext).getId("userGridView")) {
		        item = ((DragServiceAdapter) parent.getAdapter()).getGroup(position);
	        } else {
	        	item = ((ServiceGroupAdapter2) parent.getAdapter()).getGroup(position);
	        }
	        if (item != null) {
	        	handleClickedListener(item, 0);
	        }
		}
	}

	/**
	 * Routes a tapped item, and content.isGroup must be non-null. For a "02" group, the id
	 * multiline_all switches MainActivity to page 1, and any other id pushes a detail fragment for
	 * its contents. Other items are gated by accessAuthority: 1 opens directly, 2 needs a
	 * logged-in profile, and 3 or 4 also need one of the listed user levels. Any other value does
	 * nothing.
	 */
	public void handleClickedListener(GroupResponse content, int requestCode) {
		Activity activity = getActivity();
		if (content.isGroup.equals("02")) {
			if ("multiline_all".equalsIgnoreCase(content.contentId)) {
				if (getActivity() != null && getActivity() instanceof MainActivity) {
					((MainActivity)getActivity()).toPage(1);
				}
			} else {
				// Detail items get a quarter of the display width; for example, 1080 px gives 270.
				int width = activity.getWindowManager().getDefaultDisplay().getWidth() / 4;
				pushFragment(new ServiceDetailFragment(content.contents, content.contentName, width, content.contentId, from));
			}
		} else {
			UserModel profile = AccountsDbAdapter.getInstance(activity).getActiveProfile();
			switch (content.accessAuthority) {
				case 1:
					toPluginActivity(content, profile, requestCode);
					break;
				case 2:
					if (profile == null) {
						toLoginActivity();
					} else {
						toPluginActivity(content, profile, requestCode);
					}
					break;
				case 3:
				case 4:
					if (profile == null) {
						toLoginActivity();
					} else if (!profile.getmLevel().equalsIgnoreCase("0201") && !profile.getmLevel().equalsIgnoreCase("02")
							&& !profile.getmLevel().equalsIgnoreCase("0203") && !profile.getmLevel().equalsIgnoreCase("0204")
							&& !profile.getmLevel().equalsIgnoreCase("0205") && !profile.getmLevel().equalsIgnoreCase("03")
				) {
						// Offers real-name verification to a user whose level is not in the list.
						// The first listener opens the city's verification fragment, and the
						// second logs a refusal event. Both close the dialog.
						sDialog = DialogUtil.showConfirmDialog(activity, "",
								"只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？", "放弃", "立即去", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								toRealNameFragment();
								if (sDialog != null) {
									sDialog.dismiss();
								}
							}

						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String cityCode = PrefsUtil.getString(activity, "selected_city_code");
								String userId = profile != null ? profile.getmUserid() : "";
								StatisticProxy.getInstance().onEvent(activity, "m051001", cityCode, DeviceUtils.getAppVersionName(activity), "clk_other", "拒绝实名制认证", "", userId);
								//実名認証せず
								if (sDialog != null) {
									sDialog.dismiss();
								}
							}

						});
					} else {
						toPluginActivity(content, profile, requestCode);
					}
				// Cases 3 and 4 continue into default, which does nothing more.
				default:
					break;
			}
		}

	}

	private void toRealNameFragment() {
		// The city is compared by enum ordinal. GUIYANG gets its own verification fragment and
		// every other city gets the general one.
		if(AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal()){
			pushFragment(new GuiYangRealNameFragment());
		}else{
			pushFragment(new RealNameFragment());
		}
	}

	private void toLoginActivity() {
		Activity activity = getActivity();
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Logs a click event using from as the event id, then picks display flags from the URL and the
	 * service name. Two names hand off elsewhere and return early. Otherwise it opens
	 * PluginActivity with the URL, flags and sharing details.
	 */
	private void toPluginActivity(GroupResponse content, UserModel profile, int requestCode) {
		Activity activity = getActivity();
		// The contentType check below leaves this flag unchanged. Only the name checks further
		// down set it.
		boolean isMicroTopic = false;
		if (content.contentType != null) {
			if ("02".equalsIgnoreCase(content.contentType)) {
			}
		}

		Log.i("Adapter", "Enter the toPluginActivity method!");
		String userId = profile != null ? profile.getmUserid() : "";
		String cityCode = PrefsUtil.getString(activity, "selected_city_code");
		StatisticProxy.getInstance().onEvent(activity, from, cityCode, DeviceUtils.getAppVersionName(activity), "clk_ser", content.contentName, "", userId);
		boolean isHideRight = false;
		boolean isHideComment = false;
		// Detail pages hide both the right button and comments.
		if (!TextUtils.isEmpty(content.contentUrl)) {
			if (content.contentUrl.contains("myDetail.html")) {
				isHideRight = true;
				isHideComment = true;
			}
		}
		String url = content.contentUrl ;
		if(content.contentName!=null){
			if (content.contentName.equals("我的退换货")) {
				isHideComment = true;
				isHideRight = true;
				isMicroTopic = true;
			} else if (content.contentName.equals("百城优惠券")) {
				isHideComment = true;
				isMicroTopic = true;
				isHideRight = true;
			} else if (content.contentName.equals("收货地址")) {
				isHideComment = true;
				isMicroTopic = true;
				isHideRight = true;
			} else if ("北京交警".equals(content.contentName)) {
				// This service leaves through IntentUtil.launchApp with a package name and a web
				// address, and no plugin screen is opened.
				IntentUtil.launchApp(activity, "com.zcbl.bjjj_driving", "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
				return; 
			} else if ("药品快送".equals(content.contentName)) {
				// Adds a from=12 query and, when the profile has a mobile number, a phone
				// parameter. The result is contentUrl?from=12&phone=<number>.
				url += "?from=12";
				if (profile != null && !TextUtils.isEmpty(profile.getmMobileNum())) {
					url += "&phone="+profile.getmMobileNum();
				}
			} else if ("充值".equals(content.contentName)) {
				// This service opens LoadActivity instead of the plugin screen.
				Intent intent = new Intent(activity, LoadActivity.class);
				activity.startActivity(intent);
				return;
			}
		}
		Intent intent = new Intent(activity, PluginActivity.class);
		intent.putExtra("url",url);
		intent.putExtra("title", content.contentName);
		intent.putExtra("is_micro_topic", isMicroTopic);
		intent.putExtra("is_hide_comment", isHideComment);
		intent.putExtra("from_self_view", true);
		intent.putExtra("display_top_bar", content.navigation == 1);
		intent.putExtra("service_tel", content.serviceTel);
		intent.putExtra("service_provider", content.serviceProvider);
		intent.putExtra("serviceid", content.contentId);
		// The XUZHOU city build always hides the right button, whatever the flags above say.
		intent.putExtra("is_hide_right", AppConfig.city==AppConfig.CITYLIST.XUZHOU?true:isHideRight);
		intent.putExtra("is_hide_collect", true);

		intent.putExtra("shared_tag", true); //分享功能开启
		intent.putExtra("shared_url", url);
		intent.putExtra("shared_content", content.contentDesc); // 详情
		intent.putExtra("shared_title", content.contentName); // 标题
		intent.putExtra("superState", "1".equals(content.superState));
		intent.putExtra("serviceSuperUrl", content.serviceSuperUrl);
		intent.putExtra("serviceSuperImage", content.contentImage); // 共用分享标题图片
		intent.putExtra("serviceSuperNav", content.serviceSuperNav);
		intent.putExtra("serviceSuperShareDes", content.serviceSuperShareDes);

		// The share image address is built by joining ServerConfig.baseUrl, "image/get" and
		// contentImage with no separator added.
		intent.putExtra("shared_image", ServerConfig.baseUrl + "image/get"+ content.contentImage);
		// A requestCode of 0 means no result is expected. onItemClick always passes 0, and other
		// callers can pass a code to get onActivityResult.
		if (requestCode == 0) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
		Log.i("Adapter", "toPluginActivity done!");
	}
	
	@Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Back first leaves edit mode, if exitEditMode reports it was on, and consumes the key.
		// Otherwise it leaves the screen through finish, which also saves, and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dragView.getGridView().exitEditMode()) {
            	titleView.getRightButton().setText("管理");
            	dragView.getCustomServiceView().setVisibility(View.VISIBLE);
            	for (GroupServiceView view : groupViews) {
            		if (view != null) {
            			if (view.getPager() != null && view.getPager().getAdapter() != null) {
                    		DragSlideAdapter adapter = (DragSlideAdapter) view.getPager().getAdapter();
                    		if (adapter != null) {
                    			adapter.setVisible(false);
                        	}
                    	}
                    }
                }
                return true;
            } else {
            	finish();
            }
        }
		return false;
	}

    /**
     * Adds the service to the top grid unless userServiceList already has an item with the same
     * non-empty contentId. Returns whether it added.
     */
    private boolean addService(GroupResponse toAdd) {
    	boolean flag = false;
    	for (GroupResponse item : userServiceList) {
            if (item != null && item.contentId != null && !item.contentId.isEmpty() && item.contentId.equals(toAdd.contentId)) {
            	flag = true;
            }
        }
        if (!flag) {
	        userAdapter.addGroup(toAdd);
	        return true;
        }
        return false;
    }
    
    Gson gson = new Gson();
    /**
     * After a successful save, asks MainActivity's active fragment to reload the service layout. A
     * failure changes nothing.
     */
    BaseProxy.StringCallback callback = new BaseProxy.StringCallback() {
		@Override
		public void onSuccess(String json) {
			if (mContext instanceof MainActivity) {
				((MainActivity) mContext).activeFragment.requestServiceLayout();
			}
		}
		
		@Override
		public void onFailed(String errCode, String errMsg) {
			
		}
	};
	
	/**
	 * Edit mode is closed before saving. The host activity then either finishes with RESULT_OK, so
	 * the caller's onActivityResult runs, or the fragment pops itself off the back stack.
	 */
	private void finish() {
		this.dragView.getGridView().exitEditMode();
		saveConfig();
		// if this fragment launch from ContentCustomizedActivty, just finish self can raise onActivityReult
		if (getActivity() instanceof ContentCustomizedActivty) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		} else {
			popBack();
		}
	}

	/**
	 * Sends the top grid's ids in display order, for example a, b, c as "a,b,c". The trailing
	 * comma is trimmed, and an empty grid sends an empty string. Nothing is sent without a stored
	 * access ticket. A ticket that is not fresh is refreshed first. If the refresh fails with
	 * 900902, the code logs in again with the stored credentials when user_info03 is 1, and
	 * otherwise logs out and opens the login screen.
	 */
	private void saveConfig() {
		// The city code and id string are captured before any asynchronous call, so the grid can
		// change afterwards without affecting what is sent.
		final String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
		final List<GroupResponse> groups = userAdapter.getGroups();
        if (groups == null) return;
		StringBuilder sb = new StringBuilder();
		for (GroupResponse group : groups) {
			sb.append(group.contentId);
			sb.append(',');
		}
		if (sb.length() > 0) sb.setLength(sb.length() -1);
		final String serviceIds = sb.toString();

		// Kept in a final local so the logout branch can still use the activity inside the nested
		// callbacks.
		final Activity activity = getActivity();
		final String ms = PrefsUtil.getString(getActivity(), "current_access_ticket");
		if (!ms.isEmpty()) {
			if (!AccessTicketProxy.getInstance(getActivity()).isTicketFresh()) {
				AccessTicketProxy.getInstance(getActivity()).refreshTicket(ms, new AccessTicketProxy.TicketCallback() {

					@Override
					public void onSuccess(String ticket) {
						ChannelProxy.getInstance(getActivity()).queryServicesByArea(ticket, cityCode, serviceIds, callback);
					}

					@Override
					public void onFailed(int errCode) {

					}

					@Override
					public void onFailed(String errMsg) {
						// Only this error message leads to the re-login or logout path. Other
						// failures leave the save undone.
						if (errMsg.equalsIgnoreCase("900902")) {
							if (PrefsUtil.getInt(activity, "user_info03") == 1) {
								String name = PrefsUtil.getString(getActivity(), "user_info01");
								String pwd = PrefsUtil.getString(getActivity(), "user_info02");
								UserProxy.getInstance(getActivity()).loginByAccount(name, pwd, "", new UserProxy.StringCallback() {

									@Override
									public void onSuccess(String ticket) {
										ChannelProxy.getInstance(getActivity()).queryServicesByArea(ticket, cityCode, serviceIds, callback);
									}

									@Override
									public void onFailed(String errMsg) {
										
									}
								});
							} else {
								// Logging out marks the active profile inactive, resets the
								// session, removes the stored ticket and opens the login screen.
								AccountsDbAdapter adapter = AccountsDbAdapter.getInstance(activity);
								UserModel profile = adapter.getActiveProfile();
								if (profile != null) {
									String userId = profile.getmUserid();
									adapter.updateUserStatus(userId, false);
								}
								UserSession.getInstance().init(activity);
								PrefsUtil.remove(activity, "current_access_ticket");
								Intent intent = new Intent(activity, LoginActivity.class);
								activity.startActivity(intent);
							}
						}
					}
				});
			} else {
				// A stored ticket that is still fresh is used as-is.
				ChannelProxy.getInstance(getActivity()).queryServicesByArea(ms, cityCode, serviceIds, callback);
			}
		}
	}
}
