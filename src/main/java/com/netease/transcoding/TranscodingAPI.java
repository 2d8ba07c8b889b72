/*
 * Defines the public transcoding facade: abstract lifecycle, transcoding, snapshot and metadata
 * operations, plus integer result codes and a lazily created, process-wide TranscodingAPIImpl
 * instance. Callers describe a job by filling TranscodePara, which holds one optional holder per
 * stage: source, crop, audio mix, static and animated watermarks, scale, time cut, filter and
 * output. SnapshotPara separately describes frame capture and carries the callback that receives
 * frames. All the holders are mutable beans with no validation, and each has a toString that
 * renders its fields as text.
 */
package com.netease.transcoding;

import android.content.Context;
import android.graphics.Bitmap;

import com.netease.vcloud.video.effect.VideoEffect;

import java.util.List;
import java.util.Locale;

public abstract class TranscodingAPI {

    /**
     * Integer result codes. 0 is SUCCESS, SNAPSHOT_ names mark snapshot failures, TRAN_ names mark
     * transcoding failures, and VERIFY_FAILED stands apart from both groups. Each value is
     * distinct, so a code maps back to exactly one constant.
     */
    public static final int SUCCESS = 0;
    public static final int VERIFY_FAILED = 1;
    public static final int SNAPSHOT_PARA_NULL = 2;
    public static final int SNAPSHOT_FILE_NOT_EXIST = 3;
    public static final int SNAPSHOT_FILE_NOT_SUPPORT = 4;
    public static final int TRAN_PARA_NULL  = 5;
    public static final int TRAN_OUT_FILE_CREATE_ERROR = 6;
    public static final int TRAN_PRE_IS_NOT_FINISH = 7;
    public static final int TRAN_SOURCE_FILE_PARSE_ERROR = 8;
    public static final int TRAN_SOURCE_NO_VIDEO_OR_AUDIO = 9;
    public static final int TRAN_MIX_FILE_PARSE_ERROR = 10;
    public static final int TRAN_PROCESS_ERROR = 11;

    public static final String VERISON = "v2.2.0";


    public abstract boolean init(Context context, String appKey);
    public abstract void unInit();
    public abstract int VODProcess(TranscodePara transcodePara);
    public abstract void stopVODProcess();
    public abstract MediaMetadata.MetaData getMediaInfo(String filePath);

    public abstract int snapShot(SnapshotPara snapshotPara);

    /**
     * Concrete and returns the constant above, so subclasses report that same string unless they
     * override it.
     */
    public String getVerison(){
        return VERISON;
    }

    /**
     * The return type is the concrete TranscodingAPIImpl rather than TranscodingAPI, so callers
     * can reach any members the implementation adds. The same object comes back on every call.
     */
    public static TranscodingAPIImpl getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Initialization-on-demand holder: the JVM initializes this nested class only when getInstance
     * first reads it, and class initialization is thread-safe. Exactly one instance is therefore
     * built, lazily and without explicit locking.
     */
    private static class SingletonHolder{
        static TranscodingAPIImpl instance = new TranscodingAPIImpl();
    }


    /**
     * Any stage may be left null. The setters store the references they are given, and the getters
     * return them unchanged, arrays included. A caller that edits the waterMarks array after
     * setWaterMarks therefore changes what this object holds.
     */
    public static class TranscodePara {

        private TranSource source;
        private TranCrop crop;
        private TranMixAudio mixAudio;
        private TranWaterMark[] waterMarks;
        private TranDynamicWater dynamicWater;
        private TranScale scale;
        private TranTimeCut timeCut;
        private TranFilter filter;
        private TranOut out;

        @Override
        public String toString(){

            // Joins the watermarks with a trailing comma, so two marks print as "a,b,". A null or
            // empty array prints as an empty string.
            String waterMarkArray = "";
            if(waterMarks != null && waterMarks.length > 0)
                for(TranWaterMark water : waterMarks){
                    waterMarkArray += water + ",";
                }

            // Stages left null print as the text "null" through %s, so the output always lists
            // every stage.
            return String.format(Locale.getDefault(),
                    "TranscodePara \n TranSource : %s \n TranWaterMark : %s \n" +
                            " TranDynamicWater : %s \n TranCrop : %s \n TranScale : %s " +
                            "\n TranTimeCut : %s \n TranMixAudio : %s \n TranFilter : %s \n TranOut : %s",
                    source,waterMarkArray,dynamicWater,crop,scale,timeCut,mixAudio,filter,out);
        }

