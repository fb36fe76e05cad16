package com.quadalio.planner;

public final class R {
    public static final class color {
        public static final int fresh_scroll_launcher_background = 0x7f010000;
    }

    public static final class drawable {
        public static final int daily_chips = 0x7f020000;
        public static final int daily_harbor = 0x7f020001;
        public static final int daily_ice = 0x7f020002;
        public static final int daily_source = 0x7f020003;
        public static final int fresh_scroll_launcher_foreground = 0x7f020004;
        public static final int fresh_wordmark = 0x7f020005;
        public static final int ic_focus_reminder = 0x7f020006;
        public static final int ic_fresh_scroll = 0x7f020007;
        public static final int scroll_art = 0x7f020008;
        public static final int scroll_book = 0x7f020009;
        public static final int scroll_break_hero = 0x7f02000a;
        public static final int scroll_chess = 0x7f02000b;
        public static final int scroll_connections = 0x7f02000c;
        public static final int scroll_contexto = 0x7f02000d;
        public static final int scroll_cooking = 0x7f02000e;
        public static final int scroll_cryptic = 0x7f02000f;
        public static final int scroll_finish_hero = 0x7f020010;
        public static final int scroll_focus = 0x7f020011;
        public static final int scroll_globle = 0x7f020012;
        public static final int scroll_krillion = 0x7f020013;
        public static final int scroll_math = 0x7f020014;
        public static final int scroll_memory = 0x7f020015;
        public static final int scroll_money = 0x7f020016;
        public static final int scroll_music = 0x7f020017;
        public static final int scroll_nerdle = 0x7f020018;
        public static final int scroll_news = 0x7f020019;
        public static final int scroll_physics = 0x7f02001a;
        public static final int scroll_pips = 0x7f02001b;
        public static final int scroll_practice = 0x7f02001c;
        public static final int scroll_programming = 0x7f02001d;
        public static final int scroll_project = 0x7f02001e;
        public static final int scroll_spreadsheets = 0x7f02001f;
        public static final int scroll_study = 0x7f020020;
        public static final int scroll_travle = 0x7f020021;
        public static final int scroll_wordle = 0x7f020022;
    }

    public static final class mipmap {
        public static final int fresh_scroll_launcher = 0x7f030000;
    }

    public static final class raw {
        public static final int mindflow_complete = 0x7f040000;
        public static final int mindflow_correct = 0x7f040001;
    }

    public static final class string {
        public static final int app_name = 0x7f050000;
    }

    public static final class style {
        public static final int AppTheme = 0x7f060000;
    }

    public static final class integer {
        public static final int fgs_special_use = 0x7f070000;
    }
}
