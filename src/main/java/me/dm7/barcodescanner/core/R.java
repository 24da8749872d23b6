package me.dm7.barcodescanner.core;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int viewfinder_border = 2131099856;
        public static final int viewfinder_laser = 2131099857;
        public static final int viewfinder_mask = 2131099858;

        private color() {
        }
    }

    public static final class id {
        public static final int camera_preview = 2131361908;
        public static final int view_finder_view = 2131362346;

        private id() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131427344;
        public static final int viewfinder_border_width = 2131427345;

        private integer() {
        }
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2131558502;

        private layout() {
        }
    }
}
