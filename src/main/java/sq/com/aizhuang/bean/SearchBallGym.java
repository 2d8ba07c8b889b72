/*
 * Read-only record of one venue search result. room_money, distance and like are strings, so
 * ordering results by price or distance needs parsing first, since text order puts "100" before
 * "20". alliance is unchecked text.
 */
package sq.com.aizhuang.bean;

public class SearchBallGym {

    private String id;
    private String room_cover;
    private String room_name;
    private String room_address;
    private String like;
    private String room_money;
    private String distance;
    private String alliance;

    public String getId() {
        return id;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_address() {
        return room_address;
    }

    public String getLike() {
        return like;
    }

    public String getRoom_money() {
        return room_money;
    }

    public String getDistance() {
        return distance;
    }

    public String getAlliance() {
        return alliance;
    }
}
