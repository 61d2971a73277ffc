package ru.belvidor;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher_background = 0x7f020000;
        public static final int ic_launcher_foreground = 0x7f020001;
        public static final int ic_nav_home = 0x7f020003;
        public static final int ic_nav_weight = 0x7f020005;
        public static final int ic_nav_measurements = 0x7f020004;
        public static final int ic_nav_workout = 0x7f020006;
        public static final int ic_nav_food = 0x7f020002;
        public static final int ic_steps = 0x7f020007;

        private drawable() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int ic_launcher_round = 0x7f030002;
        public static final int ic_launcher_foreground = 0x7f030001;

        private mipmap() {}
    }

    public static final class color {
        public static final int app_bg = 0x7f010000;
        public static final int app_primary = 0x7f010001;
        public static final int app_primary_dark = 0x7f010002;
        public static final int app_text = 0x7f010003;
        public static final int app_text_secondary = 0x7f010004;
        public static final int white = 0x7f010005;

        private color() {}
    }

    public static final class string {
        public static final int app_name = 0x7f040000;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 0x7f050000;
        public static final int AppTheme_Dark = 0x7f050001;

        private style() {}
    }
}
