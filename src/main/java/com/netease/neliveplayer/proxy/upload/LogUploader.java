/*
 * Keeps log files and sends them to the log server. The constructor sets up the log file through
 * LogUtils, builds a device header that is logged and copied into the info JSON, and queues
 * pending records from UploadDatabase onto the "NELogUtils" handler for upload. saveCurrentLog
 * stores the current log path and info as a new record. uploadLog posts a record's parameters and
 * file through HttpUploader and deletes both the file and the record after success. One lazily
 * opened database is shared by all these paths.
 */
package com.netease.neliveplayer.proxy.upload;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.netease.neliveplayer.proxy.upload.db.UploadDatabase;
import com.netease.neliveplayer.proxy.upload.db.UploadRecord;
import com.netease.neliveplayer.util.handler.HandlerManager;
import com.netease.neliveplayer.util.log.LogUtils;
import com.netease.neliveplayer.util.storage.StorageManager;
import com.netease.neliveplayer.util.storage.StorageType;
import com.netease.neliveplayer.util.sys.SystemInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogUploader {
    /**
     * 上传日志的服务器接口
     */
    public static String uploadUrl = "http://sdkstats.example/sdklog/uploadsdklog"; // 上传日志地址
    /**
     * 上下文
     */
    private Context context;
    /**
     * Set by saveCurrentLog; true means the current log was registered in the database for a later
     * upload.
     */
    public boolean enabled;
    /**
     * 数据库操作
     */
    public UploadDatabase uploadDb;
    private String logDir; // 日志存储根目录
    /**
     * 日志时间格式化
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.CHINA);
    /**
     * Upload parameters: it starts with a url placeholder, buildLogHeader fills it, saveCurrentLog
     * serialises it, and uploadLog turns it into form fields.
     */
    public JSONObject info = new JSONObject();
    public String logFilePath;
    /**
     * Stays -1 until saveCurrentLog runs with true; it then holds the database's pending count
     * taken after the insert.
     */
    public int pendingCount = -1;
    private int logType;

    /**
     * LogUtils.init must run before getLogFilePath so that the path refers to the file just set
     * up. Pending records are loaded synchronously here, but uploading them runs on the
     * "NELogUtils" handler, so the constructor does not wait for the network.
     */
    public LogUploader(Context context, int logType) {
        this.logType = logType;
        this.logDir = StorageManager.getInstance().rootPath + StorageType.TYPE_LOG.getStoragePath();
        this.context = context;
        LogUtils.init(this.logDir, this.logType);
        this.logFilePath = LogUtils.getLogFilePath(); // 设置日志文件

        try {
            this.info.put("url", "no_pull_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String header = buildLogHeader(context); // 日志头信息
        LogUtils.info("NELogUtils", header);
        // 查询数据库中已有的日志记录，上传内容
        UploadDatabase db = getDatabase();
        final List<UploadRecord> uploads = db.loadRecords(); // 加载所有未完成的日志
        HandlerManager.getInstance().getHandler("NELogUtils").post(new Runnable() { // 耗时任务放在子线程
            @Override
            public void run() {
                try {
                    // A record whose log file exists is uploaded with its stored parameters and is
                    // removed only on success; a record whose file is gone is deleted. A bad
                    // record, such as one with unparsable JSON, is skipped without stopping the
                    // loop.
                    for (UploadRecord upload : uploads) { // 上传已记录的日志，日志文件不存在时删除记录
                        try {
                            String sdkInfoStr = upload.sdkInfo;
                            JSONObject sdkInfoObj = new JSONObject(sdkInfoStr);
                            String sdkLogPath = upload.sdkLog;
                            File sdkLogFile = new File(sdkLogPath);
                            if (sdkLogFile.exists()) {
                                uploadLog(sdkInfoObj, sdkLogPath, upload.id);
                            } else {
                                deleteRecord(upload.id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only a true flag records the current log; false just clears enabled and leaves the database
     * untouched.
     */
    public final void saveCurrentLog(boolean encLog) {
        this.enabled = encLog; // 开启日志文件
        if (this.enabled) { // 开启日志文件，要把上传信息记录到数据库中
            UploadRecord upload = new UploadRecord(); // 上传信息
            upload.sdkInfo = this.info.toString(); // 上传参数
            upload.sdkLog = this.logFilePath; // 上传日志文件
            upload.status = 0; // 状态，创建时为0
            // optString turns the stored millisecond timestamp into its decimal text.
            upload.createTime = this.info.optString("create_time"); // 创建时间
            UploadDatabase db = getDatabase();
            if (db.database != null) {
                Cursor cursor = null;
                try {
                    String query = "SELECT id FROM upload_log ORDER BY id DESC"; // 按照 id 倒序
                    cursor = db.database.rawQuery(query, null);
                    // Trims the table before the insert. With ids 1..7, the descending cursor
                    // holds id 4 at position 3, so rows below 4 are deleted and 4..7 remain; the
                    // insert then brings the table to five rows.
                    if (cursor.getCount() > 4) { // 超过4条时只保留最新的4条
                        cursor.moveToPosition(3);
                        int id = cursor.getInt(0);
                        db.database.delete("upload_log", "id < ?", new String[]{String.valueOf(id)});
                    }
                    db.database.execSQL("INSERT INTO upload_log(sdkInfo,sdkLog,status,createTime) VALUES(?,?,?,?)", new Object[]{upload.sdkInfo, upload.sdkLog, upload.status, upload.createTime});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Runs after the insert so the new record is counted; it is called even when the
            // database did not open.
            this.pendingCount = getDatabase().getPendingCount(); //插入新数据后才计算
        }
    }

    /**
     * 删除日志记录
     *
     * @param id int
     */
    private void deleteRecord(int id) {
        // Does nothing when the database did not open.
        UploadDatabase db = getDatabase();
        if (db.database != null) {
            db.database.delete("upload_log", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * 数据库单例
     */
    private UploadDatabase getDatabase() {
        // Opened once and reused by both the constructing thread and the handler thread.
        if (null == this.uploadDb) {
            this.uploadDb = new UploadDatabase();
            this.uploadDb.open(context);
        }
        return this.uploadDb;
    }

    /**
     * 上传日志
     *
     * @param sdkParams 上传参数
     * @param sdkLog    log文件路径
     * @param id        log记录的id
     */
    public final void uploadLog(JSONObject sdkParams, String sdkLog, final int id) {
        String url = uploadUrl;
        boolean httpSuccess = false;
        Map<String, String> formFields = new HashMap<>();
        for (Iterator<String> it = sdkParams.keys(); it.hasNext(); ) {
            String key = it.next();
            // Each JSON value is sent as its toString text; for example, type 1 becomes "1".
            formFields.put(key, sdkParams.opt(key).toString());
        }
        Map<String, String> files = new HashMap<>();
        files.put("sdkLog", sdkLog);
        HttpUploader uploader = new HttpUploader(url, formFields, files);
        boolean hasFormField = uploader.hasFormFields();
        // files always holds the sdkLog entry, so hasFiles is true and an upload is always
        // attempted.
        boolean hasFiles = uploader.files.size() > 0;
        if (hasFormField || hasFiles) { // 有内容时才上传
            httpSuccess = uploader.upload(hasFiles, hasFormField);
        }
        if (httpSuccess) {
            // After a successful upload, the logger's file is closed before the uploaded file is
            // deleted. An id of -1 means there is no database record to remove.
            LogUtils.closeLogFile();
            File file = new File(sdkLog);
            if (file.exists()) {
                boolean ok = file.delete();
                LogUtils.debug("NELogUtils", "delete log file: " + ok + "  " + sdkLog);
            }
            if (id != -1) {
                deleteRecord(id);
            }
        }
    }

    /**
     * 构建日志头信息
     *
     * @param context context
     * @return String
     */
    private String buildLogHeader(Context context) {
        // Each value goes into a "key = value" text line, and some also go into info. create_time
        // appears formatted in the text but as epoch milliseconds in info. Any exception is
        // swallowed and the lines built so far are returned; for example, a failure at
        // getSubscriberId drops the isp and sdk_version lines.
        StringBuilder builder = new StringBuilder();
        try {
            this.info.put("type", 1); // 日志类型
            this.info.put("platform", 0); //  平台类型
            SystemInfo deviceUtil = new SystemInfo(context);
            // 写入日志头
            String format = this.dateFormat.format(new Date());
            builder.append("create_time = ").append(format).append("\n");
            this.info.put("create_time", System.currentTimeMillis());
            // 日志头
            builder.append("vendor = ").append(Build.MANUFACTURER).append("\n");
            this.info.put("manufacturer", Build.MODEL);
            builder.append("model = ").append(Build.MODEL).append("\n");
            builder.append("cpuABI = ").append(Build.CPU_ABI).append("\n");
            builder.append("osVersion = ").append(Build.VERSION.RELEASE).append("\n");
            String deviceId = deviceUtil.getDeviceId(); // 设备号
            builder.append("device_id = ").append(deviceId).append("\n");
            this.info.put("device_id", deviceId);
            String network = deviceUtil.getNetwork(); // 网络情况
            builder.append("network = ").append(network).append("\n");
            this.info.put("network", network);
            // 运营商 直接拿
            String getOpe = "null";
            // Uses the same IMSI prefix mapping as DeviceInfo.getOperatorName. An unknown prefix
            // leaves getOpe null, so isp is written as null in the text and left out of info.
            if (deviceUtil.getTelephonyManager() != null) {
                String imsi = deviceUtil.getTelephonyManager().getSubscriberId();
                if (imsi == null || imsi.equals("")) {
                    getOpe = "null";
                } else {
                    String provider = null;
                    if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                        provider = "中国移动";
                    } else if (imsi.startsWith("46001")) {
                        provider = "中国联通";
                    } else if (imsi.startsWith("46003") || imsi.startsWith("46011")) {
                        provider = "中国电信";
                    }
                    getOpe = provider;
                }
            }

            builder.append("isp = ").append(getOpe).append("\n");
            if (getOpe != null && !"null".equals(getOpe)) {
                this.info.put("isp", getOpe);
            }

            // sdk版本
            builder.append("sdk_version = ").append("v1.3.0-and").append("\n");
            this.info.put("sdk_version", "v1.3.0-and");
            builder.append("\r\n");

        } catch (Exception ex) {
        }
        return builder.toString();
    }


}
