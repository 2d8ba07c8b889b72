/*
 * Forces any key to exactly 16 bytes. A key of that length is copied, a longer one is cut to its
 * first 16 bytes, and a shorter one is padded with the ASCII digits 0 to 9, repeating.
 */
package com.netease.neliveplayer.proxy.encrypt;

import java.util.Arrays;

/**
 * 加密的padding，在这里主要是padding密钥
 */
public final class KeyPadder {

    /**
     * 填充密钥
     *
     * @param srcKey 原始密钥
     * @return 经过填充后的密钥
     */
    public static byte[] padKey(byte[] srcKey) {
        //如果原始密钥长度和目标一致，直接返回
        if (16 == srcKey.length) {
            return srcKey.clone();
        }

        //如果原始密钥长度比目标要大，则截短
        if (16 < srcKey.length) {
            return Arrays.copyOfRange(srcKey, 0, 16);
        }

        //如果原始密钥长度比目标短，则在末尾以数字0~9循环填充，一直到长度一致
        byte[] outBuf = new byte[16];
        for (int i = 0; i < srcKey.length; i++) {
            outBuf[i] = srcKey[i];
        }

        // Example: the key "abc" becomes "abc0123456789012".
        for (int i = srcKey.length; i < outBuf.length; i++) {
            outBuf[i] = (byte) ('0' + (i - srcKey.length) % 10);
        }

        return outBuf;
    }
}
