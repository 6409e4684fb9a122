package me.dm7.barcodescanner.zbar;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 2131165188;
        public static final int viewfinder_laser = 2131165187;
        public static final int viewfinder_mask = 2131165186;
    }

    public static final class id {
        public static final int camera_preview = 2131428423;
        public static final int view_finder_view = 2131428424;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131296257;
        public static final int viewfinder_border_width = 2131296256;
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2130903479;
    }
}
