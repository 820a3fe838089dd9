package com.ellelin.mobile.api.advertising.playable;

public final class R {
    private R() {
        // do nothing
    }

    public static final class layout {
        /**
         * R.layout.layout
         */
        public static int layout = 0x7f0d0072;

        private layout() {
            // do nothing
        }
    }

    public static final class id {
        public static int progress_bar = 0x7f0a0348;
        public static int root_layout = 0x7f0a0358;
        public static int web_view = 0x7f0a043e;

        private id() {
            // do nothing
        }
    }
}
