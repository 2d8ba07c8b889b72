/*
 * Read-only record of one question entry. accept and type are strings, not flags, so any check on
 * them compares text. All seven fields are null until assigned, since no constructor sets them.
 */
package sq.com.aizhuang.bean;

public class PersonalQuiz {

    private String id;
    private String problem;
    private String content;
    private String accept;
    private String title;
    private String time;
    private String type;

    public String getId() {
        return id;
    }

    public String getProblem() {
        return problem;
    }

    public String getContent() {
        return content;
    }

    public String getAccept() {
        return accept;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