        public TranCrop getCrop() { return crop; }
        public TranDynamicWater getDynamicWater() { return dynamicWater; }
        public TranFilter getFilter() { return filter; }
        public TranMixAudio getMixAudio() { return mixAudio; }
        public TranOut getOut() { return out; }
        public TranScale getScale() { return scale; }
        public TranSource getSource() { return source; }
        public TranTimeCut getTimeCut() { return timeCut; }
        public TranWaterMark[] getWaterMarks() { return waterMarks; }
        public void setCrop(TranCrop crop) { this.crop = crop; }
        public void setDynamicWater(TranDynamicWater dynamicWater) { this.dynamicWater = dynamicWater; }
        public void setFilter(TranFilter filter) { this.filter = filter; }
        public void setMixAudio(TranMixAudio mixAudio) { this.mixAudio = mixAudio; }
        public void setOut(TranOut out) { this.out = out; }
        public void setScale(TranScale scale) { this.scale = scale; }
        public void setSource(TranSource source) { this.source = source; }
        public void setTimeCut(TranTimeCut timeCut) { this.timeCut = timeCut; }
        public void setWaterMarks(TranWaterMark[] waterMarks) { this.waterMarks = waterMarks; }
    }

    /**
     * Describes frame capture from one file: where to start, how far apart and how long to take
     * frames, and the output size. Values are stored as given, and any int left unset stays 0.
     */
    public static class SnapshotPara{

        /**
         * Signature for snapshot results: a Bitmap plus an int index and an int timestamp.
         */
        public interface SnapshotCallback {
            void result(Bitmap image, int index , int currentTimeStamp);
        }

        private String filePath;
        private int start;
        private int interval;
        private int duration;
        private int outWidth;
        private int outHeight;
        private boolean sdk_record;

        private SnapshotCallback callBack;

        public int getStart() {
            return start;
        }
        public int getInterval() {
            return interval;
        }
        public int getOutWidth() {
            return outWidth;
        }
        public int getOutHeight() {
            return outHeight;
        }
        public int getDuration() {
            return duration;
        }
        /**
         * The getter is named getFile, but it reads the same field that setFilePath writes.
         */
        public String getFile() {
            return filePath;
        }
        public SnapshotCallback getCallBack() {
            return callBack;
        }
        /**
         * Accessor pair for the sdk_record flag, named as the field is and defaulting to false.
         */
        public boolean isSdk_record() {
            return sdk_record;
        }

        public void setCallBack(SnapshotCallback callBack) {
            this.callBack = callBack;
        }
        public void setDuration(int duration) {
            this.duration = duration;
        }
        public void setOutHeight(int outHeight) {
            this.outHeight = outHeight;
        }
        public void setOutWidth(int outWidth) {
            this.outWidth = outWidth;
        }
        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
        public void setInterval(int interval) {
            this.interval = interval;
        }
        public void setSdk_record(boolean sdk_record) {
            this.sdk_record = sdk_record;
        }
        public void setStart(int start) {
            this.start = start;
        }

        @Override
        public String toString(){
            return String.format(Locale.getDefault(),
                    "SnapshotPara filePath = %s, start = %d, interval = %d," +
                            "duration = %d,outWidth = %d,outHeight = %d" +
                            ",sdk_record = %b,callBack =%s",
                    filePath,start,interval,duration,outWidth,
                    outHeight,sdk_record,callBack);
        }
    }

    /**
     * Input side of a transcode: one or more file paths, a merged frame width and height, a video
     * fade length and an audio volume. There are no explicit defaults, so audioVolume starts at
     * 0.0 and the ints start at 0.
     */
    public static class TranSource {
        private String[] filePaths;
        private int mergeWidth;
        private int mergeHeight;
        private int videoFadeDuration;
        private float audioVolume;

        public float getAudioVolume() { return audioVolume; }
        public String[] getFilePaths() { return filePaths; }
        public int getMergeHeight() { return mergeHeight; }
        public int getMergeWidth() { return mergeWidth; }
        public int getVideoFadeDuration() { return videoFadeDuration; }
        public void setAudioVolume(float audioVolume) { this.audioVolume = audioVolume; }
        public void setFilePaths(String[] filePaths) { this.filePaths = filePaths; }
        public void setMergeHeight(int mergeHeight) { this.mergeHeight = mergeHeight; }
        public void setMergeWidth(int mergeWidth) { this.mergeWidth = mergeWidth; }
        public void setVideoFadeDuration(int videoFadeDuration) { this.videoFadeDuration = videoFadeDuration; }

