/* Stand-in for the Weibo SDK 4.x (not served by any registry): the content of a share to Weibo. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
}
