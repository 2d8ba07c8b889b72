/*
 * One lazily created singleton does two separate jobs: measuring and clearing Glide's image cache,
 * and a small string store backed by a DiskLruCache. getCacheSize walks Glide's photo cache folder
 * recursively and formats the byte total. The string store needs open first; until open succeeds,
 * or after close, reads return null, writes are skipped, remove returns false and flush does
 * nothing. Every IOException is printed and swallowed, never rethrown.
 */
package sq.com.aizhuang.util;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Glide 图片缓存的大小与清理；另作一个简单的键值磁盘缓存（搜索历史）
 */
public class GlideCacheUtil {

    private static GlideCacheUtil instance;

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * 磁盘缓存大小，如 "0Byte"、"12.50KB"、"3.20MB"
     */
    public String getCacheSize(Context context) {
        return formatSize(folderSize(Glide.getPhotoCacheDir(context)));
    }

    /**
     * 清除内存缓存（主线程）和磁盘缓存（子线程）
     */
    public void clearImageAllCache(final Context context) {
        // Glide clears memory only on the main thread, so a call from another thread clears the
        // disk cache alone.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
        // Disk clearing must stay off the main thread, so it always runs on a new thread and this
        // method returns before the files are gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    private long folderSize(File file) {
        // A null or missing path counts as 0 bytes, a file as its length and a folder as the sum
        // over its children, recursing into subfolders; an unreadable folder lists null and counts
        // as empty.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += folderSize(f);
            }
        }
        return size;
    }

    /**
     * Divides by 1024 per unit and keeps two decimals, with Locale.US keeping the dot: 512 gives
     * 512Byte, 1536 gives 1.50KB, 3355443 gives 3.20MB.
     */
    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "Byte";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }

    private DiskLruCache diskLruCache;

    /**
     * 打开缓存目录 cacheDir/dir 下的键值缓存
     */
    public void open(Context context, String dir) {
        try {
            File file = new File(context.getCacheDir(), dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // App version 1, one value per entry and a 1 MiB limit, beyond which the cache evicts
            // least recently used entries; a failed open leaves the field as it was.
            diskLruCache = DiskLruCache.open(file, 1, 1, 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取出 key 对应的字符串，没有时返回 null
     */
    public String getString(String key) {
        try {
            DiskLruCache.Value value = diskLruCache == null ? null : diskLruCache.get(key);
            return value == null ? null : value.getString(0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveString(String key, String value) {
        if (diskLruCache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = diskLruCache.edit(key);
            // edit returns null while another edit of the same key is open, and in that case the
            // value is not written.
            if (editor != null) {
                editor.set(0, value);
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (editor != null) {
                // Aborts the uncommitted edit so the key is free for later saves.
                editor.abortUnlessCommitted();
            }
        }
    }

    public boolean remove(String key) {
        try {
            return diskLruCache != null && diskLruCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void flush() {
        try {
            if (diskLruCache != null) {
                diskLruCache.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (diskLruCache != null) {
                diskLruCache.close();
                diskLruCache = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