        @Override
        public String toString(){

            // Uses the same trailing-comma join as TranscodePara.toString, so a single path
            // "in.mp4" prints as "in.mp4,".
            String filePathArray = "";
            if(filePaths != null && filePaths.length > 0)
                for(String filePath : filePaths)
                    filePathArray += filePath + ",";

            // %.2f prints audioVolume with two decimals, so 0.5 shows as 0.50. Because of
            // Locale.getDefault(), some locales print a comma as the decimal separator.
            return String.format(Locale.getDefault(),
                    "filePaths = %s, mergeWidth = %d, mergeHeight = %d," +
                            "videoFadeDuration = %d,audioVolume = %.2f",
                    filePathArray,mergeWidth,mergeHeight,videoFadeDuration,audioVolume);
        }
    }

    /**
     * Static image overlay with a position (x, y and rect) and a time window (start and duration).
     * bitmapBuffer is protected with no accessor here, so only this package or subclasses can set
     * or read it, and toString omits it.
     */
    public static class TranWaterMark {
        private Bitmap bitmap;
        protected byte[] bitmapBuffer;
        private VideoEffect.Rect rect;
        private int x;
        private int y;
        private int start;
        private int duration;

        public Bitmap getBitmap() { return bitmap; }
        public VideoEffect.Rect getRect() { return rect; }
        public int getDuration() {
            return duration;
        }
        public int getStart() {
            return start;
        }
        public int getX() {
            return x;
        }
        public int getY() {
            return y;
        }

        public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
        public void setRect(VideoEffect.Rect rect) { this.rect = rect; }
        public void setDuration(int duration) {
            this.duration = duration;
        }
        public void setStart(int start) {
            this.start = start;
        }
        public void setX(int x) {
            this.x = x;
        }
        public void setY(int y) {
            this.y = y;
        }

        @Override
        public String toString(){
            return String.format(Locale.getDefault(),
                    "bitmap = %s, rect = %s, x = %d,y = %d,start = %d,duration = %d",
                    bitmap,rect,x,y,start,duration);
        }
    }

    /**
     * Animated overlay: a sequence of bitmaps advanced at fps, placed with the same x, y and rect
     * fields as TranWaterMark. bufferArray is protected with no accessor, like bitmapBuffer.
     * toString prints neither bufferArray nor bitmapArray.
     */
    public static class TranDynamicWater {
        private Bitmap[] bitmapArray;
        protected List<byte[]> bufferArray;
        private VideoEffect.Rect rect;
        private int x;
        private int y;
        private int fps;
        private int start;
        private int duration;

        public Bitmap[] getBitmapArray() {
            return bitmapArray;
        }
        public int getDuration() {
            return duration;
        }
        public int getStart() {
            return start;
        }
        public int getFps() { return fps; }
        public VideoEffect.Rect getRect() { return rect; }
        public int getX() { return x; }
        public int getY() { return y; }

        public void setBitmapArray(Bitmap[] bitmapArray) {
            this.bitmapArray = bitmapArray;
        }
        public void setDuration(int duration) {
            this.duration = duration;
        }
        public void setStart(int start) {
            this.start = start;
        }
        public void setFps(int fps) { this.fps = fps; }
        public void setRect(VideoEffect.Rect rect) { this.rect = rect; }
        public void setX(int x) { this.x = x; }
        public void setY(int y) { this.y = y; }

        @Override
        public String toString(){
            return String.format(Locale.getDefault(),
                    "rect = %s, x = %d,y = %d,fps = %d,start = %d,duration = %d",rect,x,y,fps,start,duration);
        }
    }

    /**
     * Only ratio is publicly settable. width and height are protected with no accessors, so only
     * this package or subclasses can fill them, and toString omits both.
     */
    public static class TranScale {
        private float ratio;
        protected int width;
        protected int height;

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public String toString(){
            // %.02f behaves like %.2f, so a ratio of 0.5 prints as 0.50.
            return String.format(Locale.getDefault(),"ratio = %.02f",ratio);
        }
    }

    /**
     * Crop rectangle given by its top-left corner and its size. Values are stored as given, with
     * no bounds check against the source frame and no rejection of zero or negative sizes.
     */
    public static class TranCrop {
        private int x;
        private int y;
        private int width;
        private int height;

