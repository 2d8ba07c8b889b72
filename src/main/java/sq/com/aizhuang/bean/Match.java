/*
 * Read-only record of id, title, content, cover and game_date. game_date is plain text, so any
 * date comparison or formatting needs parsing first.
 */
package sq.com.aizhuang.bean;

public class Match {

    private String id;
    private String title;
    private String content;
    private String cover;
    private String game_date;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getGame_date() {
        return game_date;
    }
}
