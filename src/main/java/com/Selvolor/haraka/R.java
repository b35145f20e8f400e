package com.Selvolor.haraka;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int colorAccent = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
        public static int ic_launcher_background = 2131034224;
        public static int white = 2131034872;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165347;
        public static int ic_launcher_foreground = 2131165348;
        public static int logo = 2131165357;
        public static int my_drawable = 2131165416;

        private drawable() {}
    }

    public static final class id {
        public static int adView = 2131230790;
        public static int webView = 2131231218;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int app_contrat = 2131689500;
        public static int app_name = 2131689501;

        private string() {}
    }

    public static final class style {
        public static int mytheme = 2131756110;
        public static int mytheme_Launcher = 2131756111;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {}
    }
}
