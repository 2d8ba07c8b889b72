/*
 * Loads a native library under its plain name first and stops at the first name that links. Each
 * failed attempt prints its stack trace and is swallowed. The caller only gets an error after
 * every candidate name has failed.
 */
package com.netease.share.media.internal.loader;

import android.os.Build;

public final class NativeLibraryLoader {


    /**
     * Loads the given native library, falling back to ABI-suffixed variants
     * ("name_abi") and finally to "name_armeabi-v7a".
     */
    public static void loadNativeLibrary( String name ) {
        try{
            System.loadLibrary(name);
        }catch (UnsatisfiedLinkError e1){

            e1.printStackTrace();
            String[] abis = null;
            // SUPPORTED_ABIS exists from API 21 onward. Older devices, or a null result, fall back
            // to a one-element array holding CPU_ABI, so the loop always runs at least once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                abis = Build.SUPPORTED_ABIS;
            }
            if (abis == null) {
                abis = new String[]{Build.CPU_ABI};
            }
            boolean loaded = false;
            for (String abi : abis) {
                try{
                    System.loadLibrary(name + "_" + abi);
                    loaded = true;
                }catch (UnsatisfiedLinkError e2){
                    e2.printStackTrace();
                }
                if (loaded) break;
            }
            if (!loaded) {
                try{
                    System.loadLibrary(name + "_armeabi-v7a");
                }catch (UnsatisfiedLinkError e2){
                    // This new error carries only the base library name; the earlier link errors
                    // are not attached.
                    throw new UnsatisfiedLinkError("Can not load " + name + " library. \n" );
                }
            }
        }
    }

}
