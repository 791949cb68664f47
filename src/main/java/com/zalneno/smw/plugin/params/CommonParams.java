/*
 * Supplies a shared parameter map with a fixed system entry and the active account's mobile
 * number.
 */
package com.zalneno.smw.plugin.params;

import android.content.Context;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.hce.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    private static Map<String, Object> params;


    // 参数表只在首次调用时创建，之后返回同一份
    public static Map<String, Object> getCommonParams(android.content.Context context) {
        String mobile = "";
        UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
        if (userModel != null && !StringUtils.isEmpty(userModel.getmMobileNum()))
            mobile = userModel.getmMobileNum();
        if (params == null) {
            params = new HashMap<String, Object>();
            params.put("system","android");
        }
        // Overwritten on each call, so every holder of the shared map sees the latest number; with
        // no active profile or an empty number it is reset to an empty string.
        params.put("mobile", mobile);
        return params;
    }
}
