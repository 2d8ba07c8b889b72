/*
 * Keeps a single room description in a static field; each call to the setter replaces it.
 */
package com.netease.demo.live;

import com.netease.demo.live.server.entity.RoomInfoEntity;

public class DemoCache {

    private static RoomInfoEntity roomInfoEntity;

    public static void setRoomInfoEntity(RoomInfoEntity entity) {
        roomInfoEntity = entity;
    }
}
