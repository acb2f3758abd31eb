package androidx.cardview;

public final class R {

    public static final class attr {
        public static final int cardBackgroundColor = 2130968673;
        public static final int cardCornerRadius = 2130968674;
        public static final int cardElevation = 2130968675;
        public static final int cardMaxElevation = 2130968676;
        public static final int cardPreventCornerOverlap = 2130968677;
        public static final int cardUseCompatPadding = 2130968678;
        public static final int cardViewStyle;
        public static final int contentPadding = 2130968741;
        public static final int contentPaddingBottom = 2130968742;
        public static final int contentPaddingLeft = 2130968743;
        public static final int contentPaddingRight = 2130968744;
        public static final int contentPaddingTop = 2130968745;

        private attr() {
        }

        static {
            cardViewStyle = 2130968679;
        }
    }

    public static final class color {
        public static final int cardview_dark_background;
        public static final int cardview_light_background;
        public static final int cardview_shadow_end_color;
        public static final int cardview_shadow_start_color;

        private color() {
        }

        static {
            cardview_light_background = 2131099688;
            cardview_dark_background = 2131099687;
            cardview_shadow_start_color = 2131099690;
            cardview_shadow_end_color = 2131099689;
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow;
        public static final int cardview_default_elevation = 2131165266;
        public static final int cardview_default_radius = 2131165267;

        private dimen() {
        }

        static {
            cardview_compat_inset_shadow = 2131165265;
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131755023;
        public static final int CardView;
        public static final int CardView_Dark = 2131755208;
        public static final int CardView_Light = 2131755209;

        private style() {
        }

        static {
            CardView = 2131755207;
        }
    }

    public static final class styleable {
        public static final int[] CardView;
        public static final int CardView_android_minHeight;
        public static final int CardView_android_minWidth;
        public static final int CardView_cardBackgroundColor;
        public static final int CardView_cardCornerRadius;
        public static final int CardView_cardElevation;
        public static final int CardView_cardMaxElevation;
        public static final int CardView_cardPreventCornerOverlap;
        public static final int CardView_cardUseCompatPadding;
        public static final int CardView_contentPadding;
        public static final int CardView_contentPaddingBottom;
        public static final int CardView_contentPaddingLeft;
        public static final int CardView_contentPaddingRight;
        public static final int CardView_contentPaddingTop;

        private styleable() {
        }

        static {
            CardView_android_minHeight = 1;
            CardView_android_minWidth = 0;
            CardView_cardBackgroundColor = 2;
            CardView_cardCornerRadius = 3;
            CardView_cardElevation = 4;
            CardView_cardMaxElevation = 5;
            CardView_cardPreventCornerOverlap = 6;
            CardView_cardUseCompatPadding = 7;
            CardView_contentPadding = 8;
            CardView_contentPaddingBottom = 9;
            CardView_contentPaddingLeft = 10;
            CardView_contentPaddingRight = 11;
            CardView_contentPaddingTop = 12;
            CardView = new int[]{16843071, 16843072, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745};
        }
    }

    private R() {
    }
}
