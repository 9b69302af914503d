package com.galvano.god;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int unity_static_splash = 2131165747;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 2131558400;
        public static int app_icon_round = 2131558401;
        public static int ic_launcher_background = 2131558402;
        public static int ic_launcher_foreground = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689525;

        private string() {
        }
    }
}
