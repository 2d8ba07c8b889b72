/*
 * Holds permission name strings as constants, so other code can refer to them by name instead of
 * repeating them.
 */
package sq.com.aizhuang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public final static class permission {
    public static final String RECEIVE_MSG = "com.netease.vcloud.live.permission.RECEIVE_MSG";
    public static final String JPUSH_MESSAGE = "sq.com.aizhuang.permission.JPUSH_MESSAGE";
  }
}
