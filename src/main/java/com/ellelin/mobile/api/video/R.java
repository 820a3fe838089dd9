package com.ellelin.mobile.api.video;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int metaButtonBarButtonStyle = 2130969461;
        public static int metaButtonBarStyle = 2130969462;

        private attr() {
        }
    }

    public static final class color {
        public static int black_overlay = 2131099709;

        private color() {
        }

    }

    public static final class dimen {
        public static int fab_margin = 2131165404;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_close_player = 2131231116;
        public static int ic_muted = 2131231125;
        public static int ic_unmuted = 2131231127;

        private drawable() {

        }
    }

    public static final class id {

        public static int close_button = 2131361970;
        public static int toggle_sound_button = 2131362768;
        public static int video_player = 2131362868;

        private id() {
        }

    }

    public static final class layout {

        public static int activity_fullscreen_player = 2131558428;

        private layout() {
        }
    }

    public static final class styleable {
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int[] ButtonBarContainerTheme = {2130969461, 2130969462};

        private styleable() {

        }
    }
}
