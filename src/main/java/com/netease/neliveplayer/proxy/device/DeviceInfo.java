/*
 * Gathers device data: location through LocationManager, cellular speed class and operator name
 * from TelephonyManager, and a device id that falls back to a random number kept in external
 * storage. System services are fetched from the Context on first use and cached in fields.
 * getLocation returns a cached last-known fix when one exists. Otherwise it starts updates, and
 * both the listener and a one-second delayed re-read on the "Default" handler write into
 * lastLocation, so callers read that field later. getDeviceId2 is the entry point for the id and
 * calls loadOrCreateDeviceId only when the telephony id is unusable.
 */
package com.netease.neliveplayer.proxy.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.netease.neliveplayer.util.handler.HandlerManager;
import com.netease.neliveplayer.util.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 设备信息
 * 支持多种手机环境，获取不同的设备指纹的能力
 * 获取不同的运营商的能力
 * 判断当前蜂窝网络是否为高速网络的能力
 */
public final class DeviceInfo {
    /**
     * Used without a null check by hasLocationPermission, getTelephonyManager and
     * getConnectivityManager; only getLocation tests it for null first.
     */
    private Context context;
    /**
     * Captured once at construction; loadOrCreateDeviceId places deviceId.txt directly under this
     * directory.
     */
    private File externalDir;
    /**
     * 设备id文件路径
     */
    private String deviceIdPath;
    /**
     * Cached by the first getTelephonyManager call and reused afterwards.
     */
    private TelephonyManager telephonyManager;
    /**
     * Created lazily by getLocation; the listener and the delayed re-read use this same instance.
     */
    public LocationManager locationManager;

    /**
     * 监测最新的位置
     */
    public Location lastLocation;
    private ConnectivityManager connectivityManager;

    /**
     * Only stores the context and resolves the external storage root; every system service is
     * fetched on demand.
     */
    public DeviceInfo(Context context) {
        this.context = context;
        this.externalDir = Environment.getExternalStorageDirectory();
    }

    /**
     * 获取手机上的gps信息。要求权限 ACCESS_FINE_LOCATION 以及 ACCESS_COARSE_LOCATION
     */
    public final Location getLocation() {
        // The short-circuit test keeps hasLocationPermission from dereferencing a null context.
        // Both fine and coarse permissions must be granted, otherwise null is returned without
        // touching LocationManager.
        if (null == this.context || !hasLocationPermission()) {
            return null;
        }

        // 获取位置信息管理器；取不到上次的位置时请求更新，并延时再次获取
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        }

        // 获取locationProvider的对象某个provider
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
        criteria.setAltitudeRequired(false);// 不获取海拔信息
        criteria.setBearingRequired(false);// 不获取方位信息
        criteria.setCostAllowed(true);// 允许产生资费
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
        // Passing true limits the choice to enabled providers. When none matches, the result is
        // null, the lookup below throws into the catch, and null is returned.
        final String provider = locationManager.getBestProvider(criteria, true);// 获取最佳的位置提供者

        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(provider);// 获取上次已知的位置
            // With no cached fix the method still returns null now. It registers locationListener
            // (1000 ms, 1 m) and schedules a re-read, and both fill lastLocation later. This
            // registration form delivers callbacks through the calling thread's Looper, so a
            // thread without one raises an exception that the outer catch logs.
            if (null == location) {
                Thread.currentThread();
                Looper.getMainLooper().getThread();
                //最小时间间隔
                final long minTime = 1000;
                //最小距离间隔
                final float minDistance = 1f;
                //每隔minTime毫秒且移动超过minDistance米时更新一次
                locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);

