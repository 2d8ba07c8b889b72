// Stand-in of the LoveBump backend for tests and the phone: the g=Live endpoints of the live screens. A live is a row of
// the "lives" table: its room (room_number, cid, push and pull URLs made from the room id) and its state: "notice"
// (announced), "ready" (channel made, nothing pushed yet), "living" (the anchor pushes), "ended" (with its duration).
// Also the programmes, teaching and game videos ("videos" by type) with their comments and replies ("video_comments").
package backend;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LiveApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE_SIZE = 10;

    private LiveApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/channel_add" -> channelAdd(r);
            case "Index/channel_start" -> channelStart(r);
            case "Index/channel_end" -> channelEnd(r);
            case "Index/myLive" -> myLive(r);
            case "Yunxin/hot" -> Answer.ok(Store.table("programs"));
            case "Yunxin/hotLive" -> hotLive();
            case "Yunxin/teaching" -> teaching(r);
            case "Yunxin/gameTitle" -> gameTitle(r);
            case "Yunxin/hotInfo" -> hotInfo(r);
            case "Yunxin/videoInfo" -> videoInfo(r, "program");
            case "Yunxin/video_info" -> videoInfo(r, "teach");
            case "Yunxin/gameInfo" -> videoInfo(r, "game_video");
            case "Yunxin/videoComment" -> comments(r, "program");
            case "Yunxin/teachComment" -> comments(r, "teach");
            case "Yunxin/gameComment" -> comments(r, "game_video");
            case "Yunxin/program_comment" -> comment(r, "program");
            case "Yunxin/teach_comment" -> comment(r, "teach");
            case "Yunxin/game_comment" -> comment(r, "game_video");
            case "Yunxin/teachingList" -> videos(Store.rows("videos", "type", "teach", "uid", r.get("uid")), "id");
            case "Yunxin/gameList" -> videos(Store.rows("videos", "type", "game_video", "game_id", r.get("id")), "video_id");
            case "Yunxin/channeling" -> list("living", r, Comparator.comparing((Map<String, String> l) -> l.get("start_time")).reversed());
            case "Yunxin/notice" -> list("notice", r, Comparator.comparing((Map<String, String> l) -> l.get("start_time")));
            default -> null;
        };
    }

    private static Answer channelAdd(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("请先登录");
        if (!u.get("user_login").equals(r.get("mobile"))) return Answer.no("手机号与账号不符");
        for (String f : new String[] {"live_name", "live_text", "live_cover"}) if (r.get(f).trim().isEmpty()) return Answer.no("请将信息填写完整！");
        Map<String, String> live = new LinkedHashMap<>();
        for (String f : new String[] {"uid", "live_name", "live_text", "live_cover", "live_type"}) live.put(f, r.get(f));
        live.put("state", "ready");
        live.put("start_time", "");
        live.put("duration", "");
        live.put("userCount", "0");
        Store.insert("lives", live);
        String room = live.get("id");
        live.put("room_number", room);
        live.put("cid", "cid" + room);
        live.put("pushUrl", "rtmp://push.live-app.example/live/" + room);
        live.put("pullurl", "http://pull.live-app.example/live/" + room + ".flv");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("roomid", Integer.parseInt(room));
        data.put("pushUrl", live.get("pushUrl"));
        data.put("cid", live.get("cid"));
        return Answer.ok(data);
    }

    /** The anchor pushes to the room's push URL: the live is on air from now. */
    private static Answer channelStart(Backend.Req r) {
        Map<String, String> live = Store.row("lives", "cid", r.get("cid"), "uid", r.get("uid"));
        if (live == null) return Answer.no("直播间不存在");
        if (!live.get("pushUrl").equals(r.get("pushUrl"))) return Answer.no("推流地址错误");
        if (!live.get("state").equals("ready")) return Answer.no("直播已开始或已结束");
        live.put("state", "living");
        live.put("start_time", LocalDateTime.now().format(TIME));
        return Answer.ok("开播成功");
    }

    private static Answer channelEnd(Backend.Req r) {
        Map<String, String> live = Store.row("lives", "cid", r.get("cid"), "uid", r.get("uid"));
        if (live == null || !live.get("state").equals("living")) return Answer.no("直播未开始");
        long s = Duration.between(LocalDateTime.parse(live.get("start_time"), TIME), LocalDateTime.now()).getSeconds();
        live.put("state", "ended");
        live.put("duration", String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
        return Answer.ok("直播已结束");
    }

    /** The user's lives, newest first; type "1" = ended (start time and length), else announced or on air. */
    private static Answer myLive(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : Store.rows("lives", "uid", r.get("uid"))) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("type", l.get("state").equals("ended") ? "1" : "0");
            for (String f : new String[] {"start_time", "duration", "live_name", "live_text", "live_cover"}) m.put(f, l.get(f));
            out.add(0, m);
        }
        return Answer.ok(out);
    }

    /** One page (page 1 first) of the lives in that state, with their anchor's name and avatar. */
    private static Answer list(String state, Backend.Req r, Comparator<Map<String, String>> order) {
        int page;
        try {
            page = Integer.parseInt(r.get("page"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) return Answer.no("参数错误");
        List<Map<String, String>> lives = new ArrayList<>(Store.rows("lives", "state", state));
        lives.sort(order);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : Store.page(lives, page, PAGE_SIZE)) {
            Map<String, String> u = Store.user("id", l.get("uid"));
            Map<String, String> m = new LinkedHashMap<>();
            m.put("time", l.get("start_time"));
            m.put("user_nicename", u.get("user_nicename"));
            m.put("avatar", u.get("avatar"));
            for (String f : new String[] {"live_name", "userCount", "live_cover", "room_number", "pullurl"}) m.put(f, l.get(f));
            out.add(m);
        }
        return Answer.ok(out);
    }

    /** The lives now on air, with their streamer. */
    private static Answer hotLive() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : Store.rows("lives", "state", "living")) {
            Map<String, String> u = Store.user("id", l.get("uid"));
            Map<String, String> item = new LinkedHashMap<>();
            for (String f : new String[]{"room_number", "pullurl", "uid", "live_name", "userCount", "live_cover"}) item.put(f, l.get(f));
            item.put("time", l.get("start_time"));
            item.put("user_nicename", u.get("user_nicename"));
            item.put("level", u.get("level"));
            item.put("avatar", u.get("avatar"));
            out.add(item);
        }
        return Answer.ok(out);
    }

    private static Map<String, String> video(Map<String, String> v, String idKey) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put(idKey, v.get("id"));
        item.put("title", v.get("title"));
        item.put("time", v.get("time"));
        item.put("cover", v.get("cover"));
        return item;
    }

    /** Two rows a page of a list; past its end status 0 ("no more"). */
    private static Answer twoAPage(Backend.Req r, List<?> all) {
        List<?> rows = Store.page(all, Integer.parseInt(r.get("page")), 2);
        return rows.isEmpty() ? Answer.no("没有更多了") : Answer.ok(rows);
    }

    /** Classic teaching, two coaches a page: each coach with teaching videos, and those videos. */
    private static Answer teaching(Backend.Req r) {
        Map<String, Map<String, Object>> byUid = new LinkedHashMap<>();
        for (Map<String, String> v : Store.rows("videos", "type", "teach")) {
            Map<String, Object> t = byUid.computeIfAbsent(v.get("uid"), uid -> {
                Map<String, String> u = Store.user("id", uid);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("uid", uid);
                m.put("user_name", u.get("user_nicename"));
                m.put("rank", u.get("rank"));
                m.put("level", u.get("level"));
                m.put("sign", u.get("signature"));
                m.put("rank_name", u.get("rank_name"));
                m.put("avatar", u.get("avatar"));
                m.put("teaching", new ArrayList<Map<String, String>>());
                return m;
            });
            ((List<Map<String, String>>) t.get("teaching")).add(video(v, "id"));
        }
        return twoAPage(r, new ArrayList<>(byUid.values()));
    }

    /** Classic games, two a page: each game with its videos. */
    private static Answer gameTitle(Backend.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> g : Store.table("game_titles")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> v : Store.rows("videos", "type", "game_video", "game_id", g.get("id"))) list.add(video(v, "video_id"));
            if (list.isEmpty()) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", g.get("id"));
            item.put("title", g.get("title"));
            item.put("list", list);
            out.add(item);
        }
        return twoAPage(r, out);
    }

    /** All teaching videos of a coach, or all videos of a game. */
    private static Answer videos(List<Map<String, String>> rows, String idKey) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> v : rows) out.add(video(v, idKey));
        return Answer.ok(out);
    }

    /** A programme and its videos, with how often each was watched. */
    private static Answer hotInfo(Backend.Req r) {
        Map<String, String> program = Store.row("programs", "id", r.get("id"));
        if (program == null) return Answer.no("节目不存在");
        List<Map<String, String>> videos = new ArrayList<>();
        for (Map<String, String> v : Store.rows("videos", "type", "program", "program_id", program.get("id"))) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", v.get("id"));
            item.put("program_name", v.get("title"));
            item.put("video_cover", v.get("cover"));
            item.put("time", v.get("time"));
            item.put("look_num", String.valueOf(Store.rows("look_history", "type", "program", "type_id", v.get("id")).size()));
            videos.add(item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("program", program);
        d.put("video", videos);
        return Answer.ok(d);
    }

    /**
     * A programme, teaching or game video (videos.type) with its counts and whether uid liked and collected it. Likes and
     * history use the video type; a programme video is collected as "program_video". Each kind names its fields its own way.
     */
    private static Answer videoInfo(Backend.Req r, String type) {
        Map<String, String> v = Store.row("videos", "id", r.get("id"), "type", type);
        if (v == null) return Answer.no("视频不存在");
        String collectType = type.equals("program") ? "program_video" : type;
        String url = "http://www.video-host.example/video/" + v.get("id") + ".mp4";
        String lookNum = String.valueOf(Store.rows("look_history", "type", type, "type_id", v.get("id")).size());
        Map<String, String> list = new LinkedHashMap<>();
        if (type.equals("program")) {
            Map<String, String> program = Store.row("programs", "id", v.get("program_id"));
            list.put("program_name", v.get("title"));
            list.put("video_cover", v.get("cover"));
            list.put("look_num", lookNum);
            list.put("time", v.get("time"));
            list.put("video_url", url);
            list.put("program_info", "<p>" + (program == null ? v.get("title") : program.get("content")) + "</p>");
        } else {
            list.put("title", v.get("title"));
            list.put("cover", v.get("cover"));
            list.put("time", v.get("time"));
            list.put("url", url);
            list.put("info", "<p>" + v.get("title") + "</p>");
            list.put("look_num", lookNum);
        }
        if (type.equals("teach")) {
            Map<String, String> coach = Store.user("id", v.get("uid"));
            list.put("user_nicename", coach.get("user_nicename"));
            list.put("avatar", coach.get("avatar"));
            list.put("rank", coach.get("rank").isEmpty() ? "0" : coach.get("rank"));
            list.put("rank_name", coach.get("rank_name"));
            list.put("sign", coach.get("signature"));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", list);
        d.put("comment_num", String.valueOf(Store.rows("video_comments", "video_id", v.get("id")).size()));
        d.put("like_num", String.valueOf(Store.rows("likes", "type", type, "type_id", v.get("id")).size()));
        d.put("collect_num", String.valueOf(Store.rows("collects", "type", collectType, "type_id", v.get("id")).size()));
        d.put("like", Store.row("likes", "uid", r.get("uid"), "type", type, "type_id", v.get("id")) == null ? "0" : "1");
        d.put("collect", Store.row("collects", "uid", r.get("uid"), "type", collectType, "type_id", v.get("id")) == null ? "0" : "1");
        return Answer.ok(d);
    }

    /** The like type of a comment on a video of that type. */
    private static String commentLikeType(String type) {
        return type.equals("game_video") ? "game_comment" : type + "_comment";
    }

    /** A video's comments and replies, newest first; back is the comment a reply answers ({"id": ""} for a comment). */
    private static Answer comments(Backend.Req r, String type) {
        if (Store.row("videos", "id", r.get("id"), "type", type) == null) return Answer.no("视频不存在");
        String likeType = commentLikeType(type);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> c : Store.rows("video_comments", "video_id", r.get("id"))) {
            Map<String, String> u = Store.user("id", c.get("uid"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.get("id"));
            m.put("uid", c.get("uid"));
            m.put("avatar", u.get("avatar"));
            m.put("content", c.get("content"));
            m.put("user_nicename", u.get("user_nicename"));
            m.put("level", u.get("level"));
            m.put("time", c.get("time"));
            m.put("city", c.get("city"));
            m.put("likecount", String.valueOf(Store.rows("likes", "type", likeType, "type_id", c.get("id")).size()));
            m.put("like", Store.row("likes", "uid", r.get("uid"), "type", likeType, "type_id", c.get("id")) == null ? "0" : "1");
            m.put("rank", u.get("rank").isEmpty() ? "0" : u.get("rank"));
            Map<String, String> parent = Store.row("video_comments", "id", c.get("parentid"));
            Map<String, String> back = new LinkedHashMap<>();
            back.put("id", parent == null ? "" : parent.get("id"));
            back.put("user_nicename", parent == null ? "" : ForpublicApi.userField(parent.get("uid"), "user_nicename", ""));
            back.put("level", parent == null ? "" : ForpublicApi.userField(parent.get("uid"), "level", ""));
            back.put("content", parent == null ? "" : parent.get("content"));
            m.put("back", back);
            out.add(0, m);
        }
        return Answer.ok(out);
    }

    /** Comments on a video (parentid "0") or replies to its comment parentid. */
    private static Answer comment(Backend.Req r, String type) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (r.get("content").trim().isEmpty()) return Answer.no("请输入内容");
        if (Store.row("videos", "id", r.get("id"), "type", type) == null) return Answer.no("视频不存在");
        String parent = r.get("parentid");
        if (!"0".equals(parent) && Store.row("video_comments", "id", parent, "video_id", r.get("id")) == null) return Answer.no("评论不存在");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("video_id", r.get("id"));
        row.put("uid", r.get("uid"));
        row.put("content", r.get("content").trim());
        row.put("parentid", parent);
        row.put("time", LocalDateTime.now().format(TIME));
        row.put("city", r.get("city"));
        Store.insert("video_comments", row);
        return Answer.ok("评论成功");
    }
}
