package com.eltavia.heatcontrol;

public final class R {
    private R() {
    }

    public static final class color {
        public static int eltavia_blue = 2131099706;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_3rdpartycust_reactnativesettingslist_img_iconarrowsettings = 2131230799;
        public static int ic_eltavia_appicon_heating = 2131230831;
        public static int rn_edit_text_material = 2131230845;

        private drawable() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131361797;
        public static int react_native_inspector_proxy_port = 2131361798;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623968;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689479;

        private style() {
        }
    }
}
