/*
 * Declares the JNI entry points backed by the "transcode" native library, which the static
 * initializer loads when the class is first initialized. If loading fails, the first call to any
 * of its static methods throws that error, and later calls see NoClassDefFoundError.
 * FfmpegTranscodingInit takes the progress callback, and FfmpegShortVideoProcess receives a whole
 * job flattened into flags, strings and ints.
 */
package com.netease.transcoding;

public class TranscodingNative {

    public interface NativeCallBack {
        void progress(int progress, int total);
    }

    static{
        // Uses plain System.loadLibrary, not the ABI fallback in NativeLibraryLoader, so only the
        // unsuffixed name is tried.
        System.loadLibrary("transcode");
    }

    public static native void FfmpegTranscodingInit(NativeCallBack nativeCallBack);

    /**
     * Each optional stage is passed as a has-flag followed by its values. The reserved strings and
     * booleans only fill fixed positions. The JNI binding depends on this exact parameter list, so
     * reordering or retyping any argument breaks the link to the native function.
     */
    public static native int FfmpegShortVideoProcess(boolean hasSource, String source, boolean hasMix,
                                                           String[] mixFiles, int mixFadeDuration,
                                                           boolean hasWaterMark, String waterMark,
                                                           boolean hasCrop, String[] cropRect,
                                                           int cropRotation, boolean hasScale,
                                                           boolean hasFilter, String filterParams,
                                                           int scaleRatio, String tmpFile,
                                                           String out,String reserved0,
                                                           String reserved1,String reserved2,
                                                           String reserved3,String reserved4,
                                                           String reserved5,String reserved6,
                                                           String reserved7,String reserved8,
                                                           String reserved9,String reserved10,
                                                           String reserved11,boolean hasTimeCut,
                                                           String startTime,String endTime,
                                                           String videoFadeDuration,String audioFadeDuration,
                                                           int totalDuration,boolean isDynamicWater,
                                                           boolean reserve0,boolean reserve1,
                                                           boolean reserve2,boolean reserve3,
                                                           lsVideoMediaCodec codec);

    public static native void FfmpegTranscodingInterrupt();

    public static native void FfmpegUninitTranscoding();


    /**
     * Also static and native, so it resolves against the same loaded library.
     */
    public native static String getToken(String appKey,long sessionId,long recordId,int slice);
}
