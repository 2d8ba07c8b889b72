/*
 * One screen serves two roles, chosen by the isAnchor extra that only startLive sets. As anchor,
 * it hides the player, previews the camera on the SurfaceView once the surface exists, and tells
 * the server the channel has started. A failed start closes the screen. As audience, it hides the
 * surface and plays the pull address in NEVideoPlayView. Back and the close button both go through
 * leave; an anchor's exit waits for the channel_end request, and onDestroy releases the camera and
 * the player.
 */
package sq.com.aizhuang.activity.live;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.demo.live.liveStreaming.PublishParam;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.player.media.NEVideoPlayView;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * 直播间：主播预览摄像头并推流，观众播放拉流地址
 */
public class LiveRoomActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String LIVE_URL = "http://www.live-app.example/LoveBump/index.php?g=Live&m=Index&a=";

    /**
     * False unless launched through startLive, so any other launch takes the audience path.
     */
    private boolean isAnchor;
    /**
     * Channel id from the "cid" extra; sent to both channel_start and channel_end.
     */
    private String cid;
    private PublishParam publishParam;

    private SurfaceView surfaceView;
    private NEVideoPlayView videoView;
    private TextView room;
    private TextView state;
    private ImageView close;
    private Camera camera;

    /**
     * 主播开播
     */
    public static void startLive(Context context, String roomId, String cid, PublishParam publishParam) {
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra("isAnchor", true);
        intent.putExtra("roomId", roomId);
        intent.putExtra("cid", cid);
        // Read back in initData with getSerializableExtra, so PublishParam travels as a
        // Serializable.
        intent.putExtra("publishParam", publishParam);
        context.startActivity(intent);
    }

    /**
     * 观众观看
     */
    public static void startAudience(Context context, String roomId, String pullUrl, boolean isSoftDecode) {
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("pullUrl", pullUrl);
        // Stored inverted in initData: true selects software decoding, false turns on the hardware
        // decoder.
        intent.putExtra("isSoftDecode", isSoftDecode);
        context.startActivity(intent);
    }

    @Override
    public int setView() {
        return R.layout.activity_live_room;
    }

    @Override
    public void initUI() {
        // Read first because every branch below depends on it.
        isAnchor = getIntent().getBooleanExtra("isAnchor", false);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        videoView = (NEVideoPlayView) findViewById(R.id.videoplayer);
        room = (TextView) findViewById(R.id.room);
        state = (TextView) findViewById(R.id.state);
        close = (ImageView) findViewById(R.id.close);

        room.setText("房间号：" + getIntent().getStringExtra("roomId"));
        if (isAnchor) {
            videoView.setVisibility(View.GONE);
            // Camera work starts only from surfaceCreated, once the holder has a surface to draw
            // into.
            surfaceView.getHolder().addCallback(this);
        } else {
            surfaceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        if (isAnchor) {
            cid = getIntent().getStringExtra("cid");
            publishParam = (PublishParam) getIntent().getSerializableExtra("publishParam");
            startPush();
        } else {
            // The default of true means that if the extra is missing, decoding falls back to
            // software.
            videoView.setHardwareDecoder(!getIntent().getBooleanExtra("isSoftDecode", true));
            videoView.setMediaType("livestream");
            videoView.setVideoPath(getIntent().getStringExtra("pullUrl"));
            videoView.start();
        }
    }

    @Override
    public void addListener() {
        close.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        if (v.getId() == R.id.close) {
            leave();
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        if (isAnchor) {
            // The anchor screen stays open until endLive gets any response, success or error.
            endLive();
        } else {
            finish();
        }
    }

    /**
     * 推流到 pushUrl，告知服务器开播
     */
    private void startPush() {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("cid", cid);
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        // Sends publishParam's pushUrl together with the channel and user ids.
        params.put("pushUrl", publishParam.pushUrl);
        MyStringRequset.post(LIVE_URL + "channel_start", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Status "1" only updates the state label; any other status, a body that is
                    // not JSON, or a network error shows a message and closes the screen.
                    if ("1".equals(json.optString("status"))) {
                        state.setText("直播中");
                    } else {
                        showShort(json.optString("data"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShort("开播失败");
                    finish();
                }
            }

            @Override
            public void onError(VolleyError e) {
                showShort("开播失败");
                finish();
            }
        }, this);
    }

    /**
     * 主播离开：结束直播
     */
    private void endLive() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("cid", cid);
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post(LIVE_URL + "channel_end", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                // The response is not inspected; both callbacks just close the screen.
                finish();
            }

            @Override
            public void onError(VolleyError e) {
                finish();
            }
        }, this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() opens the first back-facing camera.
        camera = Camera.open();
        try {
            // Rotates the preview 90 degrees for portrait display.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            // On a preview setup failure the camera is released and nulled, so releaseCamera later
            // skips it.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        // Both surfaceDestroyed and onDestroy call this; the null check and reset make the second
        // call a no-op.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        // The player exists in the layout in both roles, so it is released even when hidden for
        // the anchor.
        videoView.release();
        super.onDestroy();
    }
}
