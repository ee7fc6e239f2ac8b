package com.dranonor.look;

public final class R {
    public static final class drawable {
        public static final int ic_globe=0x7f02000d, ic_film=0x7f020009, ic_rot=0x7f020016,
            ic_gear=0x7f02000c, ic_bell=0x7f020002, ic_moon=0x7f020010, ic_lock=0x7f02000f,
            ic_note=0x7f020011, ic_folder=0x7f02000a, ic_dots=0x7f020006, ic_search=0x7f020017,
            ic_share=0x7f020018, ic_trash=0x7f020019, ic_alarm=0x7f020000, ic_back=0x7f020001,
            ic_pause=0x7f020012, ic_play=0x7f020014, ic_close=0x7f020005, ic_fp=0x7f02000b,
            ic_down=0x7f020007, ic_plus=0x7f020015, ic_eye=0x7f020008, ic_up=0x7f02001a,
            ic_pin=0x7f020013, ic_cal=0x7f020003, ic_vol=0x7f02001b, ic_home=0x7f02000e,
            ic_chev=0x7f020004;
    }
    public static final class mipmap { public static final int ic_launcher=0x7f030000, ic_launcher_foreground=0x7f030001; }
    public static final class color { public static final int bg=0x7f010000, icbg=0x7f010001; }
    public static final class string { public static final int app_name=0x7f040000; }
    public static final class style { public static final int LookTheme=0x7f050000; }
}
