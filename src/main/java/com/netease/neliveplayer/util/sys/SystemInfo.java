/*
 * Reports the device's current network kind as a string and produces a device identifier, using
 * Android system services looked up lazily from the stored Context. getNetwork and
 * getTelephonyManager cache ConnectivityManager and TelephonyManager in fields on first use.
 * getDeviceId reads the telephonyManager field directly, so its telephony path runs only after
 * getTelephonyManager has filled that field. With no telephony ID, it falls back to a random ID
 * kept in a text file under the app's external files directory, through the private readFile,
 * writeFile and randomInt helpers.
 */
package com.netease.neliveplayer.util.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public final class SystemInfo {
    private Context context;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    public SystemInfo(Context context) {
        this.context = context;
    }

    /**
     * Returns "WIFI", "unknown", null, a subtype name or one of several fixed literals, chosen
     * from the active network's type and subtype.
     */
    public final String getNetwork() {
        // The service lookup happens once and later calls reuse the cached manager; with no
        // context it stays null and the method answers "unknown".
        if(connectivityManager==null&&context!=null)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager==null)
            return "unknown";
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that is not available, ends at the literal returned in the
            // else branch below.
            if(networkInfo!=null&&networkInfo.isAvailable()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Each listed radio subtype maps straight to a fixed literal; unlisted
                    // subtypes go to the default branch.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            // For an unknown subtype the type name decides, and a name other than
                            // WIFI or MOBILE returns null.
                            String networkOperator = networkInfo.getTypeName();
                            if (networkOperator.equalsIgnoreCase("WIFI")) {
                                return "";
                            }
                            if (networkOperator.equalsIgnoreCase("MOBILE")) {
                                // A non-empty default proxy host sets isCMWAP at once; otherwise
                                // the radio type decides, with the 3G/4G group giving true and
                                // EDGE, GPRS, CDMA or any other type giving false.
                                String proxyHost = Proxy.getDefaultHost();
                                boolean isCMWAP;
                                if(!TextUtils.isEmpty(proxyHost))
                                {
                                    isCMWAP = true;
                                }
                                else
                                {
                                    // Calling getTelephonyManager here also caches the manager in
                                    // the field that getDeviceId checks.
                                    switch (getTelephonyManager().getNetworkType())
                                    {
                                        case TelephonyManager.NETWORK_TYPE_UMTS://3g
                                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                                        case TelephonyManager.NETWORK_TYPE_HSPA:
                                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        case TelephonyManager.NETWORK_TYPE_LTE:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                            isCMWAP = true;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_EDGE:
                                        case TelephonyManager.NETWORK_TYPE_GPRS://2g
                                        case TelephonyManager.NETWORK_TYPE_CDMA:
                                            isCMWAP = false;
                                            break;
                                        default:
                                            isCMWAP = false;
                                            break;
                                    }
                                }
                                if(isCMWAP) {
                                    return "";
                                }else
                                    return "";
                            }
                            return null;

                        default: {
                                // getSubtypeName may return null, hence the null check; since
                                // "".equalsIgnoreCase(null) is false, a null name falls to the
                                // last branch and null is returned.
                                String subtypeName = networkInfo.getSubtypeName();
                                if(subtypeName!=null && subtypeName.equalsIgnoreCase("TD-SCDMA")){
                                    return "";
                                } else if ("".equalsIgnoreCase(subtypeName) ||
                                        "".equalsIgnoreCase(subtypeName)){
                                    return "";
                                }else {
                                    return subtypeName;
                                }
                        }
                    }
                }
            } else {
                return "";
            }
        }
        // Reached for an active, available network that is neither Wi-Fi nor mobile.
        return "unknown";
    }

    /**
     * Lazily fetches and caches the TelephonyManager; returns null when there is no context.
     */
    public final TelephonyManager getTelephonyManager() {
        if(telephonyManager==null && context!=null)
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager;
    }

    /**
     * Returns 0 to range-1, since nextInt excludes its bound and k is always below range+1, so the
     * modulo leaves it unchanged; range must be positive or nextInt throws
     * IllegalArgumentException.
     */
    private static int randomInt(int range)
    {
        Random rand = new Random();
        int k = rand.nextInt(range);
        int ret = k % (range + 1);
        return ret;
    }
    /**
     * Returns the literal text "null" when the file is absent, which getDeviceId treats as the
     * marker for no stored ID; the buffer is sized from available() and filled by one read call.
     */
    private static String readFile(String file) throws IOException
    {
        String res=null;
        File f=new File(file);
        if(f.exists()==false) {
            res="null";
            return res;
        }
        FileInputStream is = new FileInputStream(f);
        byte []  buf = new byte[is.available()];
        is.read(buf);
        res = new String(buf, "");
        is.close();
        return res;
    }
    /**
     * Creates or overwrites the file with the string's bytes in the platform default charset.
     */
    private static void writeFile(String file, String str) throws IOException
    {
        File f=new File(file);
        FileOutputStream os = new FileOutputStream(f);
        os.write(str.getBytes());
        os.close();
    }
    /**
     * Prefers the telephony device ID, then a stored ID file, then a new random ID written to that
     * file so later calls return the same value; context must be non-null because
     * getExternalFilesDir is called on it first.
     */
    public final String getDeviceId() {
        File file = context.getExternalFilesDir(null);
        String deviceId = "";
        // This path needs both the cached TelephonyManager and a non-null external files
        // directory.
        if (null != telephonyManager && file != null) {
            deviceId = telephonyManager.getDeviceId();
            if (null != deviceId)
                return deviceId;
            String path = null;
            try {
                path = file.getPath()+"/deviceId.txt";
                deviceId = readFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any file content other than the "null" marker is returned as the stored ID.
            if ("null".equals(deviceId) == false)
                return deviceId;
            // The four parts are joined as unpadded decimal text, so the length varies: r1=12,
            // r2=3456, r3=7, r4=89 gives "123456789"; the first three range 0..9998 and the last
            // 0..998.
            int r1 = randomInt(9999);
            int r2 = randomInt(9999);
            int r3 = randomInt(9999);
            int r4 = randomInt(999);
            deviceId = Integer.toString(r1) + Integer.toString(r2) + Integer.toString(r3) + Integer.toString(r4);
            try {
                // A failed write is only logged; the new ID is still returned, but a later call
                // may generate a different one.
                writeFile(path, deviceId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Reached when no TelephonyManager is cached or the external files directory is null;
            // the same read-or-generate steps run without a telephony ID, and any IOException
            // leaves deviceId as it was at that point.
            try {
                String path = file + "/deviceId.txt";
                deviceId = readFile(path);
                if ("null".equals(deviceId) == false)
                    return deviceId;
                int r1 = randomInt(9999);
                int r2 = randomInt(9999);
                int r3 = randomInt(9999);
                int r4 = randomInt(999);
                deviceId = Integer.toString(r1) + Integer.toString(r2) + Integer.toString(r3) + Integer.toString(r4);
                writeFile(path, deviceId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return deviceId;
    }
}
