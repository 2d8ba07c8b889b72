/*
 * Collects a star rating and a text review for a room and posts them with the room_id extra. The
 * screen closes only when the server answers with status "1".
 */
package sq.com.aizhuang.activity.home;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * 点评球房：评分和内容
 */
public class BallGymCommentActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView title;
    private RatingBar ratingBar;
    private EditText content;
    private Button commit;

    @Override
    public int setView() {
        return R.layout.activity_ball_gym_comment;
    }

    @Override
    public void initUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title view shows the room_name extra, set in initData.
        title = (TextView) findViewById(R.id.title);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        content = (EditText) findViewById(R.id.content);
        commit = (Button) findViewById(R.id.commit);
        toolbar.setTitle("");
    }

    @Override
    public void initData() {
        title.setText(getIntent().getStringExtra("room_name"));
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commit.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        if (v.getId() == R.id.commit) {
            // Both a non-zero rating and non-blank trimmed text are needed; if either is missing,
            // one toast appears and nothing is sent.
            if (ratingBar.getRating() == 0 || TextUtils.isEmpty(content.getText().toString().trim())) {
                showShort("请完善评价信息");
                return;
            }
            comment();
        }
    }

    private void comment() {
        HashMap<String, String> map = new HashMap<>(4);
        // Empty when no uid is stored.
        map.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        map.put("room_id", getIntent().getStringExtra("room_id"));
        // The cast drops the fraction, so a rating of 4.5 is sent as "4" and 3.0 as "3".
        map.put("level", String.valueOf((int) ratingBar.getRating()));
        map.put("content", content.getText().toString().trim());
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Room&m=Room&a=comment", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only status "1" closes the screen; any other status, or a body that is not
                    // JSON, shows the same failure toast and keeps the input for another try.
                    if ("1".equals(json.optString("status"))) {
                        showShort("评价成功");
                        finish();
                    } else {
                        showShort("评价失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShort("评价失败");
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }
}
