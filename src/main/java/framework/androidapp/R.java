package framework.androidapp;

public final class R {
    public static final class anim {
        public static final int shake = 0x7f040005;
        public static final int shake_interpolator = 0x7f040006;
    }
    public static final class array {
        public static final int days_of_week_angular = 0x7f0e0001;
        public static final int months = 0x7f0e0000;
        public static final int months_capital = 0x7f0e0002;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f0200b9;
    }
    public static final class id {
        public static final int btnEnableFileLogging = 0x7f070049;
        public static final int btnEnableJLogger = 0x7f070047;
        public static final int btnInfos = 0x7f070043;
        public static final int btnKillMenu = 0x7f07004a;
        public static final int btnLogs = 0x7f070045;
        public static final int container = 0x7f070039;
        public static final int separatorOne = 0x7f07003c;
        public static final int separatorTwo = 0x7f070041;
        public static final int text_view_actions = 0x7f070040;
        public static final int text_view_android_version = 0x7f07003e;
        public static final int text_view_enable_file_logging = 0x7f070048;
        public static final int text_view_enable_jlogger = 0x7f070046;
        public static final int text_view_imei = 0x7f07003f;
        public static final int text_view_infos = 0x7f07003b;
        public static final int text_view_phone_model = 0x7f07003d;
        public static final int text_view_send_data = 0x7f070042;
        public static final int text_view_send_logs = 0x7f070044;
        public static final int text_view_title = 0x7f07003a;
    }
    public static final class layout {
        public static final int activity_diagnostic = 0x7f030016;
    }
    public static final class plurals {
        public static final int time_utils_days = 0x7f0f0001;
        public static final int time_utils_hours = 0x7f0f0002;
        public static final int time_utils_minutes = 0x7f0f0003;
        public static final int time_utils_months = 0x7f0f0000;
        public static final int time_utils_seconds = 0x7f0f0004;
    }
    public static final class string {
        public static final int app_name = 0x7f0c000e;
        public static final int date = 0x7f0c000f;
        public static final int date_complete = 0x7f0c0010;
        public static final int date_complete_without_year = 0x7f0c0011;
        public static final int hello = 0x7f0c000d;
        public static final int time_utils_since = 0x7f0c0012;
        public static final int time_utils_until = 0x7f0c0013;
    }
}
