/*
 * Stand-in for com.umeng.socialize.media.SinaShareContent of the Umeng Social SDK 4.x, which no registry serves.
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
