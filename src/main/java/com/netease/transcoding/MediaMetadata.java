/*
 * Reads container and stream properties from a file path with the platform MediaMetadataRetriever
 * and copies them into a plain mutable record. Each numeric key is parsed only when the retriever
 * returns a non-empty string, so any key that is absent stays at its zero default. The retriever
 * is released on every path, including failure.
 */
package com.netease.transcoding;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.netease.transcoding.util.LogUtil;

import java.util.Locale;

public final class MediaMetadata {

    /**
     * Fields that are never set keep Java defaults: null strings, false flags and zero numbers. A
     * 0 therefore means the key was absent or was never reached, not a measured zero.
     */
    public static class MetaData{

        public String mimeType;
        public boolean hasVideo;
        public boolean hasAudio;
        public int width;
        public int height;
        public int rotation;
        public int fps;
        public int duration;
        public int bitrate;
        public String date;

        @Override
        public String toString() {
            return String.format(Locale.getDefault(),
                    "mimetype = %s,hasVideo = %b,hasAudio = %b,width = %d,height = %d,rotation = %d" +
                            ",fps = %d,duration = %d,bitrate = %d,date = %s",
                    mimeType,hasVideo,hasAudio,width,height,rotation,fps,
                    duration,bitrate,date);
        }
    }

    private String logTag = "MediaMetadata";

    /**
     * Returns null when setDataSource throws, because the record is created only after that call
     * succeeds. A later failure, such as Integer.parseInt rejecting a value like "12.5", returns
     * the partly filled record: fields before the failing key are set and the rest keep their
     * defaults.
     */
    public final MetaData parseMetadata(String filePath){

        MetaData metaData = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            retriever.setDataSource(filePath);

            metaData = new MetaData();

            metaData.mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // The retriever reports presence as the string "yes". Any other value, including null,
            // leaves the flag false; the constant-first equals call avoids a null dereference.
            if("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)))
                metaData.hasVideo = true;
            if("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)))
                metaData.hasAudio = true;
            String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if(!TextUtils.isEmpty(widthString))
                metaData.width = Integer.parseInt(widthString);
            String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if(!TextUtils.isEmpty(heightString))
                metaData.height = Integer.parseInt(heightString);
            String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if(!TextUtils.isEmpty(rotationString))
                metaData.rotation = Integer.parseInt(rotationString);
            // The capture frame-rate key is only queried on API 23 and above, so fps stays 0 on
            // older devices. Its value is a float string, so "29.97" becomes 30 after Math.round.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String fpsString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                if (!TextUtils.isEmpty(fpsString))
                    metaData.fps = Math.round(Float.valueOf(Float.parseFloat(fpsString)));
            }
            // The retriever reports duration in milliseconds as a whole-number string. A value
            // that overflows int makes parseInt throw, which lands in the catch below.
            String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if(!TextUtils.isEmpty(durationString))
                metaData.duration = Integer.parseInt(durationString);
            String birateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if(!TextUtils.isEmpty(birateString))
                metaData.bitrate = Integer.parseInt(birateString);
            // Stored as the raw string the retriever returns, or null when absent; it is not
            // parsed.
            metaData.date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
        }catch (Exception e){
            LogUtil.instance().e(logTag,"getMediaInfo failed ",e);
        }finally {
            // Release gets its own try so that a RuntimeException thrown from it is only logged.
            // Otherwise it would escape the finally block and discard the metadata already
            // gathered.
            try{
                retriever.release();
            }catch (RuntimeException e){
                LogUtil.instance().e(logTag,"getMediaInfo release metadataRetriever failed ",e);
            }
        }
        return metaData;
    }

}
