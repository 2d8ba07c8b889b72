/*
 * A serializable value holding a room's numeric id, name and push URL. The constructor sets all
 * three, and there are no setters to change them afterwards.
 */
package com.netease.demo.live.server.entity;

import java.io.Serializable;

public class RoomInfoEntity implements Serializable {

    private int roomid;
    private String name;
    private String pushUrl;

    public RoomInfoEntity(int roomid, String name, String pushUrl) {
        this.roomid = roomid;
        this.name = name;
        this.pushUrl = pushUrl;
    }
}