                // One second later the "Default" handler reads the last known fix from the same
                // provider again. Permission is rechecked because it may have been revoked in the
                // meantime, and failures are only logged.
                HandlerManager.getInstance().getHandler("Default").postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            if (!hasLocationPermission()) {
                                return;
                            }
                            lastLocation = locationManager.getLastKnownLocation(provider);// 获取上次已知的位置
                        } catch (Throwable e) {
                            LogUtils.error("NEDeviceInfo", "AndroidDeviceUtil get gps error");
                        }
                    }
                }, 1000);
            } else {
                // A cached fix is both stored in lastLocation and returned directly.
                lastLocation = location;
            }
        } catch (Throwable e) {
            LogUtils.error("NEDeviceInfo", "AndroidDeviceUtil get gps error");
        }

        return location;
    }

    /**
     * Takes the first update it receives, stores it in lastLocation and unregisters itself, so no
     * further updates are requested after that fix.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // 当GPS定位信息发生改变时，更新位置
            double latitude = location.getLatitude(); // 纬度
            double longitude = location.getLongitude(); // 经度
            lastLocation = location;
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Throwable e) {/*ignore*/}
            LogUtils.debug("NEDeviceInfo", "AndroidDeviceUtil" + "latitude: " + latitude + " longitude: " + longitude);
        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {
            LogUtils.debug("NEDeviceInfo", "AndroidDeviceUtil onProviderDisabled");
        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {
            LogUtils.debug("NEDeviceInfo", "AndroidDeviceUtil onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.debug("NEDeviceInfo", "AndroidDeviceUtil onStatusChanged");
        }

    };

    /**
     * The non-short-circuit & makes both checks always run; the result is true only when both fine
     * and coarse location are granted to this process.
     */
    public final boolean hasLocationPermission() {
        int gpsPermission = context.checkPermission("android.permission.ACCESS_FINE_LOCATION", android.os.Process.myPid(), android.os.Process.myUid());
        int coarse_locationPermission = context.checkPermission("android.permission.ACCESS_COARSE_LOCATION", android.os.Process.myPid(), android.os.Process.myUid());
        return gpsPermission == PackageManager.PERMISSION_GRANTED & coarse_locationPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取网络情况
     * 按蜂窝网络类型判断是否为高速网络，获取失败时视为高速网络
     */
    public final boolean isHighSpeedNetwork() {
        // GPRS, EDGE, CDMA and 1xRTT count as slow; UMTS, the HSPA family, the EVDO revisions, LTE
        // and the value 14 count as fast. Any other type, including an unknown one, gives false.
        // Any exception, including the one from a null TelephonyManager, gives true.
        try {
            TelephonyManager tm = getTelephonyManager();
            int networkClass = tm.getNetworkType();
            switch (networkClass) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                case 14:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                default:
                    return false;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 获取运营商的名字
     */
    public final String getOperatorName() {
        // getTelephonyManager is called outside the try, so a null context throws to the caller.
        // The IMSI prefixes 46000/46002, 46001 and 46003/46011 select one of three operator names.
        // An empty or missing IMSI, or an exception, gives the string "null", while any other
        // prefix returns a real null.
        if (getTelephonyManager() != null)
            try {
                String imsi = getTelephonyManager().getSubscriberId();
                if (imsi == null || imsi.equals("")) {
                    return "null";
                }
                String provider = null;
                if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                    provider = "中国移动";
                } else if (imsi.startsWith("46001")) {
                    provider = "中国联通";
                } else if (imsi.startsWith("46003") || imsi.startsWith("46011")) {
                    provider = "中国电信";
                }
                return provider;
            } catch (Exception e) {
                LogUtils.error("NEDeviceInfo", "getOperators error");
            }
        return "null";
    }

    /**
     * Returns a value in 0..limit-1 from a fresh Random; limit must be positive or nextInt throws
     * IllegalArgumentException.
     */
    public static int randomInt(int limit) {
        Random random = new Random();
        int result = random.nextInt(limit);
        result = result % (limit + 1);
        return result;
    }

    /**
     * Returns the stored content of deviceId.txt when present. A missing file, or a file whose
     * whole content is "null", leads to a new random id that is written back. A read error leaves
     * str null, which differs from "null", so null is returned and nothing is written.
     */
    private String loadOrCreateDeviceId() {
        this.deviceIdPath = this.externalDir + "/deviceId.txt";
        String str = null;
        try {
            String fileName = this.deviceIdPath;
            File file = new File(fileName);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                int len = in.available();
                byte[] buffer = new byte[len];
                in.read(buffer);
                str = new String(buffer, "GB2312");
                in.close();
            } else {
                str = "null";
            }
        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        }
        String deviceId;
        if (!"null".equals(str)) {
            // 1. 如果文件中已有设备id，直接返回
            deviceId = str;
        } else {
            // 2.1 生成随机数
            int n1 = randomInt(9999);
            int n2 = randomInt(9999);
            int n3 = randomInt(9999);
            int n4 = randomInt(999);
            // The parts are joined without padding, so the length varies from 4 to 15 digits; for
            // example 42, 1234, 7 and 999 give "4212347999".
            deviceId = Integer.toString(n1) + Integer.toString(n2) + Integer.toString(n3) + Integer.toString(n4);
            // 2.2 生成新的设备id，写入到外部存储
            try {
                String fileName = this.deviceIdPath;
                File file = new File(fileName);
                FileOutputStream out = new FileOutputStream(file);
                // The id holds only ASCII digits, so writing it with the default charset and
                // reading it back as GB2312 yields the same text. A failed write is only printed,
                // and the new id is still returned.
                out.write(deviceId.getBytes());
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    /**
     * Prefers the telephony device id. It falls back to the file-based id when the manager is
     * missing, when the id is null or starts with "0000", or when the call throws.
     */
    public final String getDeviceId2() {
        if (getTelephonyManager() != null) {
            try {
                String deviceId = getTelephonyManager().getDeviceId();
                if (deviceId == null || deviceId.startsWith("0000")) {
                    //防御坑爹手机返回的空值
                    return loadOrCreateDeviceId();
                }
                return deviceId;
            } catch (Exception e) {
                return loadOrCreateDeviceId();
            }
        } else {
            return loadOrCreateDeviceId();
        }
    }

    /**
     * Fetched once and cached; getSystemService can return null, and callers either check for that
     * or catch the resulting exception.
     */
    private TelephonyManager getTelephonyManager() {
        if (this.telephonyManager == null) {
            this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return this.telephonyManager;
    }

    /**
     * Cached on first use like the telephony manager; it is only handed out and is not used
     * elsewhere in this class.
     */
    public final ConnectivityManager getConnectivityManager() {
        if (this.connectivityManager == null) {
            this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return this.connectivityManager;
    }

}
