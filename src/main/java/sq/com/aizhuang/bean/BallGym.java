/*
 * A read-only holder for a ball gym entry: id, room name, cover, state, error info and an info
 * text, all strings, with getters and no setters.
 */
package sq.com.aizhuang.bean;

public class BallGym {

    private String id;
    private String room_name;
    private String room_cover;
    private String state;
    private String error_info;
    private String info;

    public String getId() {
        return id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public String getState() {
        return state;
    }

    public String getError_info() {
        return error_info;
    }

    public String getInfo() {
        return info;
    }
}
