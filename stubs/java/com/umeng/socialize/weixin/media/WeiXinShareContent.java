/*
 * Stand-in for com.umeng.socialize.weixin.media.WeiXinShareContent of the Umeng Social SDK 4.x, which no registry
 * serves.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
