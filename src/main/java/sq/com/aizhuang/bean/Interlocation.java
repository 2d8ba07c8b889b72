/*
 * Read-only record of id, reward, problem and answer strings. There is no constructor or setter,
 * so nothing in the class assigns these fields.
 */
package sq.com.aizhuang.bean;

public class Interlocation {

    private String id;
    private String reward;
    private String problem;
    private String answer;

    public String getId() {
        return id;
    }

    public String getReward() {
        return reward;
    }

    public String getProblem() {
        return problem;
    }

    public String getAnswer() {
        return answer;
    }
}
