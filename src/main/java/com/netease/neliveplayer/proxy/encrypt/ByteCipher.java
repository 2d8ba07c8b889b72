package com.netease.neliveplayer.proxy.encrypt;

import android.util.Log;

/**
 * 加密算法
 */
public final class ByteCipher {

    /**
     * 处理[left, right]指定的byte数组范围的逆序操作
     *
     * @param array 需要逆序的byte数组
     * @param left  逆序数组的范围开始
     * @param right 逆序数组的范围结束
     */
    public static void reverseRange(byte[] array, int left, int right) {
        // Both ends are inclusive and must lie inside the array. For example, {1,2,3,4} with 1 and
        // 2 becomes {1,3,2,4}.
        while (left < right) {
            byte t = array[left];
            array[left++] = array[right];
            array[right--] = t;
        }
    }

    /**
     * 按位异或操作
     *
     * @param srcBuf 需要加密的buf
     * @param key    密钥
     */
    public static void xorWithKey(byte[] srcBuf, byte[] key) {
        Log.i("NEEncrypt", "xor-srcLen = " + srcBuf.length);
        // An empty key leaves srcBuf unchanged and avoids a modulo by zero.
        if (key.length == 0) return;

        for (int i = 0; i < srcBuf.length; i++) {
            // Works in place with the key repeated cyclically; applying the same key twice
            // restores the input.
            srcBuf[i] = (byte) (srcBuf[i] ^ key[i % key.length]);
        }
    }
}
