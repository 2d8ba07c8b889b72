/*
 * A read-only holder for an activity entry: id, name, cover, state and error info, all strings,
 * exposed through getters only.
 */
package sq.com.aizhuang.bean;

public class Action {

    private String id;
    private String activity_name;
    private String cover;
    private String state;
    private String error_info;

    public String getId() {
        return id;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public String getCover() {
        return cover;
    }

    public String getState() {
        return state;
    }

    public String getError_info() {
        return error_info;
    }
}
