/*
 * A serializable set of push-stream settings: a target URL, a definition string and four on/off
 * switches for video, audio, filter and beauty.
 */
package com.netease.demo.live.liveStreaming;

import java.io.Serializable;

/**
 * 推流参数
 */
public class PublishParam implements Serializable {

    public String pushUrl;
    public String definition;
    public boolean openVideo;
    public boolean openAudio;
    public boolean useFilter;
    public boolean faceBeauty;
}