        public int getHeight() {
            return height;
        }
        public int getWidth() {
            return width;
        }
        public int getX() {
            return x;
        }
        public int getY() {
            return y;
        }

        public void setHeight(int height) {
            this.height = height;
        }
        public void setWidth(int width) {
            this.width = width;
        }
        public void setX(int x) {
            this.x = x;
        }
        public void setY(int y) {
            this.y = y;
        }

        @Override
        public String toString(){
            return String.format(Locale.getDefault(),"x = %d,y = %d,width = %d,height = %d",x,y,width,height);
        }
    }


    /**
     * Output target plus the progress listener. The listener type is
     * TranscodingNative.NativeCallBack, whose progress(int, int) method reports a count against a
     * total.
     */
    public static class TranOut {
        private String filePath;
        private TranscodingNative.NativeCallBack callBack;

        public TranscodingNative.NativeCallBack getCallBack() { return callBack; }
        public String getFilePath() {
            return filePath;
        }

        public void setCallBack(TranscodingNative.NativeCallBack callBack) { this.callBack = callBack; }
        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public String toString(){
            return String.format(Locale.getDefault(),"filePath = %s,callBack = %s",filePath,callBack);
        }
    }

    /**
     * A time window stored as a start and a length, not as an end. The end is start plus duration,
     * so start 2000 with duration 3000 ends at 5000, in whatever unit the caller uses.
     */
    public static class TranTimeCut {
        private int start;
        private int duration;

        public int getDuration() {
            return duration;
        }
        public int getStart() {
            return start;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
        public void setStart(int start) {
            this.start = start;
        }


        @Override
        public String toString(){
            return String.format(Locale.getDefault(),"start = %d,duration = %d",start,duration);
        }
    }

    /**
     * A second audio file mixed into the output, with its mix volume and fade length. An unset
     * mixVolume is 0.0 and an unset fadeDuration is 0.
     */
    public static class TranMixAudio {

        private String filePath;
        private float mixVolume;
        private int fadeDuration;

        public int getFadeDuration() {
            return fadeDuration;
        }
        public String getFilePath() {
            return filePath;
        }
        public float getMixVolume() {
            return mixVolume;
        }

        public void setFadeDuration(int fadeDuration) {
            this.fadeDuration = fadeDuration;
        }
        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
        public void setMixVolume(float mixVolume) {
            this.mixVolume = mixVolume;
        }

        @Override
        public String toString(){
            return String.format(Locale.getDefault(),
                    "filePath = %s,mixVolume = %.2f,fadeDuration = %d",
                    filePath,mixVolume,fadeDuration);
        }
    }

    /**
     * Colour adjustments initialised from the DEFAULT constants, so a new filter holds brightness
     * 0, contrast 1, saturation 1, sharpen 0 and hue 0. Each setter stores its value without any
     * range check.
     */
    public static class TranFilter {

        public static final float SATURATION_DEFAULT = 1.0f;
        public static final float BRIGHTNESS_DEFAULT = 0.0f;
        public static final float CONTRAST_DEFAULT = 1.0f;
        public static final float SHARPEN_DEFAULT = 0.0f;
        public static final float HUE_DEFAULT = 0.0f;

        private float brightness = BRIGHTNESS_DEFAULT;
        private float contrast = CONTRAST_DEFAULT;
        private float saturation = SATURATION_DEFAULT;
        private float sharpenness = SHARPEN_DEFAULT;
        private float hue = HUE_DEFAULT;

        public float getBrightness() {
            return brightness;
        }
        public float getContrast() {
            return contrast;
        }
        public float getHue() {
            return hue;
        }
        public float getSaturation() {
            return saturation;
        }
        public float getSharpenness() {
            return sharpenness;
        }

        public void setBrightness(float brightness) {
            this.brightness = brightness;
        }
        public void setContrast(float contrast) {
            this.contrast = contrast;
        }
        public void setHue(float hue) {
            this.hue = hue;
        }
        public void setSaturation(float saturation) {
            this.saturation = saturation;
        }
        public void setSharpenness(float sharpenness) {
            this.sharpenness = sharpenness;
        }

        @Override
        public String toString(){
            return String.format(Locale.getDefault(),
                    "brightness = %.2f,contrast = %.2f,saturation = %.2f,sharpenness = %.2f,hue = %.2f",
                    brightness,contrast,saturation,sharpenness,hue);
        }
    }

}
