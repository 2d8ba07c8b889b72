package sq.com.aizhuang.bean;

/**
 * 节目（ScreensActivity：data.program 与 data.video[]）
 */
public class Screen {

    /**
     * Static nested, so it can be created without a Screen instance. All five fields are read-only
     * strings, including look_num, which needs parsing before any numeric use.
     */
    public static class VideoBean {

        private String id;
        private String program_name;
        private String video_cover;
        private String time;
        private String look_num;

        public String getId() {
            return id;
        }

        public String getProgram_name() {
            return program_name;
        }

        public String getVideo_cover() {
            return video_cover;
        }

        public String getTime() {
            return time;
        }

        public String getLook_num() {
            return look_num;
        }
    }
}
