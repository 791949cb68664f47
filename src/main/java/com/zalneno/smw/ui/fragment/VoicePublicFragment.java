/*
 * Lets the user compose and send a question: a description, an optional title, an area and a
 * category chosen from bottom popup pickers, and up to three cropped photos. Pressing the publish
 * button checks the input and login, then runs a chain that moves step by step through mHandler
 * messages: refreshToken, then commitImages (uploads photos that have no URL yet), then
 * getAllCityList, then an optional head-data sync, then publishQuestion. ImageGroup and ImageSlot
 * keep the three photo views in order: filled slots come first and the next free slot shows a
 * placeholder. The draft is written to the "voicepublic" preferences in onDestroy and read back in
 * findView, and the static instance lets clearData reset the live fragment.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityArea;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.QuestionType;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.ui.widget.BadgeView;
import com.zalneno.smw.ui.widget.ItemPicker;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.PhotoPopupWindow;
import com.zalneno.smw.utils.CityDataCache;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One OnClickListener serves the title bar buttons, the picker labels, the camera button and the
 * photo popup buttons; onClick tells them apart by comparing the clicked view with each field.
 */
public class VoicePublicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes for mHandler. They only need to differ from each other, and they do: 3 through
     * 13.
     */
    private static final int ALERT_PUBLISH_SUCCESS = 11;

    private static final int GET_POINT_SUCCESS = 10;

    private static final int SHOW_BOTTOM_VIEW = 12;

    private static final int GET_CITY_LIST_FAILED = 9;

    private static final int UPLOAD_IMAGE_SUCCESS = 8;

    private static final int PUBLISH_QUESTION_FAIL = 7;

    private static final int PUBLISH_QUESTION_SUCCESS = 6;

    private static final int NO_LOGIN_USER = 5;

    private static final int GET_TICKET_FAIL = 4;

    private static final int GET_TICKET_SUCCESS = 3;

    /**
     * Indexes into bottomViews, not message codes: slot 0 is the area picker and slot 1 is the
     * category picker.
     */
    private static final int LOCATION = 0;

    private static final int QUESTION_TYPE = 1;

	private static final String TAG = "VoicePublicFragment";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. They share numbers
	 * with LOCATION and QUESTION_TYPE, but the two sets are never compared with each other.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 0;

    private static final int REQUEST_CODE_CROP = 2;

    private static final int REQUEST_CODE_CHOOSE_LIB = 1;

    private static final int GET_EMPTY_QUESTION_LIST = 13;

	/**
	 * Text colours for the publish button. DISABLE is used while the description is empty and
	 * ENABLE once it has text.
	 */
	private static final int DISABLE = Color.parseColor("#999999");

	private static final int ENABLE = Color.parseColor("#1eb6b7");

	/**
	 * Set true in onCreateView and false in onDestroy.
	 */
	static boolean instanceExit = false;

	/**
	 * Compile-time switch. With true, findView hides the category label and onClick stops
	 * requiring a category.
	 */
	private static final boolean CLOSE_QUESTION_TYPE = false;

	/**
	 * 匹配 emoji 字符
	 */
	public static final Pattern emoji = Pattern.compile(
			"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
			Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

	/**
	 * Filled with ll_location's layout params when onSoftKeyboardHideEvent moves that view back
	 * into fl_container.
	 */
	FrameLayout.LayoutParams locationParams;

	FrameLayout fl_container;

	/**
	 * Static handle to the live fragment. The constructor and getInstance set it and onDestroy
	 * clears it; clearData and saveData reach the pickers and images through it.
	 */
	static VoicePublicFragment instance;

    LinearLayout ll_location;

	View iv_container;

	/**
	 * 输入标题
	 */
	EditText et_title;

	/**
	 * 输入描述
	 */
	EditText et_description;

	/**
	 * 描述文字数目
	 */
	TextView tv_number;

	/**
	 * 选择当前位置
	 */
	TextView tv_current_location;

	/**
	 * 选择待选分类
	 */
	TextView tv_question_type;

	/**
	 * 照相
	 */
	ImageView btn_capature;

	/**
	 * 公开投诉（微观项目）
	 */
	CheckBox publishck;

	/**
	 * 公开投诉（微观项目）
	 */
	String ispublish = "0";

	/**
	 * 是否公开电话（微观项目）
	 */
	CheckBox phoneck;

	/**
	 * 是否公开电话（微观项目）
	 */
	String isphone = "1";

	/**
	 * 返回
	 */
	TextView btn_topleft;

	/**
	 * 发帖
	 */
	TextView btn_topright;

    /**
     * 选择图片
     */
    PhotoPopupWindow mUpdateUserAvatar;

    /** 当前照像的URI */
    Uri mCaptureFileUri;

    /** 当前照像文件 */
    File mStorageFile;

	/**
	 * Progress dialog shown while a submission runs. Every handler case that ends the submission
	 * dismisses it.
	 */
	private Dialog mdialog;

	/**
	 * 区域选择
	 */
	Spinner area_choose;

    /**
     * Confirmation dialog from openDialog. Both of its listeners dismiss it through this field.
     */
    private Dialog sDialog = null;

    /**
     * Areas with their codes for the selected city. publishQuestion searches it to turn the chosen
     * area name into an area code.
     */
    List<CityArea> areaList = null;

	ArrayAdapter<String> area_adapter;

	/**
	 * Description text captured when publish is pressed, after it passes the length checks.
	 * publishQuestion sends this captured text, not the live field.
	 */
	String et_content;

	/**
	 * Set only when publishQuestion finds an area whose name matches the selection. When nothing
	 * matches, it keeps its earlier value, which is null at first.
	 */
	String areaCode;

	/**
	 * The picker popup currently on screen. closeWindow sets it back to null, so a non-null value
	 * that is showing blocks a second picker.
	 */
	PopupWindow popupWindow;

	/**
	 * 根布局
	 */
	View rootView;

	/**
	 * Becomes true at the end of findView. After that, onCreateView reuses rootView and findView
	 * returns at once.
	 */
	boolean loaded;

	/**
	 * 缓存图片
	 */
	private DisplayImageOptions options;

	/**
	 * 删除图标的宽和高
	 */
	int close_width;

	/**
	 * close_width and close_height are the pixel bounds of the delete icon. A quarter of the
	 * height becomes the top padding of each photo view, and half the width becomes the badge
	 * margin.
	 */
	int close_height;

	/**
	 * 添加图片背景的宽和高
	 */
	int image_width;

	/**
	 * image_width and image_height are the pixel bounds of the add-image background. cropPicture
	 * uses them as both the crop output size and the aspect ratio.
	 */
	int image_height;

	/**
	 * Cleared only by toImageView and reset to true in every onCreateView. It decides whether a
	 * reused view has its description and picker selections wiped.
	 */
	private boolean needClearData = true;

	/**
	 * Set false before leaving for the camera, the gallery chooser or a crop result; onResume sets
	 * it back to true.
	 */
	boolean allowRestore = true;

	/**
	 * Both pickers exist from construction, so bottomViews entries are never null. Public so the
	 * system can re-create the fragment; the new one becomes the static instance.
	 */
	public VoicePublicFragment() {
		instance = this;
		// bottomViews is created by a field initializer, which runs before this constructor body,
		// so these slots can be filled here.
		bottomViews[0] = new BottomPicker();
		bottomViews[1] = new BottomPicker();
	}

	/**
	 * Builds a new fragment on every call. The constructor has already stored it in instance, and
	 * the assignment stores the same object again.
	 */
	public static VoicePublicFragment getInstance() {
		return instance = new VoicePublicFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		instanceExit = true;
		// The first call inflates the layout and measures images. Later calls reuse rootView and
		// the views that findView already bound.
		if (!loaded) {
			Log.i(TAG, "onCreateView");
			options = new DisplayImageOptions.Builder()
							 .showImageOnLoading(ResourceHelper.getInstance(mContext).getDrawableId(
									 "icon_default_head"))
							 .showImageForEmptyUri(ResourceHelper.getInstance(mContext).getDrawableId(
									 "icon_default_head"))
							 .showImageOnFail(ResourceHelper.getInstance(mContext).getDrawableId(
									 "icon_default_head")).cacheInMemory(true)
							 .cacheOnDisk(false).considerExifParams(true)
							 .bitmapConfig(Bitmap.Config.RGB_565).build();
			rootView = inflater.inflate(
					ResourceHelper.getInstance(mContext).getLayoutId("voice_public_fragment"),
                    container, false);

			// With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
			// returns no bitmap, so measuring costs no pixel memory.
			BitmapFactory.Options opts = new BitmapFactory.Options();

			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(),
					ResourceHelper.getInstance(mContext).getDrawableId("icon_delete"), opts);

			close_width = opts.outWidth;
			close_height = opts.outHeight;

			// The same options object is reused for the second image, so its outWidth and
			// outHeight overwrite the icon bounds that were copied out just before.
			BitmapFactory.decodeResource(getResources(),
					ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.addImageBgKey),
					opts);

			image_width = opts.outWidth;
			image_height = opts.outHeight;
		} else {
			Log.i(TAG, "Retrive View!");
			// A view can have only one parent, so the kept rootView is detached from its old
			// container before it is returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			// needClearData is false only after toImageView. Coming back from the image viewer
			// therefore keeps the description and the chosen area and type.
			if (needClearData) {
				et_description.getText().clear();
				bottomViews[0].setPlaceholder("选择区域");
				bottomViews[1].setPlaceholder("选择分类");
			}
		}
		// Reset so that the next reuse clears the draft again, unless toImageView runs first.
		needClearData = true;
		// Fills both picker caches ahead of time without showing a popup, so later label taps can
		// open the picker at once.
		getCityList(false);
		getQuestionTypeList(false);
		return rootView;
	}

	@Override
	protected void findView() {

		// Views, adapters and the image group are built once per fragment. A reused rootView keeps
		// them.
		if (loaded) {
			return;
		}
		et_title = (EditText)rootView.findViewById(ResourceHelper
															   .getInstance(mContext)
															   .getViewId("et_title"));
		et_description = (EditText) rootView
				.findViewById(ResourceHelper.getInstance(mContext).getViewId("et_description"));
		tv_number = (TextView) rootView.findViewById(ResourceHelper.getInstance(mContext)
				.getViewId("tv_number"));
		tv_current_location = (TextView) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("tv_current_location"));
		tv_question_type = (TextView) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("tv_question_type"));
		btn_capature = (ImageView) rootView.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("btn_capature"));
		iv_container = rootView.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("iv_container"));

		publishck = (CheckBox) rootView.findViewById(ResourceHelper.getInstance(mContext)
				.getViewId("ispublish"));
		// The checkbox label wording depends on the configured city; the WEIHAI and RUSHAN builds
		// get the longer label.
		if(AppConfig.city == AppConfig.CITYLIST.WEIHAI || AppConfig.city == AppConfig.CITYLIST.RUSHAN) {
			publishck.setText("是否公开微观");
		}else {
			publishck.setText("是否公开");
		}
		phoneck = (CheckBox) rootView.findViewById(ResourceHelper.getInstance(mContext)
				.getViewId("isphone"));
		ll_location = (LinearLayout) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("ll_location"));

		fl_container = (FrameLayout) rootView.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("fl_container"));

		area_choose = (Spinner) rootView.findViewById(ResourceHelper.getInstance(mContext)
				.getViewId("spinner_area_choose"));

		LinearLayout publish_panel = (LinearLayout) rootView.findViewById(
				ResourceHelper.getInstance(mContext).getViewId("publish_panel"));
		// The panel holding the publish and phone checkboxes is shown only for the WEIHAI and
		// RUSHAN cities. Elsewhere ispublish and isphone keep their starting values "0" and "1".
		if(AppConfig.city != AppConfig.CITYLIST.WEIHAI &&
				   AppConfig.city != AppConfig.CITYLIST.RUSHAN) {
			publish_panel.setVisibility(View.GONE);
		}
		ImageView iv_picture1 = (ImageView) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("iv_picture1"));
		ImageView iv_picture2 = (ImageView) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("iv_picture2"));
		ImageView iv_picture3 = (ImageView) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("iv_picture3"));

        iv_picture1.setImageResource(ResourceHelper.getInstance(getActivity()).getDrawableId(AppConfig.addImageBgKey));
        iv_picture2.setImageResource(ResourceHelper.getInstance(getActivity()).getDrawableId(AppConfig.addImageBgKey));
        iv_picture3.setImageResource(ResourceHelper.getInstance(getActivity()).getDrawableId(AppConfig.addImageBgKey));

		et_description.setHint("请详细描述问题，限2000字哦~");
		et_description.setText("");

		// The spinner gets one fixed entry and a selection listener that does nothing. The area
		// sent with the question comes from bottomViews[LOCATION].
		area_adapter = new ArrayAdapter<>(mContext,
						android.R.layout.simple_spinner_item);
        area_adapter.add("北京");
		area_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		area_choose.setAdapter(area_adapter);

		tv_number.setText("");
		tv_number.setTextColor(Color.RED);
		tv_current_location.setText("选择区域");
		// With cityFlag off the title field is hidden, and publishQuestion then sends empty
		// keywords.
		if (!AppConfig.cityFlag) {
			et_title.setVisibility(View.GONE);
		}

		// The pickers must be bound to their labels before restoreData runs, because
		// setPlaceholder and setSelectedValue write into those labels.
		bottomViews[LOCATION].label = tv_current_location;
		bottomViews[QUESTION_TYPE].label = tv_question_type;

		if (CLOSE_QUESTION_TYPE) {
			tv_question_type.setVisibility(View.GONE);
		}

		// Each photo view is a third of the screen width, with height in the ratio 27 to 39. On a
		// 1080-pixel screen: width 360, height (int)(360 × 27 / 39) = 249.
		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		width /= 3;
		int height = (int) (width * 27.0f / 39);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				width, height);

		iv_picture1.setLayoutParams(para);
		iv_picture2.setLayoutParams(para);
		iv_picture3.setLayoutParams(para);
		// The top padding of a quarter of the delete icon's height leaves room for the badge drawn
		// over each photo's corner.
		iv_picture1.setPadding(3, close_height / 4,0, 0);
		iv_picture2.setPadding(3, close_height / 4 ,0, 0);
		iv_picture3.setPadding(3, close_height / 4, 0, 0);

		TextView tv_toptitle = (TextView) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("tv_toptitle"));

		tv_toptitle.setText("发出声音");
		tv_toptitle.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext)
												   .getColorId("black")));

		// The fields are typed TextView, but the views found here are cast to NumButton.
		btn_topleft = (NumButton) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("btn_topleft"));

		btn_topleft.setText("");
		btn_topleft.setOnClickListener(this);
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext)
												   .getDrawableId("btn_back"));
		btn_topright = (NumButton)rootView.findViewById(ResourceHelper.getInstance(mContext)
																.getViewId
				("btn_topright"));
		btn_topright.setText("发布");
		// Takes the current size in pixels, subtracts 4, converts it with DeviceUtils.pxToDp, and
		// passes the result to setTextSize in its default unit.
		btn_topright.setTextSize(DeviceUtils.pxToDp(mContext, btn_topright
				.getTextSize() - 4));
		// The button starts in the disabled colour. The description watcher and restoreData switch
		// it on once there is text.
		btn_topright.setTextColor(DISABLE);
		btn_topright.setVisibility(View.VISIBLE);

		rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("layout_top"))
				.setBackgroundColor(Color.parseColor("#F6F6F6"));

		tv_toptitle.setOnClickListener(this);
        btn_topright.setOnClickListener(this);

        // The first time, three slots are created and reset to the placeholder. If an ImageGroup
        // already exists, its slots are rebound to these new views and keep their bitmaps.
        if (imageGroup == null) {
            imageGroup = new ImageGroup();
            imageGroup.addSlot(new ImageSlot(iv_picture1));
            imageGroup.addSlot(new ImageSlot(iv_picture2));
            imageGroup.addSlot(new ImageSlot(iv_picture3));
            imageGroup.placeholder = BitmapFactory.decodeResource(getResources(), ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.addImageBgKey));
            imageGroup.resetViews();
        } else {
            imageGroup.bindView(0, iv_picture1);
            imageGroup.bindView(1, iv_picture2);
            imageGroup.bindView(2, iv_picture3);
        }
		// Runs after the pickers and imageGroup exist, because restoring writes into both. loaded
		// is set last, so an exception earlier in this method leaves it false.
		restoreData();
		loaded = true;
	}
	/**
	 * Reads the selected city code and asks CityDataCache for its area names. An empty or null
	 * result posts a failure toast. Otherwise the names become the area picker items, and areaList
	 * is fetched for code lookup. When showPicker is true, the popup is opened by posting through
	 * mHandler rather than directly from the callback.
	 */
	void getCityList(boolean showPicker) {
        final String city_code = PrefsUtil.getString(mContext, "selected_city_code");
        CityDataCache.getAreas(city_code, new CityDataCache.AreasCallback() {
            @Override
            public void onLoaded(String[] areas) {
                if (areas == null || areas.length == 0) {
                    mHandler.obtainMessage(GET_CITY_LIST_FAILED,
                            "没有获取到该城市的地区信息").sendToTarget();
                } else {
                    bottomViews[LOCATION].items = areas;
                    areaList = CityDataCache.getAreaList(city_code);
                    if (showPicker) {
                        mHandler.obtainMessage(SHOW_BOTTOM_VIEW, bottomViews[LOCATION])
                                .sendToTarget();
                    }
                }
            }
        });
	}

	/**
	 * Builds two parallel arrays in the same order: display names and their ids. For example,
	 * types A (id 7) and B (id 9) give items ["A","B"] and itemIds ["7","9"]; getSelectedId
	 * depends on this matching order. A null list reuses the GET_CITY_LIST_FAILED code to show its
	 * message, and an empty list hides the category label.
	 */
	void getQuestionTypeList(boolean showPicker) {
		String city_code = PrefsUtil.getString(mContext, "selected_city_code");
		CityDataCache.getQuestionTypes(city_code, new CityDataCache.QuestionTypesCallback() {
            @Override
            public void onLoaded(List<QuestionType> questionTypes) {
                if (questionTypes == null) {
                    mHandler.obtainMessage(GET_CITY_LIST_FAILED,
                            "没有获取到该城市的问题类型").sendToTarget();
                    return;
                }
                String[] items = new String[questionTypes.size()];
                String[] itemIds = new String[questionTypes.size()];
                for (int i = 0; i < questionTypes.size(); i++) {
                    items[i] = questionTypes.get(i).eventName;
                    itemIds[i] = questionTypes.get(i).id;
                }
                BottomPicker questionPicker = bottomViews[1];
                questionPicker.items = items;
                questionPicker.itemIds = itemIds;
                if (questionTypes.isEmpty()) {
                    mHandler.sendEmptyMessage(GET_EMPTY_QUESTION_LIST);
                } else if (showPicker) {
                    mHandler.obtainMessage(SHOW_BOTTOM_VIEW, questionPicker).sendToTarget();
                }
            }
        });
	}
	@Override
	protected void setListener() {

		tv_current_location.setOnClickListener(this);

		tv_question_type.setOnClickListener(this);

		btn_capature.setOnClickListener(this);
		iv_container.setOnClickListener(this);

        // A checked box gives "0" and an unchecked one "1", and the field starts at "0". The value
        // is sent as-is by publishQuestion.
        publishck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                ispublish = isChecked ? "0" : "1";
            }
        });
		// Unlike ispublish, a checked box gives "1" here and an unchecked one "0"; the field
		// starts at "1".
		phoneck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isphone = isChecked ? "1" : "0";
			}
		});

		// Focusing the description dismisses any open picker popup and restores the window alpha.
		et_description.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					closeWindow();
				}
			}
		});
		// number is 2000 minus the current length. For example, 1960 characters leave 40, which is
		// shown, while 1940 leave 60, which is hidden. Text past 2000 gives a negative count,
		// which is also shown. The publish button is clickable only while the text is non-empty.
		et_description.addTextChangedListener(new TextWatcher() {

			int number;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				number = 2000
						- et_description.getText().toString().length();
				if (number == 2000) {
					btn_topright.setClickable(false);
					btn_topright.setTextColor(DISABLE);
				} else {
					btn_topright.setClickable(true);
					btn_topright.setTextColor(ENABLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (number <= 50) {
					tv_number.setText(Integer.toString(number));
				} else {
					tv_number.setText("");
				}
			}
		});
		// Returning false lets the editor handle every action in its default way.
		et_description.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				return false;
			}
		});

        area_choose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		// Focus and the keyboard are requested last, after all listeners are attached.
		et_description.requestFocus();
		KeyboardUtils.showKeyboard(mContext, et_description);
	}
	@Override
	public void onResume() {
        super.onResume();
        // Reapplies each slot's bitmap and badge to its view, because bitmaps set while the
        // fragment was away may not be on screen.
        if(imageGroup != null){
            if (!allowRestore) {
                allowRestore = true;
            }
            imageGroup.refreshViews();
        }
        int url_count = 0;
        if(imageGroup != null){
            url_count = imageGroup.count;
        }

        // A missing profile gives an empty user id for the page-view event and skips the real-name
        // prompt in publishSwitch.
        UserModel um = AccountsDbAdapter.getInstance(getActivity())
                       .getActiveProfile();
        String userid = "";
        if (um != null) {
            userid = um.getmUserid();
        }
        String cityname = PrefsUtil.getString(getActivity(), "selected_city_code");
        Long moduleBegintime = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(), "m0102",
                cityname, DeviceUtils.getAppVersionName(getActivity()), "",
                userid, "我的声音_问答_发布", "VoicePublicFragment",moduleBegintime);
        publishSwitch(um);
    }

    /**
     * Does nothing unless AppConfig.showFlag is on. It prompts only a logged-in user whose level
     * matches none of the six listed codes, compared without case. For example, level "01" gets
     * the dialog, "02" does not, and a null user never does.
     */
    private void publishSwitch(final UserModel um) {
	    if(!AppConfig.showFlag) return;
        if (um != null && !um.getmLevel().equalsIgnoreCase("0201") && !um.getmLevel().equalsIgnoreCase("02") && !um.getmLevel().equalsIgnoreCase("0203")
                && !um.getmLevel().equalsIgnoreCase("0204") && !um.getmLevel().equalsIgnoreCase("0205") && !um.getmLevel().equalsIgnoreCase("03")) {
            openDialog(um);
        }
    }

    /**
     * The first listener opens the real-name fragment; the second records a refusal event and
     * leaves this screen through popBack. Both dismiss sDialog first when it is set.
     */
    private void openDialog(final UserModel um) {
        sDialog = DialogUtil.showConfirmDialog(getActivity(), "", "为了更好地解决问题，需要您进行实名认证。现在去认证吗？", "放弃", "立即去",
                new View.OnClickListener() {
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
                        String userid = "";
                        if (um != null) {
                            userid = um.getmUserid();
                        }
                        String city_code = PrefsUtil.getString(getActivity(), "selected_city_code");
                        StatisticProxy.getInstance().onEvent(getActivity(), "m051001", city_code,
                                DeviceUtils.getAppVersionName(getActivity()), "clk_other", "拒绝实名制认证", "", userid);
                        if (sDialog != null) {
                            sDialog.dismiss();
                        }
                        popBack();
                    }
                });
    }

    /**
     * Only GUIYANG gets its own real-name fragment. Both branches replace fragment_container and
     * add a back-stack entry, so back returns here. commitAllowingStateLoss keeps the commit from
     * throwing if the activity has already saved its state.
     */
    private void toRealNameFragment() {
        BaseFragment fragment;
        if (AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal()) {
            FragmentTransaction trainsaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            trainsaction.addToBackStack("GuiYangRealNameFragment");
            fragment = new GuiYangRealNameFragment();
            trainsaction
                    .replace(ResourceHelper.getInstance(getActivity()).getViewId("fragment_container"),
                            fragment);
            trainsaction.commitAllowingStateLoss();
        }else {
            FragmentTransaction trainsaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            trainsaction.addToBackStack("RealNameFragment");
            fragment = new RealNameFragment();
            trainsaction
                    .replace(ResourceHelper.getInstance(getActivity()).getViewId("fragment_container"),
                            fragment);
            trainsaction.commitAllowingStateLoss();
        }
    }
    /**
     * Puts ll_location back into fl_container if it is somewhere else, saving its layout params
     * first.
     */
    void onSoftKeyboardHideEvent() {
		ViewGroup parent = (ViewGroup)ll_location.getParent();
		if (parent != fl_container) {
            locationParams = (FrameLayout.LayoutParams)ll_location
					.getLayoutParams();
            parent.removeView(ll_location);
            fl_container.addView(ll_location);
		}
	}

	/**
	 * Moves ll_location out of fl_container and into the root view; it does nothing if the view is
	 * already elsewhere.
	 */
	void onSoftKeyboardPopEvent() {

		if ((ViewGroup) ll_location.getParent() == fl_container) {
			fl_container.removeView(ll_location);
			((ViewGroup) ll_location.getRootView()).addView(ll_location);
		}
	}

    /**
     * The guard checks the picker popup, not the photo popup. Each call builds a new
     * PhotoPopupWindow with this fragment as its click listener, so its buttons come back into
     * onClick, which compares them against captureButton, selectButton and closeButton.
     */
    private void showAvatar() {
        if(popupWindow != null && popupWindow.isShowing()) return;
        mUpdateUserAvatar = new PhotoPopupWindow(mContext, this);
        mUpdateUserAvatar.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mUpdateUserAvatar.setTextColor(Color.parseColor("#333333"));
    }

	/**
	 * Receives the results of the callbacks so that toasts, dialogs and the next submission step
	 * run where this Handler was created.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The points text returned by the points request goes into a custom success toast. If
			// that request fails, ALERT_PUBLISH_SUCCESS shows a plain success toast instead.
			case GET_POINT_SUCCESS:
				//积分
				DialogUtil.showCustomToast(mContext, "发布问题成功", msg.obj
						.toString());
				break;
			case ALERT_PUBLISH_SUCCESS:
				DialogUtil.showToast(mContext, "发布问题成功");
				break;
			case GET_EMPTY_QUESTION_LIST:
				tv_question_type.setVisibility(View.GONE);
				break;
			case SHOW_BOTTOM_VIEW:
                showBottomView((BottomPicker) msg.obj);
				break;
			case GET_CITY_LIST_FAILED:
				DialogUtil.showToast(mContext, (String) msg.obj);
				break;
			// The image uploads are done, so the chain continues with the city record check.
			case UPLOAD_IMAGE_SUCCESS:
				getAllCityList();
				break;
			// A fresh ticket lets the chain move on to uploading any photos that still lack a URL.
			case GET_TICKET_SUCCESS:
                commitImages();
				break;
			// Clears the stored draft and the live images through clearData, then drops both
			// selections. It starts the points request, and pops back without waiting for it, so
			// the toast from its callback appears on whatever screen is shown next.
			case PUBLISH_QUESTION_SUCCESS:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).publicQuestionSuccess();
				}
				VoicePublicFragment.clearData(mContext);
				bottomViews[LOCATION].selected = null;
				bottomViews[QUESTION_TYPE].selected = null;
				final String areaCode = PrefsUtil.getString(mContext, "selected_city_code");
				String token = PrefsUtil.getString(getActivity(), "current_access_ticket");
				PointProxy.getInstance(mContext).getPointsChange(
						"APP0000000001002",
						areaCode, token,
                        new PointProxy.PointCallback() {
							@Override
							public void onSuccess(String obj) {
								mHandler.obtainMessage(GET_POINT_SUCCESS, obj)
										.sendToTarget();
							}

							@Override
							public void onError(String errorCode,
                                                 String errorMsg) {
								mHandler.sendEmptyMessage(ALERT_PUBLISH_SUCCESS);
							}
						});
				popBack();

				break;
			case GET_TICKET_FAIL:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.showToast(mContext, "提交失败，请稍后重新提交");
				break;
			// No toast here: the ticket-refresh failure path that sends this message has already
			// opened LoginActivity.
			case NO_LOGIN_USER:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				break;
			case PUBLISH_QUESTION_FAIL:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.showToast(mContext, "提交失败，请稍后重新提交");
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Publishing checks, in order: description non-empty after DeviceUtils.repairUtf8; at most
		// 2000 characters; area chosen; category chosen unless switched off; a logged-in profile.
		// For example, 2001 characters gives the "too much text" toast and stops. Without a
		// profile, LoginActivity opens with not_clear_data set; with one, a progress dialog
		// appears and refreshToken starts the chain.
		if(v == btn_topright) {
			if (v.isClickable()) {
				String content = DeviceUtils.repairUtf8(et_description
						.getText().toString());
				if (content.length() == 0) {
					return;
				} else if (content.length() > 2000) {
					DialogUtil.showToast(mContext,
							"您输入的文字太多啦，请删除一些吧");
					return;
				}
				et_content = content;
				if (TextUtils.isEmpty(bottomViews[LOCATION].selected)) {
					DialogUtil.showToast(mContext, "为更好地解决您的问题，请选择您所在的区域");
				} else {
					Log.i("HciCloudOcrHelper", "location = " + bottomViews[LOCATION].selected);

					if (!CLOSE_QUESTION_TYPE) {
						if (TextUtils.isEmpty(bottomViews[QUESTION_TYPE].selected)) {
							DialogUtil.showToast(mContext,
									"为更好地解决您的问题，请选择分类");
							return;
						}
						Log.i("HciCloudOcrHelper", "Question Type = " + bottomViews[QUESTION_TYPE].selected);
					}

					UserModel model_ite = AccountsDbAdapter.getInstance(mContext)
										  .getActiveProfile();
					if (model_ite == null) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("not_clear_data", true);
						startActivity(intent);
					} else {
						mdialog = DialogUtil.showProgressDialog(
								getActivity(), "提交中");
						refreshToken();
					}
				}
			}
		}else if (v == btn_capature) {
        if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
            return;
        }
        // Three is the number of slots, so a full group ignores the camera button. The check also
        // keeps currentSlot from reading past the end of the list.
        if (imageGroup.count == 3) {
            return;
        }
        allowRestore = false;
        KeyboardUtils.hideSoftInput(mContext, et_description);
        KeyboardUtils.hideSoftInput(mContext, et_title);
        showAvatar();
		} else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.captureButton) {
        try {
            // The photo is written to a timestamped JPEG in the external storage root.
            // mCaptureFileUri keeps its URI so the REQUEST_CODE_TAKE_PICTURE result can crop that
            // file.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mStorageFile = new File(Environment.getExternalStorageDirectory(),
                    "dfh_" + System.currentTimeMillis() + ".jpg");

            mCaptureFileUri = Uri.fromFile(mStorageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureFileUri);
            allowRestore = false;
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            closeAvatar();
        } catch (Exception e) {
            closeAvatar();
            DialogUtil.showToast(mContext, "无法打开相机");
        }
		} else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.selectButton) {
        try {
            // If starting the chooser throws, closeAvatar is skipped and the popup stays open with
            // no message.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_LIB);
            closeAvatar();
        } catch (Exception e) {

        }
		} else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.closeButton) {
        closeAvatar();
		} else if (v == btn_topleft) {
        // Each back press closes one thing: first the photo popup, then the picker popup, and only
        // then the fragment is popped.
        if (closeAvatar()) return;
        if (closeWindow()) return;
        KeyboardUtils.hideSoftInput(mContext, et_description);
        KeyboardUtils.hideSoftInput(mContext, et_title);
        getActivity().getSupportFragmentManager().popBackStack();
		} else if (v == tv_current_location) {
		KeyboardUtils.hideSoftInput(mContext, et_description);
        KeyboardUtils.hideSoftInput(mContext, et_title);
        et_description.clearFocus();
        // Until areas are cached, the tap starts a fetch that opens the picker once loaded. After
        // that, the cached items are shown at once.
        if(bottomViews[LOCATION].items == null) {
			getCityList(true);
		} else {
			showBottomView(bottomViews[LOCATION]);
		}
		} else if (v == tv_question_type) {
        KeyboardUtils.hideSoftInput(mContext, et_description);
        KeyboardUtils.hideSoftInput(mContext, et_title);
        et_description.clearFocus();
		if (bottomViews[QUESTION_TYPE].items == null) {
			getQuestionTypeList(true);
		} else {
			showBottomView(bottomViews[QUESTION_TYPE]);
		}
		}
	}

    /**
     * Returns whether a picker was actually dismissed, so back handling can consume that press. It
     * restores the window alpha to 1.0 after showBottomView dimmed it to 0.7.
     */
    private boolean closeWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            makeBackgroundTransparent(1.0f);
            return true;
        }
        return false;
    }

	/**
	 * Returns true only when the photo popup was showing and has been dismissed.
	 */
	private boolean closeAvatar() {
		if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
			mUpdateUserAvatar.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Clears the stored draft and sets needClearData to false, so returning from the viewer keeps
	 * the description and selections. getBitmaps drops empty slots, but filled slots always occupy
	 * indexes 0 to count−1, so idx still points at the tapped photo.
	 */
	private void toImageView(int idx) {
        clearCache();
        needClearData = false;
		MultilTouchImageFragment photoView = new MultilTouchImageFragment(imageGroup.getBitmaps(), idx);
		photoView.setShowIcon(true);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack("ImageViewFragment");
		transaction.replace(
				ResourceHelper.getInstance(mContext).getViewId("fragment_container"), photoView);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * No stored ticket fails at once. A fresh ticket goes straight to commitImages on this thread.
	 * A stale one is refreshed first. The one string error compared here triggers a silent
	 * re-login with the stored account and password when the stored flag equals 1. Otherwise the
	 * user is marked inactive, the ticket is removed and LoginActivity is opened.
	 */
	private void refreshToken() {
		final String accessTicket = PrefsUtil.getString(getActivity(), "current_access_ticket");

		if (TextUtils.isEmpty(accessTicket)) {
			mHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
			return;
		}
		if (!AccessTicketProxy.getInstance(getActivity()).isTicketFresh()) {
			AccessTicketProxy.getInstance(getActivity()).refreshTicket(
					accessTicket, new AccessTicketProxy.TicketCallback() {
						@Override
						public void onSuccess(String obj) {
							mHandler.obtainMessage(GET_TICKET_SUCCESS)
									.sendToTarget();
						}

						@Override
						public void onFailed(int errorCode) {
							mHandler.obtainMessage(GET_TICKET_FAIL)
									.sendToTarget();
						}

						@Override
						public void onFailed(String errorMsg) {
							if (errorMsg
									.equalsIgnoreCase("900902")) {
								int need_login = PrefsUtil
										.getInt(getActivity(), "user_info03");
								if (need_login == 1) {
									String account = PrefsUtil
											.getString(
													getActivity(),
													"user_info01");
									String pwd = PrefsUtil
											.getString(
													getActivity(),
													"user_info02");

									UserProxy
											.getInstance(getActivity())
											.loginByAccount(
													account,
													pwd,
													"",
													new UserProxy.StringCallback() {
														@Override
														public void onSuccess(
																String obj) {

															mHandler.obtainMessage(
																	GET_TICKET_SUCCESS)
																	.sendToTarget();
														}

														@Override
														public void onFailed(
																String errorMsg) {
															mHandler.obtainMessage(GET_TICKET_FAIL)
																	.sendToTarget();
														}
													});
								} else {
									mHandler.obtainMessage(NO_LOGIN_USER)
											.sendToTarget();
									UserModel mUser = AccountsDbAdapter
																.getInstance(getActivity()).
																		getActiveProfile();
									if(mUser != null) {
										String userid = mUser.getmUserid();
										AccountsDbAdapter.getInstance(getActivity())
												.updateUserStatus(userid, false);
									}
									PrefsUtil.remove(
											getActivity(),
											"current_access_ticket");
									Intent intent = new Intent(getActivity(),
											LoginActivity.class);
									startActivity(intent);
								}
							} else {
								mHandler.obtainMessage(GET_TICKET_FAIL)
                                        .sendToTarget();
							}
						}
					});
		} else {
			commitImages();
		}
	}

    /**
     * Created on the first findView and kept on the fragment, so bitmaps outlive a reused or
     * re-bound view.
     */
    ImageGroup imageGroup;

    /**
     * Fixed at two entries, indexed by LOCATION and QUESTION_TYPE.
     */
    BottomPicker[] bottomViews = new BottomPicker[2];
    /**
     * success_count and loading_count count upload callbacks in commitImages. restoreData reuses
     * loading_count to count image loads.
     */
    int success_count = 0;
    int loading_count = 0;
    /**
     * Uploads every filled slot whose url is still null; a slot whose upload started in
     * onActivityResult and has not returned also counts. Each photo is JPEG at quality 60,
     * Base64-encoded. Callbacks count under a lock on dynImages, and the last one decides the
     * result. For example, with two uploads where one succeeds and one fails: loading 2, success
     * 1, so PUBLISH_QUESTION_FAIL. The successful slot keeps its url, so a retry uploads only the
     * other.
     */
    private void commitImages() {
	    final ImageSlot[] dynImages = new ImageSlot[3];
	    int idx = 0;
	    for (int i = 0; i < imageGroup.count; i++) {
		    ImageSlot slot = imageGroup.slots.get(i);
		    if (slot.url == null) {
			    dynImages[idx++] = slot;
		    }
	    }
	    if (idx > 0) {
		    loading_count = 0;
		    success_count = 0;
		    for (int i = 0; i < idx; i++) {
			    final ImageSlot target = dynImages[i];
			    final int total = idx;
			    Bitmap bitmap = target.bitmap;
			    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			    final byte[] bytes = baos.toByteArray();
			    String imgString = encodeBase64(bytes);
			    QuestionProxy.getInstance(mContext).uploadImage(imgString, null,
					    new UserProxy.StringCallback() {

						    @Override
						    public void onSuccess(String obj) {
							    synchronized (dynImages) {
								    loading_count++;
								    success_count++;
								    target.url = obj;
								    if (loading_count == total) {
									    if (success_count == total) {
										    mHandler.sendEmptyMessage(UPLOAD_IMAGE_SUCCESS);
									    } else {
										    mHandler.sendEmptyMessage(PUBLISH_QUESTION_FAIL);
									    }
								    }
							    }
						    }

						    @Override
						    public void onFailed(String errorMsg) {
							    synchronized (dynImages) {
								    loading_count++;
								    if (loading_count == total) {
									    mHandler.sendEmptyMessage(PUBLISH_QUESTION_FAIL);
								    }
							    }
						    }
					    });
		    }
	    } else {
		    // Nothing to upload, so the chain moves straight on.
		    getAllCityList();
	    }
	}

	/**
	 * A missing city record, or one whose getAppID value is null or empty, makes the chain sync
	 * head data before posting. Otherwise the question is posted directly.
	 */
	private void getAllCityList() {
		String areaCode = PrefsUtil.getString(mContext, "selected_city_code");
		CityListModel city = CityListDbAdapter.getInstance(mContext)
								     .getCityByCode(areaCode);

		if (city != null) {
			String apiurl = city.getAppID();
			if(apiurl == null || apiurl.isEmpty()) {
				getHttpheadList();
			}else {
				publishQuestion();
			}
		} else {
			getHttpheadList();
		}
	}

	/**
	 * After a successful head sync the question is posted; any status error ends the submission
	 * with PUBLISH_QUESTION_FAIL.
	 */
	private void getHttpheadList() {
		QuestionProxy.getInstance(getActivity()).syncHeadData(
				new QuestionProxy.HeadSyncCallback() {

					@Override
					public void onSuccess() {
						publishQuestion();
					}

					@Override
					public void onCodeError(int statusCode) {
						mHandler.obtainMessage(PUBLISH_QUESTION_FAIL)
								.sendToTarget();
					}
				});
	}

    /**
     * Gathers the photo URLs joined by commas, the stored ticket (null becomes ""), Latitude as
     * gpsx and Longitude as gpsy (each "" when unset), the area code found by a case-insensitive
     * name match, the title when cityFlag is on, and the category id. Both outcomes return as
     * handler messages.
     */
    private void publishQuestion() {
	    KeyboardUtils.hideSoftInput(mContext, et_description);
	    KeyboardUtils.hideSoftInput(mContext, et_title);

	    String photoURL = imageGroup.joinUrls();
	    String token = PrefsUtil.getString(mContext, "current_access_ticket");
	    AppContext appView = (AppContext) getActivity().getApplicationContext();
	    String gpsx;
	    String gpsy;
	    if (appView.Latitude != null) {
		    gpsx = appView.Latitude.toString();
	    } else {
		    gpsx = "";
	    }
	    if (appView.Longitude != null) {
		    gpsy = appView.Longitude.toString();
	    } else {
		    gpsy = "";
	    }
	    if (token == null) {
		    token = "";
	    }

	    if (areaList != null) {
		    for (CityArea cityarea : areaList) {
			    if (cityarea.getAreaname().equalsIgnoreCase(bottomViews[LOCATION].selected)) {
				    areaCode = cityarea.getAreacode();
				    break;
			    }
		    }
	    }

	    CharSequence keywords = "";
	    if (AppConfig.cityFlag) {
		    keywords = et_title.getText();
	    }

	    // Gives "" when there are no items, no selection, or no matching name.
	    String questionTypeId = bottomViews[QUESTION_TYPE].getSelectedId();
	    QuestionProxy
			    .getInstance(mContext)
			    .postQuestion(keywords.toString(), et_content, token, gpsx, gpsy,
					    bottomViews[LOCATION].selected, photoURL,
					    areaCode, false, questionTypeId, ispublish,isphone,
				    new UserProxy.StringCallback() {
                        @Override
                        public void onSuccess(String obj) {
							mHandler.obtainMessage(PUBLISH_QUESTION_SUCCESS)
									.sendToTarget();
						}
						@Override
						public void onFailed(String errorMsg) {
                            mHandler.obtainMessage(PUBLISH_QUESTION_FAIL)
									.sendToTarget();
						}
					});

	}
	/**
	 * Wipes only the stored preferences. Saved image files, the views and the bitmaps stay as they
	 * are.
	 */
	void clearCache() {
		if (!SAVE_DATA) {
			return;
		}
		getActivity().getSharedPreferences("voicepublic", Context.MODE_PRIVATE)
				.edit().clear().commit();
	}

	public static void clearData(Context context) {
		if (!SAVE_DATA) {
			return;
		}
		SharedPreferences mSharePre = context.getSharedPreferences("voicepublic", Context.MODE_PRIVATE);
		if (instance != null) {
			for (int i = 0; i < instance.imageGroup.count; i++) {
				String path = mSharePre.getString("path" + i, null);
				if (path != null) {
					FileUtil.deleteFile(path.replace("file:///", ""));
				}
			}
			instance.imageGroup.recycleBitmaps();
			instance.imageGroup.resetViews();
			instance.et_description.getText().clear();
			instance.bottomViews[LOCATION].setPlaceholder("选择区域");
			instance.bottomViews[1].setPlaceholder("选择分类");
		}
		mSharePre.edit().clear().commit();
	}

	/**
	 * Called from onDestroy. Null selections are skipped, so an earlier stored value for that key
	 * stays. A slot's bitmap is written to a new file only while its saved flag is false; the name
	 * is the hex form of the current millis plus a random 0–9999. Once saved, the slot relies on
	 * the path already stored. A null url passed to putString removes that key.
	 */
	void saveData() {
		if (!SAVE_DATA) {
			return;
		}

		Log.i(TAG, "saveData");

		SharedPreferences mSharePref = mContext.getSharedPreferences(
				"voicepublic", Context.MODE_PRIVATE);

		SharedPreferences.Editor mEditor = mSharePref.edit();

		mEditor.putString("description", et_description.getText().toString());
		mEditor.putString("title", et_title.getText().toString());

		// Read through the static instance, which onDestroy clears only after this method returns.
		String location = instance.bottomViews[LOCATION].selected;
		if (location != null) {
			mEditor.putString("location", location);
		}

		String questionType = instance.bottomViews[QUESTION_TYPE].selected;
		if(questionType != null) {
			mEditor.putString("question_location", questionType);
		}

		mEditor.putInt("imageCount", imageGroup.count);
		for (int i = 0; i < imageGroup.count; i++) {
			if (!imageGroup.slots.get(i).saved) {
				String id = Long.toHexString(System.currentTimeMillis()
						+ (long) (Math.random() * 10000));
				String name = FileUtil.saveBitmap(id + ".jpg", imageGroup.slots.get(i).bitmap);
				Log.i("Voice", String.valueOf(name));
				mEditor.putString("path" + i, name);
				imageGroup.slots.get(i).saved = true;
			}
			mEditor.putString("url" + i, imageGroup.slots.get(i).url);
		}
		mEditor.commit();
	}

	/**
	 * Restores the text and selections, then loads each saved image file with ImageLoader. The
	 * first imageCount slots get their stored urls by index. Every load callback counts under a
	 * lock on bitmaps and deletes its file. The last one appends the loaded bitmaps in their
	 * original order, skipping failures. appendBitmap marks them unsaved, so the next saveData
	 * writes them out again.
	 */
	void restoreData() {
		if (!SAVE_DATA) {
			return;
		}
		Log.i(TAG, "restoreData");
		SharedPreferences mSharePref = mContext.getSharedPreferences("voicepublic", Context.MODE_PRIVATE);
		String description = mSharePref.getString("description", null);
		if (description != null) {
			et_description.setText(description);
			if (description.length() > 0) {
				btn_topright.setClickable(true);
				btn_topright.setTextColor(ENABLE);
			}
		}
		String title = mSharePref.getString("title", null);
		if (title != null) {
			et_title.setText(title);
		}
		String current_location = mSharePref.getString("location", "");
		if (current_location.length() > 0) {
			bottomViews[LOCATION].setSelectedValue(current_location);
		} else {
			bottomViews[LOCATION].setPlaceholder("选择区域");
		}
		String question_location = mSharePref.getString("question_location",
				"");
		if (question_location.length() > 0) {
			bottomViews[QUESTION_TYPE].setSelectedValue(question_location);
		} else {
			bottomViews[QUESTION_TYPE].setPlaceholder("选择分类");
		}
		final int imageCount = mSharePref.getInt("imageCount", 0);
		Log.i("VoicePublic", "imageCount = " + imageCount);
		String[] urls = null;
		// urls stays null when imageCount is 0; the loops below then never run, so it is never
		// read.
		if (imageCount > 0) {
			urls = new String[imageCount];
		}
		for (int i = 0; i < imageCount; i++) {
			String url = mSharePref.getString("url" + i, null);
			imageGroup.slots.get(i).url = url;
			urls[i] =  "file:///" + mSharePref.getString("path" + i, null);
			Log.i("VoicePublic", "uri = " + urls[i]);
		}
		final Bitmap[] bitmaps = new Bitmap[imageCount];
		loading_count = 0;
		for (int i = 0; i < imageCount; i++) {
			final int index = i;
			ImageLoader.getInstance().loadImage(urls[i], options,
					new ImageLoadingListener() {
                        @Override
						public void onLoadingStarted(String imageUri, View view) {}

                        @Override
						public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                            synchronized (bitmaps) {
                                loading_count++;
                                FileUtil.deleteFile(imageUri.replace("file:///", ""));
                                if (loading_count == imageCount) {
                                    for (int i = 0; i < imageCount; i++) {
                                        if (bitmaps[i] != null) {
                                            imageGroup.appendBitmap(bitmaps[i]);
                                        }
                                    }
                                }
                            }
						}

                        @Override
						public void onLoadingComplete(final String imageUri,
                                                      View view,
                                                      final Bitmap bitmap) {
                            Log.i("VoicePublic", "imageUri" + imageUri);
                            synchronized (bitmaps) {
                                bitmaps[index] = bitmap;
								loading_count++;
                                FileUtil.deleteFile(imageUri.replace("file:///", ""));
                                if (loading_count == imageCount) {
                                    for (int i = 0; i < imageCount; i++) {
                                        if (bitmaps[i] != null) {
                                            imageGroup.appendBitmap(bitmaps[i]);
                                        }
                                    }
                                }
                            }
						}

                        @Override
						public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            synchronized (bitmaps) {
                                loading_count++;
                                FileUtil.deleteFile(imageUri.replace("file:///", ""));
                                if (loading_count == imageCount) {
                                    for (int i = 0; i < imageCount; i++) {
                                        if (bitmaps[i] != null) {
                                            imageGroup.appendBitmap(bitmaps[i]);
                                        }
                                    }
                                }
                            }
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed activity leaves the photos unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                try {
                    cropPicture(mCaptureFileUri);
                } catch (Exception e) {

                }
                break;
            case REQUEST_CODE_CHOOSE_LIB: {
                try {
                    if (data != null) {
                        Uri uri = data.getData();
                        // The chooser's URI is recorded on the next free slot before cropping. The
                        // bitmap itself comes back through REQUEST_CODE_CROP.
                        imageGroup.currentSlot().uri = uri;
                        cropPicture(uri);
                    }
                } catch (Exception e) {

                }
            }
            break;
            // The crop returns the bitmap in the "data" extra because cropPicture asks for
            // return-data. It is appended and uploaded at once. Success stores the URL on the slot
            // and failure leaves it null, and commitImages uploads any slot still null when
            // publishing.
            case REQUEST_CODE_CROP: {
                try {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        allowRestore = false;
                        Bitmap photo = extras.getParcelable("data");
                        Log.i(TAG, "crop_width = " + photo.getWidth() +
                                ", crop_height = " + photo.getHeight());
                        final ImageSlot slot = imageGroup.appendBitmap(photo);
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                        final byte[] bytes = baos.toByteArray();
                        String imgString = encodeBase64(bytes);
                        QuestionProxy.getInstance(mContext).uploadImage(imgString, null,
                                new UserProxy.StringCallback() {
                                    @Override
                                    public void onSuccess(String obj) {
                                        Log.e("BaseAgent", "上传图片成功！ imageURL = " + obj);
                                        slot.url = obj;
                                    }

                                    @Override
                                    public void onFailed(String errorMsg) {
                                        slot.url = null;
                                    }
                                });
                    }
                } catch (Exception e) {

                }
            }
            break;
            default:
                break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must run before instance is cleared, because saveData reads the pickers through
		// instance.
		saveData();
		instanceExit = false;
		instance = null;
	}


	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		Log.i("Voice", "onkeyDown: keycode = " + keyCode);
		// Back is consumed only when it closed a popup. false lets the caller handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (closeAvatar() || closeWindow()) return true;
		}
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	/**
	 * Base64.DEFAULT inserts line breaks in long output. A null input gives null instead of
	 * throwing.
	 */
	protected String encodeBase64(byte[] input) {
		if (input == null) {
			return null;
		}
		return Base64.encodeToString(input, Base64.DEFAULT);
	}

    private void cropPicture(Uri imgUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From KitKat on, the URI is turned into a file path with DeviceUtils.getPathFromUri and
        // passed to the crop activity as a file URI; on older versions it is passed as received.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String realImagePath = DeviceUtils.getPathFromUri(mContext, imgUri);
            intent.setDataAndType(Uri.fromFile(new File(realImagePath)),
                    "image/*");
        } else {
            intent.setDataAndType(imgUri, "image/*");
        }
        // 设置裁剪
        intent.putExtra("crop", "true");
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", image_width);
        // Output size and aspect both come from the add-image background bounds. For example, a
        // 300×210 background gives a 300×210 crop at a 300:210 aspect, matching the slot image.
        intent.putExtra("outputY", image_height);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", image_width);
        intent.putExtra("aspectY", image_height);
        intent.putExtra("scale", true);
        // Asks the crop activity to return the bitmap in the result extras instead of writing it
        // to a file; REQUEST_CODE_CROP reads it from "data".
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * A null bitmap is ignored, so callers can pass empty slots.
     */
    void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
    /**
     * With true, clearCache, clearData, saveData and restoreData all run instead of returning
     * early.
     */
    private static final boolean SAVE_DATA = true;

    /**
     * State of one bottom picker: items are the display names, itemIds (set only for categories)
     * run parallel to them, selected is the current name or null, and label is the text view that
     * shows it.
     */
    private static final class BottomPicker {
        String[] items;
        String[] itemIds;
        String selected;

        TextView label;

        void setPlaceholder(String hint) {
            selected = null;
            label.setText(hint);
        }

        /**
         * Linear search for the selected name; the index found is used in itemIds. Only the
         * category picker calls it, since the area picker never gets itemIds.
         */
        String getSelectedId() {
            if (items == null || items.length == 0)
                return "";
            if (selected == null)
                return "";
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(selected)) {
                    return itemIds[i];
                }
            }
            return "";
        }

        void setSelectedValue(String value) {
            selected = value;
            label.setText(value);
        }
    }

    /**
     * Keeps filled slots at indexes 0 to count−1. The slot at count shows the placeholder and is
     * visible, and slots beyond it are hidden. It is also the click listener for every slot image
     * and badge.
     */
    final class ImageGroup implements View.OnClickListener {
        List<ImageSlot> slots = new ArrayList<ImageSlot>();
        Bitmap placeholder;
        int count;

        public void addSlot(ImageSlot slot) {
            slot.setClickListener(this);
            slots.add(slot);
        }

        /**
         * Returns the next free slot. Calling it when count equals the slot count throws
         * IndexOutOfBoundsException.
         */
        public ImageSlot currentSlot() {
            return slots.get(count);
        }

        /**
         * Fills the slot at count and moves count on. If another slot remains, it shows the
         * placeholder. For example, count 1 fills slot 1, count becomes 2, and slot 2 shows the
         * placeholder; count 2 fills slot 2 and makes count 3, so none is left.
         */
        public ImageSlot appendBitmap(Bitmap bitmap) {
            ImageSlot slot = slots.get(count);
            slot.setBitmap(bitmap);
            if (++count < slots.size()) {
                ImageSlot next = slots.get(count);
                next.replaceBitmap(placeholder, false);
            }
            return slot;
        }

        /**
         * Returns only the non-null bitmaps, in slot order.
         */
        public Bitmap[] getBitmaps() {
            List<Bitmap> bitmaps = new ArrayList<Bitmap>(slots.size());
            for (ImageSlot slot : slots) {
                if(slot.bitmap == null) continue;
                bitmaps.add(slot.bitmap);
            }
            return bitmaps.toArray(new Bitmap[bitmaps.size()]);
        }

        /**
         * Recycles and clears bitmaps and urls but leaves count alone. clearData calls resetViews
         * right after to zero it.
         */
        void recycleBitmaps() {
            for (ImageSlot slot : slots) {
                if (slot.bitmap != null) {
                    slot.bitmap.recycle();
                    slot.bitmap = null;
                    slot.url = null;
                }
            }
        }

        /**
         * Reapplies every non-null bitmap to its view and shows its badge; empty slots are left as
         * they are.
         */
        void refreshViews() {
            for (ImageSlot slot : slots) {
                if (slot.bitmap != null) {
                    slot.imageView.setImageBitmap(slot.bitmap);
                    if (!slot.badge.isShown()) {
                        slot.badge.toggle();
                    }
                }
            }
        }

        /**
         * The local count shadows the field and only marks the first slot. Afterward, only slot 0
         * is visible, every view shows the placeholder with its badge hidden, and the field count
         * is 0.
         */
        void resetViews() {
            int count = 0;
            for (ImageSlot slot : slots) {
                if (count == 0) {
                    slot.imageView.setVisibility(View.VISIBLE);
                } else {
                    slot.imageView.setVisibility(View.INVISIBLE);
                }
                if (slot.badge.isShown()) {
                    slot.badge.toggle();
                }
                slot.imageView.setImageBitmap(placeholder);
                slot.bitmap = null;
                count++;
            }
            this.count = 0;
        }

        @Override
        public void onClick(View v) {
            ImageTarget ec = findTarget(v);
            if (ec == null) {
                Log.e(getTag(), "Inner Error: ec is null.");
            } else {
                // A tap on a filled photo opens the viewer, and a tap on the placeholder opens the
                // photo popup. A tap on a badge removes that photo.
                if (ec.isImageClick) {
                    if (slots.get(ec.index).bitmap != null) {
                        toImageView(ec.index);
                    } else {
                        showAvatar();
                    }
                } else {
                    removeSlot(ec.index);
                }
            }
        }

        /**
         * Skips slots without a URL. For example, "a", null and "c" give "a,c"; no URLs at all
         * give "".
         */
        public String joinUrls() {
            StringBuilder sb = new StringBuilder();
            for (ImageSlot slot : slots) {
                if (slot.url != null) {
                    sb.append(slot.url).append(',');
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        /**
         * Moves a slot onto a new ImageView with a new badge, copying the old view's visibility
         * and bitmap state so the on-screen layout is unchanged.
         */
        public void bindView(int index, ImageView imageView) {
            ImageSlot slot = slots.get(index);
            BadgeView badgeView = new BadgeView(mContext, imageView);
            badgeView.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("icon_delete"));
            badgeView.setBadgeMargin(close_width / 2);
            if (slot.bitmap != null) {
                imageView.setImageBitmap(slot.bitmap);
                if (!badgeView.isShown()) {
                    badgeView.toggle();
                }
            } else {
                imageView.setImageBitmap(placeholder);
                if (badgeView.isShown()) {
                    badgeView.toggle();
                }
            }
            imageView.setVisibility(slot.imageView.getVisibility());
            imageView.setOnClickListener(this);
            badgeView.setOnClickListener(this);
            slot.imageView = imageView;
            slot.badge = badgeView;
        }

        /**
         * Shifts later photos one slot left. Example with count 3 and nOffset 0: slot 0 copies
         * slot 1 and recycles its own old bitmap; slot 1 copies slot 2 without recycling, since
         * its bitmap now lives in slot 0; slot 2 takes the placeholder without recycling; count
         * becomes 2. With count 2 and nOffset 1, slot 1 takes the placeholder and recycles its
         * bitmap, slot 2 is hidden, and count becomes 1.
         */
        void removeSlot(int nOffset) {
            for (int i = nOffset; i < count; i++) {

                ImageSlot slot = slots.get(i);
                boolean fromNext = i < count - 1;
                boolean release = i == nOffset;

                if (fromNext) {
                    ImageSlot array = slots.get(i + 1);
                    slot.copyFrom(array, release);
                } else {
                    slot.replaceBitmap(placeholder, release);
                }
            }
            if (count < slots.size()) {
                ImageSlot nSlot = slots.get(count);
                nSlot.hideImage();
            }
            count--;
        }

        /**
         * A badge matches only while it is shown, so a tap landing on a hidden badge is ignored.
         * Returns null when no slot owns the view.
         */
        ImageTarget findTarget(View v) {
            int index = 0;
            for (ImageSlot slot : slots) {
                if (slot.imageView == v) {
                    return new ImageTarget(index, true);
                }
                if (slot.badge == v && slot.badge.isShown()) {
                    return new ImageTarget(index, false);
                }
                index++;
            }
            return null;
        }
    }

    /**
     * One photo position. saved records whether saveData has already written the bitmap to a file;
     * uri holds the chooser result for this slot.
     */
    final class ImageSlot {
        ImageView imageView;
        BadgeView badge;
        Bitmap bitmap;
        String url;
        boolean saved;
        Uri uri;

        /**
         * The badge is attached to this image view and carries the delete icon.
         */
        public ImageSlot(ImageView imageView) {
            this.imageView = imageView;
            this.badge = new BadgeView(mContext, imageView);
            this.badge.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("icon_delete"));
            badge.setBadgeMargin(close_width / 2);
        }

        /**
         * Takes the other slot's bitmap and url. When release is true, the bitmap this slot held
         * before is recycled. setBitmap marks the slot unsaved.
         */
        void copyFrom(ImageSlot slot, boolean release) {
            Bitmap old = bitmap;
            setBitmap(slot.bitmap);
            this.url = slot.url;
            if (release) {
                releaseBitmap(old);
            }
        }

        void hideImage() {
            this.imageView.setVisibility(View.INVISIBLE);
        }

        /**
         * Shows the view and its badge and marks the bitmap unsaved, so saveData writes it to a
         * new file.
         */
        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.saved = false;
            this.imageView.setVisibility(View.VISIBLE);
            this.imageView.setImageBitmap(bitmap);
            if (!this.badge.isShown()) {
                this.badge.toggle();
            }
        }

        void setClickListener(View.OnClickListener listener) {
            this.imageView.setOnClickListener(listener);
            this.badge.setOnClickListener(listener);
        }

        /**
         * Shows the given bitmap, usually the placeholder, and hides the badge. When release is
         * true it recycles the bitmap it held. It always clears bitmap and url, but leaves saved
         * unchanged.
         */
        void replaceBitmap(Bitmap bitmap, boolean release) {
            this.imageView.setImageBitmap(bitmap);
            this.imageView.setVisibility(View.VISIBLE);
            if (this.badge.isShown())
                this.badge.toggle();
            if (release) {
                releaseBitmap(this.bitmap);
            }
            this.bitmap = null;
            this.url = null;
        }
    }

    /**
     * Result of findTarget: the slot index and whether the photo was tapped rather than its badge.
     */
    final class ImageTarget {
        int index;
        boolean isImageClick;

        public ImageTarget(int index, boolean isImageClick) {
            this.index = index;
            this.isImageClick = isImageClick;
        }
    }

    /**
     * Opens one picker popup at a time. It focuses the current selection, or the first item when
     * there is none. The confirm button closes the popup and stores the focused item as the
     * selection. The window is dimmed to 0.7 until closeWindow restores it.
     */
    void showBottomView(final BottomPicker bottomPicker) {
        if(popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View view = View.inflate(mContext, ResourceHelper.getInstance(mContext).getLayoutId("simple_picker"), null);
        final ItemPicker itemPicker= (ItemPicker) view.findViewById(ResourceHelper.getInstance(mContext).getViewId("item_picker"));
        itemPicker.setDisplayValues(bottomPicker.items);
        itemPicker.setVisibleItemCount(7);
        itemPicker.setTextSize(DeviceUtils.dpToPx(mContext, 20.0f));
        itemPicker.setVerticalPadding(DeviceUtils.dpToPx(mContext, 12.0f));
        itemPicker.setFocusedItemColor(0xFF333333);
        itemPicker.setTextColor(0xFF777777);
        itemPicker.setDividerColor(0xFFCCCCCC);
        itemPicker.setDividerWidth(2);
        if (bottomPicker.selected != null && bottomPicker.selected.length() > 0) {
            itemPicker.setFocusedItem(bottomPicker.selected);
        } else {
            itemPicker.setFocusedItemPosition(0);
        }
        ((Button) view.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_sure")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeWindow();
                        String value = itemPicker.getSelectedItem();
                        bottomPicker.setSelectedValue(value);
                    }
                });
        popupWindow = new PopupWindow(mContext);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        makeBackgroundTransparent(0.7f);
    }

    /**
     * Changes the whole activity window's alpha; it does nothing when the fragment has no
     * activity.
     */
    private void makeBackgroundTransparent(float alpha) {
        Activity ac = getActivity();
        if (ac == null) return;
        WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
        lp.alpha = alpha;
        ac.getWindow().setAttributes(lp);
    }
}
