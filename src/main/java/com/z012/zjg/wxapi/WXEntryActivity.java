package com.z012.zjg.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信登录与分享回调的实现，这里继承WXCallbackActivity即可
 * 注意:WXEntryActivity要放在包名.wxapi下
 * @see com.umeng.socialize.weixin.view.WXCallbackActivity
 */
public class WXEntryActivity extends WXCallbackActivity {

}
