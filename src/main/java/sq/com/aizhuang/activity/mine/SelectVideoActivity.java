/*
 * Lists the device's videos in a four-column grid and returns the tapped one to the caller. initUI
 * builds the list, the adapter and a waiting dialog; initData asks for storage read permission or
 * starts a background thread. The thread gathers videos from VideoProvider and posts them to
 * mHandler, which runs on the main thread, hides the dialog and shows either the grid or the empty
 * view. Tapping an item returns RESULT_OK with that Video under "data" and finishes.
 */
package sq.com.aizhuang.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.Video;
import sq.com.aizhuang.util.VideoProvider;

public class SelectVideoActivity extends BaseActivity {

    private Toolbar toolbar;
    private List<Video> mData;
    private BaseQuickAdapter<Video, BaseViewHolder> adapter;
    private RecyclerView rv;
    private View empty;
    /**
     * Created without a Looper while the activity is being built, so it is bound to the main
     * thread and can touch views with the worker's results.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitingDialog();
            switch (msg.what) {
                case EMPTY_VIDEO:
                    rv.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                    break;
                case EXIST_VIDEO:
                    rv.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Videos are appended to mData, the list the adapter already holds, so
                    // notifyDataSetChanged is enough to show them.
                    List<Video> list = (List<Video>) msg.obj;
                    for (Video video : list) {
                        mData.add(video);
                    }
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };
    private static final int EMPTY_VIDEO = 0;
    private static final int EXIST_VIDEO = 1;
    /**
     * Matched in onRequestPermissionsResult to restart loading once access is granted.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }

        mData = new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);
        empty = findViewById(R.id.empty);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        setAdapter();
        showWaitingDialog("");
    }

    private void setAdapter() {
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        rv.setAdapter(adapter = new BaseQuickAdapter<Video, BaseViewHolder>(R.layout.rv_video, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Video item) {
                bindVideo(helper, item);
            }

            protected void bindVideo(BaseViewHolder helper, Video item) {
                // Splits the millisecond duration into hours, leftover minutes and leftover
                // seconds: 3725000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s.
                helper.setText(R.id.time, String.format(getString(R.string.video_duration), TimeUnit.MILLISECONDS.toHours(item.getDuration()),
                        TimeUnit.MILLISECONDS.toMinutes(item.getDuration()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(item.getDuration())),
                        TimeUnit.MILLISECONDS.toSeconds(item.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(item.getDuration()))));
                // No thumbnail load is started for an activity that is already closing.
                if (!SelectVideoActivity.this.isFinishing()) {
                    Glide.with(SelectVideoActivity.this).load(item.getPath()).into(((ImageView) helper.getView(R.id.img)));
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mData, the list the adapter shows; the Video travels as a
                // Serializable extra that PlayerActivity reads back.
                setResult(RESULT_OK, new Intent().putExtra("data", mData.get(position)));
                finish();
            }
        });
    }

    @Override
    public void initData() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        } else {
            new initVideosThread().start();
        }
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class initVideosThread extends Thread {
        @Override
        public void run() {
            super.run();
            AbstructProvider provider = new VideoProvider(SelectVideoActivity.this);
            List<Video> list = new ArrayList<Video>();
            // getList returns List<?>, so its items are cast to Video while copied into a typed
            // list.
            for (Video video : (List<Video>) provider.getList()) {
                list.add(video);
            }
            // An empty result posts only the EMPTY_VIDEO code; otherwise the list rides in
            // message.obj.
            if (list.size() == 0) {
                mHandler.sendEmptyMessage(EMPTY_VIDEO);
            } else {
                Message message = new Message();
                message.what = EXIST_VIDEO;
                message.obj = list;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Type of any video source the thread can read from; VideoProvider is used through it.
     */
    public interface AbstructProvider {
        List<?> getList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // On denial the dialog closes but neither the grid nor the empty view is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new initVideosThread().start();
            } else {
                hideWaitingDialog();
            }
        }
    }

    @Override
    public int setView() {
        return R.layout.activity_select_video;
    }

    @Override
    public void handleClick(View v) {

    }
}
