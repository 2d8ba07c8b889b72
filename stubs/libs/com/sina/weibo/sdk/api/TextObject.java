/* Stand-in for the Weibo SDK 4.x (not served by any registry): the text of a Weibo post. */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
