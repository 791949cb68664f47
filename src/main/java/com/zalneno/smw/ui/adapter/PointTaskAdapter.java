/*
 * Lists point-earning tasks, each row showing the task name, a signed point count and, while the
 * task still has remaining uses, an arrow that makes the row tappable. setPointTypes sorts the
 * list in place before storing it. A tap dispatches on points_type: type "0" picks an in-app
 * screen from a fixed code in points_url, and type "1" reads points_url as JSON describing a
 * service and opens its serviceUrl in PluginActivity. The arrow's visibility, set while binding
 * from lecounts, is also the gate for taps, so binding and click handling depend on each other.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.PointTypeModel;
import com.zalneno.smw.model.ServiceInfo;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.BindPhoneNumCaptchaFragment;
import com.zalneno.smw.ui.fragment.ChangeGenderFragment;
import com.zalneno.smw.ui.fragment.IdentifyVertifyFragment;
import com.zalneno.smw.ui.fragment.PersonalInfoFragment;
import com.zalneno.smw.ui.fragment.VoicePublicFragment;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

public class PointTaskAdapter extends BaseAdapter {

    /**
     * Supplies the activity for inflating rows and starting screens, and is the host through which
     * every pushFragment call goes.
     */
    private BaseFragment fragment;
    private Context context;
    private List<PointTypeModel> pointTypes;
    private Gson gson;

    public PointTaskAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        gson = new Gson();
    }


    @Override
    public int getCount() {
        return pointTypes == null ? 0 : pointTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return pointTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup vg) {
        PointTaskViewHolder holder;
        final PointTypeModel item = pointTypes.get(i);

        if (view != null) {
            holder = (PointTaskViewHolder) view.getTag();
        } else {
            view = View.inflate(fragment.getActivity(), ResourceHelper.getInstance(context).getLayoutId("point_task_item_view"), null);
            holder = new PointTaskViewHolder();
            holder.countView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getId("tv_point_count"));
            holder.nameView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getId("tv_task_name"));
            holder.arrowView = (ImageView) view.findViewById(ResourceHelper.getInstance(context).getId("iv_next"));
            view.setTag(holder);
        }

        final PointTaskViewHolder clickedHolder = holder;
        // Replaced on every bind so the listener captures this position's item and reads the arrow
        // of the holder shown now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completed tasks hide the arrow and are not clickable
                if (clickedHolder.arrowView.getVisibility() != View.VISIBLE) {
                    return;
                }

                String type = item.points_type;
                String url = item.points_url;
                // Both type and url must be non-null, since equals is called on them directly.
                if (type.equals("0")) {
                    if (url.equals("20")) {
                        fragment.pushFragment(new PersonalInfoFragment(true));
                    } else if (url.equals("30")) {//性别
                        fragment.pushFragment(new ChangeGenderFragment());
                    } else if (url.equals("40")) {
                        openAccountPage();
                    } else if (url.equals("50")) {//实名认证
                        // Compares enum ordinals, so only the GUIYANG city setting gets its own
                        // real-name screen.
                        if (AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal()) {
                            fragment.pushFragment(new GuiYangRealNameFragment());
                        } else {
                            fragment.pushFragment(new RealNameFragment());
                        }
                    } else if (url.equals("60")) {

                    } else if (url.equals("70")) {
                        fragment.pushFragment(VoicePublicFragment.getInstance());
                    } else if (url.equals("71")) {

                    }
                } else if (type.equals("1")) {
                    // points_url holds a service description as JSON
                    ServiceInfo serviceInfo = gson.fromJson(url, ServiceInfo.class);
                    // The task name becomes the page title and serviceUrl the page to load, passed
                    // as the "title" and "url" extras.
                    Activity activity = fragment.getActivity();
                    Intent intent = new Intent(activity, PluginActivity.class);
                    intent.putExtra("url", serviceInfo.serviceUrl);
                    Log.i("Picker", "url  = " + serviceInfo.serviceUrl);
                    intent.putExtra("title", item.points_name);
                    activity.startActivity(intent);
                }
            }
        });
        holder.nameView.setText(item.getPoints_name());
        // Same sign rule as the point history: only "0" prints a plus.
        boolean increase = item.getPoints_exchange().equals("0");
        holder.countView.setText((increase ? "+" : "-") + item.getPoints_count());

        // lecounts is the remaining count. For example "3" keeps the black name, red count and
        // arrow, while "", null or "0" greys the row and hides the arrow.
        int remain = parseCount(item.lecounts);
        if (remain == 0) {
            holder.nameView.setTextColor(0xffaaaaaa);
            holder.countView.setTextColor(0xffdb9393);

            int rightIcon = ResourceHelper.getInstance(context).getDrawableId("icon_completed_task");
            holder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);

            // INVISIBLE keeps the arrow's space and also blocks taps through the check at the top
            // of onClick.
            holder.arrowView.setVisibility(View.INVISIBLE);

        } else {
            holder.nameView.setTextColor(0xff000000);
            holder.countView.setTextColor(0xffd6352f);

            int rightIcon = ResourceHelper.getInstance(context).getDrawableId("icon_increase_point");
            holder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);

            // Set explicitly because a recycled view may come from a completed row.
            holder.arrowView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void openAccountPage() {
        // Prefers the fragment's activity and falls back to the context field only when no
        // fragment is held.
        Context context = null;
        if (fragment != null) {
            context = fragment.getActivity();
        } else {
            context = this.context;
        }

        AccountsDbAdapter dbAdapter = AccountsDbAdapter.getInstance(context);

        // With no active profile the user is sent to login instead of any account screen.
        final UserModel account = dbAdapter.getActiveProfile();
        if (account == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            // The login type comes from shared preferences; it and the bound number are logged
            // before routing.
            int loginType = PrefsUtil.getInt(context, "user_info03");
            com.umeng.socialize.utils.Log.i("Setting", "loginType: " + loginType);
            com.umeng.socialize.utils.Log.i("Setting", "mobileBound: " + account.getmMobilesBound());
            // login type 2 without a bound mobile number must bind one first
            if (2 == loginType && TextUtils.isEmpty(account.getmMobilesBound())) {
                fragment.pushFragment(new BindPhoneNumCaptchaFragment());
            } else {

                fragment.pushFragment(new IdentifyVertifyFragment());
            }
        }
    }

    public void setPointTypes(List<PointTypeModel> pointTypes) {
        // Sorting in place needs a mutable list of Comparable elements, and the caller's list is
        // reordered.
        Collections.sort(pointTypes);
        this.pointTypes = pointTypes;
    }

    /**
     * Returns 0 for null or empty text; other text must be a decimal integer or Integer.parseInt
     * throws NumberFormatException. Any non-zero value, negatives included, counts as not
     * completed.
     */
    private static int parseCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return 0;
        }

        return Integer.parseInt(count);
    }

    private static final class PointTaskViewHolder {
        TextView nameView;
        TextView countView;
        ImageView arrowView;
    }
}
