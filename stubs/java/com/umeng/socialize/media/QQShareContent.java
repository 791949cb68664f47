/*
 * Stand-in for com.umeng.socialize.media.QQShareContent of the Umeng Social SDK 4.x, which no registry serves.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
