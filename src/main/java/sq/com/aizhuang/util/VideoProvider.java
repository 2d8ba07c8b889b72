/*
 * Implements the video picker's provider by querying MediaStore for videos on external storage.
 * Each row becomes a Video holding its file path and its duration in milliseconds, newest first.
 */
package sq.com.aizhuang.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import sq.com.aizhuang.activity.mine.SelectVideoActivity;
import sq.com.aizhuang.bean.Video;

/**
 * 功能描述：读取手机本地视频（MediaStore）
 */
public class VideoProvider implements SelectVideoActivity.AbstructProvider {

    private Context context;

    public VideoProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<Video> getList() {
        List<Video> list = new ArrayList<>();
        // Only the DATA (file path) and DURATION columns are requested; sorting by DATE_ADDED
        // descending puts the most recently added videos first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor, which a content resolver can return when the query cannot run, yields an
        // empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new Video(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))));
            }
            cursor.close();
        }
        return list;
    }
}
