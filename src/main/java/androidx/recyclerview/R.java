package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        public static int fastScrollEnabled = 0x7f0401e9;
        public static int fastScrollHorizontalThumbDrawable = 0x7f0401ea;
        public static int fastScrollHorizontalTrackDrawable = 0x7f0401eb;
        public static int fastScrollVerticalThumbDrawable = 0x7f0401ec;
        public static int fastScrollVerticalTrackDrawable = 0x7f0401ed;
        public static int layoutManager = 0x7f04028f;
        public static int recyclerViewStyle = 0x7f0403c9;
        public static int reverseLayout = 0x7f0403d5;
        public static int spanCount = 0x7f040423;
        public static int stackFromEnd = 0x7f040432;

        private attr() {}
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 0x7f0700b7;
        public static int fastscroll_margin = 0x7f0700b8;
        public static int fastscroll_minimum_range = 0x7f0700b9;
        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700c1;
        public static int item_touch_helper_swipe_escape_max_velocity = 0x7f0700c2;
        public static int item_touch_helper_swipe_escape_velocity = 0x7f0700c3;

        private dimen() {}
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 0x7f0a0151;

        private id() {}
    }

    public static final class styleable {
        public static int[] RecyclerView = {
                android.R.attr.orientation, android.R.attr.clipToPadding, android.R.attr.descendantFocusability,
                0x7f0401e9, 0x7f0401ea, 0x7f0401eb, 0x7f0401ec, 0x7f0401ed,
                0x7f04028f, 0x7f0403d5, 0x7f040423, 0x7f040432
        };
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;

        private styleable() {}
    }
}
