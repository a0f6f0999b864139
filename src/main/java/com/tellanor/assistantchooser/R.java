package com.tellanor.assistantchooser;

public final class R {
    public static final class string {
        public static int app_name = 2131296259;
        public static int assistant_shortcut_label = 2131296260;
        public static int assistant_shortcut_long_label = 2131296261;
        public static int choose_assistant = 2131296269;
        public static int open_settings = 2131296336;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AssistantChooser = 2131361801;

        private style() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_foreground = 2131230721;
        public static int ic_launcher_round = 2131230722;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_monochrome = 2130968582;
        public static int qs_tile = 2130968596;

        private drawable() {
        }
    }

    public static final class xml {
        public static int shortcuts = 2131492864;

        private xml() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2130837508;

        private color() {
        }
    }

    private R() {
    }
}
