/*
 * Reuses the post detail screen in its non-post mode by returning false from isPost.
 */
package sq.com.aizhuang.activity.cirlce;

/**
 * 问答详情：同帖子详情，回答可由提问者采纳。
 */
public class InterLocutionDetailActivity extends PostDetailActivity {

    @Override
    protected boolean isPost() {
        return false;
    }
}
