package com.obrilor.player;

public final class R {
    public static final class style {
        public static final int AppTheme=0x7f0c0001;

    }
    public static final class string {
        public static final int app_name=0x7f0b002e;

        public static final int hello_world=0x7f0b0094;

        public static final int menu_settings=0x7f0b00de;

        public static final int title_activity_main=0x7f0b0187;

    }
}
