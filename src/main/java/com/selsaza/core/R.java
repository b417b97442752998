package com.selsaza.core;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int lib_alpha_in = 2130771998;
        public static final int lib_alpha_out = 2130771999;
        public static final int lib_scale_center_in = 2130772000;
        public static final int lib_scale_center_out = 2130772001;
        public static final int lib_translate_bottom_in = 2130772002;
        public static final int lib_translate_bottom_out = 2130772003;
        public static final int lib_translate_top_in = 2130772004;
        public static final int lib_translate_top_out = 2130772005;

        private anim() {
        }
    }

    public static final class attr {
        public static final int lib_aspectRatio = 2130903470;
        public static final int lib_autoScroll = 2130903471;
        public static final int lib_background2 = 2130903472;
        public static final int lib_borderOverlay = 2130903473;
        public static final int lib_bottomLeftRadius = 2130903474;
        public static final int lib_bottomRightRadius = 2130903475;
        public static final int lib_center = 2130903476;
        public static final int lib_disableFitsSystemWindows = 2130903477;
        public static final int lib_divider = 2130903478;
        public static final int lib_dividerHeight = 2130903479;
        public static final int lib_dragAutoKeepSide = 2130903480;
        public static final int lib_dragViewId = 2130903481;
        public static final int lib_drawableBottom = 2130903482;
        public static final int lib_drawableLeft = 2130903483;
        public static final int lib_drawableRight = 2130903484;
        public static final int lib_drawableTop = 2130903485;
        public static final int lib_expDuration = 2130903486;
        public static final int lib_expExpandScrollTogether = 2130903487;
        public static final int lib_expWithParentScroll = 2130903488;
        public static final int lib_gradientCenterColor = 2130903489;
        public static final int lib_gradientCenterColor2 = 2130903490;
        public static final int lib_gradientEndColor = 2130903491;
        public static final int lib_gradientEndColor2 = 2130903492;
        public static final int lib_gradientStartColor = 2130903493;
        public static final int lib_gradientStartColor2 = 2130903494;
        public static final int lib_hasLeftRightEdge = 2130903495;
        public static final int lib_hasTopBottomEdge = 2130903496;
        public static final int lib_interval = 2130903497;
        public static final int lib_ios = 2130903498;
        public static final int lib_isAutoFontSize = 2130903499;
        public static final int lib_isExpand = 2130903500;
        public static final int lib_leftSwipe = 2130903501;
        public static final int lib_maxDecimalLength = 2130903502;
        public static final int lib_maxHeight = 2130903503;
        public static final int lib_maxIntLength = 2130903504;
        public static final int lib_minVersion = 2130903505;
        public static final int lib_movementMethod = 2130903506;
        public static final int lib_orientation = 2130903507;
        public static final int lib_parentIsRefresh = 2130903508;
        public static final int lib_radius = 2130903509;
        public static final int lib_scrollable = 2130903510;
        public static final int lib_snap = 2130903511;
        public static final int lib_solidColor = 2130903512;
        public static final int lib_solidColor2 = 2130903513;
        public static final int lib_src2 = 2130903514;
        public static final int lib_status = 2130903515;
        public static final int lib_strokeColor = 2130903516;
        public static final int lib_strokeColor2 = 2130903517;
        public static final int lib_strokeDashGap = 2130903518;
        public static final int lib_strokeDashWidth = 2130903519;
        public static final int lib_strokeWidth = 2130903520;
        public static final int lib_swipeEnable = 2130903521;
        public static final int lib_textColor2 = 2130903522;
        public static final int lib_topLeftRadius = 2130903523;
        public static final int lib_topRightRadius = 2130903524;

        private attr() {
        }
    }

    public static final class color {
        public static final int lib_bg_blue = 2131034220;
        public static final int lib_bg_gray = 2131034221;
        public static final int lib_bg_green = 2131034222;
        public static final int lib_bg_red = 2131034223;
        public static final int lib_black = 2131034224;
        public static final int lib_blue = 2131034225;
        public static final int lib_brown = 2131034226;
        public static final int lib_btn_blue = 2131034227;
        public static final int lib_cyan = 2131034228;
        public static final int lib_deep_sky_blue = 2131034229;
        public static final int lib_driver = 2131034230;
        public static final int lib_font_black = 2131034231;
        public static final int lib_font_black_light = 2131034232;
        public static final int lib_font_blue = 2131034233;
        public static final int lib_font_default = 2131034234;
        public static final int lib_font_gray = 2131034235;
        public static final int lib_font_gray_dark = 2131034236;
        public static final int lib_font_green = 2131034237;
        public static final int lib_font_red = 2131034238;
        public static final int lib_gold = 2131034239;
        public static final int lib_gray = 2131034240;
        public static final int lib_green = 2131034241;
        public static final int lib_medium_purple = 2131034242;
        public static final int lib_navy = 2131034243;
        public static final int lib_olive = 2131034244;
        public static final int lib_orange = 2131034245;
        public static final int lib_pink = 2131034246;
        public static final int lib_purple = 2131034247;
        public static final int lib_red = 2131034248;
        public static final int lib_salmon = 2131034249;
        public static final int lib_spring_green = 2131034250;
        public static final int lib_tan = 2131034251;
        public static final int lib_tomato = 2131034252;
        public static final int lib_translucent = 2131034253;
        public static final int lib_transparent = 2131034254;
        public static final int lib_turquoise = 2131034255;
        public static final int lib_violet = 2131034256;
        public static final int lib_white = 2131034257;
        public static final int lib_yellow = 2131034258;

        private color() {
        }
    }

    public static final class drawable {
        public static final int lib_corners_white_5 = 2131165450;
        public static final int lib_divider_horizontal = 2131165451;
        public static final int lib_divider_vertical = 2131165452;
        public static final int lib_press_white_bg = 2131165453;
        public static final int lib_refresh_arrow = 2131165454;
        public static final int lib_refresh_loading = 2131165455;
        public static final int lib_refresh_progress = 2131165456;
        public static final int lib_shadow_gray = 2131165457;

        private drawable() {
        }
    }

    public static final class id {
        public static final int arrowKey = 2131230796;
        public static final int bl_tr = 2131230806;
        public static final int bottom_top = 2131230812;
        public static final int br_tl = 2131230813;
        public static final int checked = 2131230827;
        public static final int enabled = 2131230885;
        public static final int footer_fl_root = 2131230915;
        public static final int footer_ll_content = 2131230916;
        public static final int footer_pb = 2131230917;
        public static final int footer_tv_title = 2131230918;
        public static final int header_iv_arrow = 2131230928;
        public static final int header_ll_content = 2131230929;
        public static final int header_ll_root = 2131230930;
        public static final int header_pb_arrow = 2131230931;
        public static final int header_rl_content = 2131230932;
        public static final int header_rl_left = 2131230933;
        public static final int header_tv_title = 2131230934;
        public static final int layout_error = 2131231047;
        public static final int layout_loading = 2131231054;
        public static final int left_right = 2131231069;
        public static final int lib_content = 2131231070;
        public static final int link = 2131231073;
        public static final int pressed = 2131231225;
        public static final int right_left = 2131231262;
        public static final int scrolling = 2131231286;
        public static final int selected = 2131231298;
        public static final int tl_br = 2131231373;
        public static final int top_bottom = 2131231377;
        public static final int tr_bl = 2131231381;
        public static final int tv_errorMessage = 2131231458;
        public static final int tv_retry = 2131231552;

        private id() {
        }
    }

    public static final class layout {
        public static final int lib_dialog_alert = 2131427528;
        public static final int lib_dialog_input = 2131427529;
        public static final int lib_grid_item = 2131427530;
        public static final int lib_item_image = 2131427531;
        public static final int lib_layout_linearlayout = 2131427532;
        public static final int lib_list_item_1 = 2131427533;
        public static final int lib_page_image = 2131427534;
        public static final int lib_refresh_footer = 2131427535;
        public static final int lib_refresh_header = 2131427536;
        public static final int lib_refresh_layout = 2131427537;

        private layout() {
        }
    }

    public static final class string {
        public static final int _flowLayoutManager = 2131689472;
        public static final int _gridLayoutManager = 2131689473;
        public static final int _linearLayoutManager = 2131689474;
        public static final int _point = 2131689475;
        public static final int _rmb = 2131689476;
        public static final int _space = 2131689477;
        public static final int _staggeredGridLayoutManager = 2131689478;
        public static final int _tilde = 2131689479;

        private string() {
        }
    }

    public static final class style {
        public static final int lib_activity_splash = 2131755698;
        public static final int lib_dialog_NoTitle = 2131755699;
        public static final int lib_dialog_alpha_anim = 2131755700;
        public static final int lib_dialog_bottom_anim = 2131755701;
        public static final int lib_dialog_fullscreen = 2131755702;
        public static final int lib_dialog_scale_anim = 2131755703;
        public static final int lib_dialog_top_anim = 2131755704;
        public static final int lib_startActivity_slide_animation = 2131755705;
        public static final int lib_theme_helper = 2131755706;

        private style() {
        }
    }

    public static final class styleable {
        public static final int _CircleImageView_lib_borderOverlay = 0;
        public static final int _CircleImageView_lib_solidColor = 1;
        public static final int _CircleImageView_lib_strokeColor = 2;
        public static final int _CircleImageView_lib_strokeWidth = 3;
        public static final int[] _CircleImageView = new int[]{
                attr.lib_borderOverlay,
                attr.lib_solidColor,
                attr.lib_strokeColor,
                attr.lib_strokeWidth};
        public static final int _CirclePageIndicatorView_lib_center = 0;
        public static final int _CirclePageIndicatorView_lib_radius = 1;
        public static final int _CirclePageIndicatorView_lib_snap = 2;
        public static final int _CirclePageIndicatorView_lib_solidColor = 3;
        public static final int _CirclePageIndicatorView_lib_solidColor2 = 4;
        public static final int _CirclePageIndicatorView_lib_strokeColor = 5;
        public static final int _CirclePageIndicatorView_lib_strokeWidth = 6;
        public static final int[] _CirclePageIndicatorView = new int[]{
                attr.lib_center,
                attr.lib_radius,
                attr.lib_snap,
                attr.lib_solidColor,
                attr.lib_solidColor2,
                attr.lib_strokeColor,
                attr.lib_strokeWidth};
        public static final int _EditText_lib_maxDecimalLength = 0;
        public static final int _EditText_lib_maxIntLength = 1;
        public static final int _EditText_lib_radius = 2;
        public static final int _EditText_lib_solidColor = 3;
        public static final int _EditText_lib_solidColor2 = 4;
        public static final int _EditText_lib_strokeColor = 5;
        public static final int _EditText_lib_strokeColor2 = 6;
        public static final int _EditText_lib_strokeDashGap = 7;
        public static final int _EditText_lib_strokeDashWidth = 8;
        public static final int _EditText_lib_strokeWidth = 9;
        public static final int[] _EditText = new int[]{
                attr.lib_maxDecimalLength,
                attr.lib_maxIntLength,
                attr.lib_radius,
                attr.lib_solidColor,
                attr.lib_solidColor2,
                attr.lib_strokeColor,
                attr.lib_strokeColor2,
                attr.lib_strokeDashGap,
                attr.lib_strokeDashWidth,
                attr.lib_strokeWidth};
        public static final int _ExpandableLayout_lib_expDuration = 0;
        public static final int _ExpandableLayout_lib_expExpandScrollTogether = 1;
        public static final int _ExpandableLayout_lib_expWithParentScroll = 2;
        public static final int[] _ExpandableLayout = new int[]{
                attr.lib_expDuration,
                attr.lib_expExpandScrollTogether,
                attr.lib_expWithParentScroll};
        public static final int _FrameLayout_lib_aspectRatio = 0;
        public static final int _FrameLayout_lib_background2 = 1;
        public static final int _FrameLayout_lib_bottomLeftRadius = 2;
        public static final int _FrameLayout_lib_bottomRightRadius = 3;
        public static final int _FrameLayout_lib_dragAutoKeepSide = 4;
        public static final int _FrameLayout_lib_dragViewId = 5;
        public static final int _FrameLayout_lib_gradientCenterColor = 6;
        public static final int _FrameLayout_lib_gradientCenterColor2 = 7;
        public static final int _FrameLayout_lib_gradientEndColor = 8;
        public static final int _FrameLayout_lib_gradientEndColor2 = 9;
        public static final int _FrameLayout_lib_gradientStartColor = 10;
        public static final int _FrameLayout_lib_gradientStartColor2 = 11;
        public static final int _FrameLayout_lib_orientation = 12;
        public static final int _FrameLayout_lib_radius = 13;
        public static final int _FrameLayout_lib_solidColor = 14;
        public static final int _FrameLayout_lib_solidColor2 = 15;
        public static final int _FrameLayout_lib_status = 16;
        public static final int _FrameLayout_lib_strokeColor = 17;
        public static final int _FrameLayout_lib_strokeColor2 = 18;
        public static final int _FrameLayout_lib_strokeDashGap = 19;
        public static final int _FrameLayout_lib_strokeDashWidth = 20;
        public static final int _FrameLayout_lib_strokeWidth = 21;
        public static final int _FrameLayout_lib_topLeftRadius = 22;
        public static final int _FrameLayout_lib_topRightRadius = 23;
        public static final int[] _FrameLayout = new int[]{
                attr.lib_aspectRatio,
                attr.lib_background2,
                attr.lib_bottomLeftRadius,
                attr.lib_bottomRightRadius,
                attr.lib_dragAutoKeepSide,
                attr.lib_dragViewId,
                attr.lib_gradientCenterColor,
                attr.lib_gradientCenterColor2,
                attr.lib_gradientEndColor,
                attr.lib_gradientEndColor2,
                attr.lib_gradientStartColor,
                attr.lib_gradientStartColor2,
                attr.lib_orientation,
                attr.lib_radius,
                attr.lib_solidColor,
                attr.lib_solidColor2,
                attr.lib_status,
                attr.lib_strokeColor,
                attr.lib_strokeColor2,
                attr.lib_strokeDashGap,
                attr.lib_strokeDashWidth,
                attr.lib_strokeWidth,
                attr.lib_topLeftRadius,
                attr.lib_topRightRadius};
        public static final int _GridView_lib_isExpand = 0;
        public static final int _GridView_lib_maxHeight = 1;
        public static final int[] _GridView = new int[]{
                attr.lib_isExpand,
                attr.lib_maxHeight};
        public static final int _ImageView_lib_aspectRatio = 0;
        public static final int _ImageView_lib_src2 = 1;
        public static final int _ImageView_lib_status = 2;
        public static final int[] _ImageView = new int[]{
                attr.lib_aspectRatio,
                attr.lib_src2,
                attr.lib_status};
        public static final int _LinearLayout_lib_aspectRatio = 0;
        public static final int _LinearLayout_lib_background2 = 1;
        public static final int _LinearLayout_lib_bottomLeftRadius = 2;
        public static final int _LinearLayout_lib_bottomRightRadius = 3;
        public static final int _LinearLayout_lib_disableFitsSystemWindows = 4;
        public static final int _LinearLayout_lib_divider = 5;
        public static final int _LinearLayout_lib_dividerHeight = 6;
        public static final int _LinearLayout_lib_gradientCenterColor = 7;
        public static final int _LinearLayout_lib_gradientCenterColor2 = 8;
        public static final int _LinearLayout_lib_gradientEndColor = 9;
        public static final int _LinearLayout_lib_gradientEndColor2 = 10;
        public static final int _LinearLayout_lib_gradientStartColor = 11;
        public static final int _LinearLayout_lib_gradientStartColor2 = 12;
        public static final int _LinearLayout_lib_maxHeight = 13;
        public static final int _LinearLayout_lib_orientation = 14;
        public static final int _LinearLayout_lib_radius = 15;
        public static final int _LinearLayout_lib_solidColor = 16;
        public static final int _LinearLayout_lib_solidColor2 = 17;
        public static final int _LinearLayout_lib_status = 18;
        public static final int _LinearLayout_lib_strokeColor = 19;
        public static final int _LinearLayout_lib_strokeColor2 = 20;
        public static final int _LinearLayout_lib_strokeDashGap = 21;
        public static final int _LinearLayout_lib_strokeDashWidth = 22;
        public static final int _LinearLayout_lib_strokeWidth = 23;
        public static final int _LinearLayout_lib_topLeftRadius = 24;
        public static final int _LinearLayout_lib_topRightRadius = 25;
        public static final int[] _LinearLayout = new int[]{
                attr.lib_aspectRatio,
                attr.lib_background2,
                attr.lib_bottomLeftRadius,
                attr.lib_bottomRightRadius,
                attr.lib_disableFitsSystemWindows,
                attr.lib_divider,
                attr.lib_dividerHeight,
                attr.lib_gradientCenterColor,
                attr.lib_gradientCenterColor2,
                attr.lib_gradientEndColor,
                attr.lib_gradientEndColor2,
                attr.lib_gradientStartColor,
                attr.lib_gradientStartColor2,
                attr.lib_maxHeight,
                attr.lib_orientation,
                attr.lib_radius,
                attr.lib_solidColor,
                attr.lib_solidColor2,
                attr.lib_status,
                attr.lib_strokeColor,
                attr.lib_strokeColor2,
                attr.lib_strokeDashGap,
                attr.lib_strokeDashWidth,
                attr.lib_strokeWidth,
                attr.lib_topLeftRadius,
                attr.lib_topRightRadius};
        public static final int _ListView_lib_isExpand = 0;
        public static final int _ListView_lib_maxHeight = 1;
        public static final int[] _ListView = new int[]{
                attr.lib_isExpand,
                attr.lib_maxHeight};
        public static final int _RadioButton_lib_drawableBottom = 0;
        public static final int _RadioButton_lib_drawableLeft = 1;
        public static final int _RadioButton_lib_drawableRight = 2;
        public static final int _RadioButton_lib_drawableTop = 3;
        public static final int _RadioButton_lib_textColor2 = 4;
        public static final int[] _RadioButton = new int[]{
                attr.lib_drawableBottom,
                attr.lib_drawableLeft,
                attr.lib_drawableRight,
                attr.lib_drawableTop,
                attr.lib_textColor2};
        public static final int _RecyclerView_lib_divider = 0;
        public static final int _RecyclerView_lib_dividerHeight = 1;
        public static final int _RecyclerView_lib_hasLeftRightEdge = 2;
        public static final int _RecyclerView_lib_hasTopBottomEdge = 3;
        public static final int _RecyclerView_lib_maxHeight = 4;
        public static final int[] _RecyclerView = new int[]{
                attr.lib_divider,
                attr.lib_dividerHeight,
                attr.lib_hasLeftRightEdge,
                attr.lib_hasTopBottomEdge,
                attr.lib_maxHeight};
        public static final int _RelativeLayout_lib_aspectRatio = 0;
        public static final int _RelativeLayout_lib_background2 = 1;
        public static final int _RelativeLayout_lib_bottomLeftRadius = 2;
        public static final int _RelativeLayout_lib_bottomRightRadius = 3;
        public static final int _RelativeLayout_lib_gradientCenterColor = 4;
        public static final int _RelativeLayout_lib_gradientCenterColor2 = 5;
        public static final int _RelativeLayout_lib_gradientEndColor = 6;
        public static final int _RelativeLayout_lib_gradientEndColor2 = 7;
        public static final int _RelativeLayout_lib_gradientStartColor = 8;
        public static final int _RelativeLayout_lib_gradientStartColor2 = 9;
        public static final int _RelativeLayout_lib_orientation = 10;
        public static final int _RelativeLayout_lib_radius = 11;
        public static final int _RelativeLayout_lib_solidColor = 12;
        public static final int _RelativeLayout_lib_solidColor2 = 13;
        public static final int _RelativeLayout_lib_status = 14;
        public static final int _RelativeLayout_lib_strokeColor = 15;
        public static final int _RelativeLayout_lib_strokeColor2 = 16;
        public static final int _RelativeLayout_lib_strokeDashGap = 17;
        public static final int _RelativeLayout_lib_strokeDashWidth = 18;
        public static final int _RelativeLayout_lib_strokeWidth = 19;
        public static final int _RelativeLayout_lib_topLeftRadius = 20;
        public static final int _RelativeLayout_lib_topRightRadius = 21;
        public static final int[] _RelativeLayout = new int[]{
                attr.lib_aspectRatio,
                attr.lib_background2,
                attr.lib_bottomLeftRadius,
                attr.lib_bottomRightRadius,
                attr.lib_gradientCenterColor,
                attr.lib_gradientCenterColor2,
                attr.lib_gradientEndColor,
                attr.lib_gradientEndColor2,
                attr.lib_gradientStartColor,
                attr.lib_gradientStartColor2,
                attr.lib_orientation,
                attr.lib_radius,
                attr.lib_solidColor,
                attr.lib_solidColor2,
                attr.lib_status,
                attr.lib_strokeColor,
                attr.lib_strokeColor2,
                attr.lib_strokeDashGap,
                attr.lib_strokeDashWidth,
                attr.lib_strokeWidth,
                attr.lib_topLeftRadius,
                attr.lib_topRightRadius};
        public static final int _ScrollView_lib_maxHeight = 0;
        public static final int[] _ScrollView = new int[]{
                attr.lib_maxHeight};
        public static final int _StatusBarSpace_lib_minVersion = 0;
        public static final int[] _StatusBarSpace = new int[]{
                attr.lib_minVersion};
        public static final int _SwipeMenuLayout_lib_ios = 0;
        public static final int _SwipeMenuLayout_lib_leftSwipe = 1;
        public static final int _SwipeMenuLayout_lib_swipeEnable = 2;
        public static final int[] _SwipeMenuLayout = new int[]{
                attr.lib_ios,
                attr.lib_leftSwipe,
                attr.lib_swipeEnable};
        public static final int _TextView_lib_background2 = 0;
        public static final int _TextView_lib_bottomLeftRadius = 1;
        public static final int _TextView_lib_bottomRightRadius = 2;
        public static final int _TextView_lib_drawableBottom = 3;
        public static final int _TextView_lib_drawableLeft = 4;
        public static final int _TextView_lib_drawableRight = 5;
        public static final int _TextView_lib_drawableTop = 6;
        public static final int _TextView_lib_gradientCenterColor = 7;
        public static final int _TextView_lib_gradientCenterColor2 = 8;
        public static final int _TextView_lib_gradientEndColor = 9;
        public static final int _TextView_lib_gradientEndColor2 = 10;
        public static final int _TextView_lib_gradientStartColor = 11;
        public static final int _TextView_lib_gradientStartColor2 = 12;
        public static final int _TextView_lib_isAutoFontSize = 13;
        public static final int _TextView_lib_movementMethod = 14;
        public static final int _TextView_lib_orientation = 15;
        public static final int _TextView_lib_radius = 16;
        public static final int _TextView_lib_solidColor = 17;
        public static final int _TextView_lib_solidColor2 = 18;
        public static final int _TextView_lib_status = 19;
        public static final int _TextView_lib_strokeColor = 20;
        public static final int _TextView_lib_strokeColor2 = 21;
        public static final int _TextView_lib_strokeDashGap = 22;
        public static final int _TextView_lib_strokeDashWidth = 23;
        public static final int _TextView_lib_strokeWidth = 24;
        public static final int _TextView_lib_textColor2 = 25;
        public static final int _TextView_lib_topLeftRadius = 26;
        public static final int _TextView_lib_topRightRadius = 27;
        public static final int[] _TextView = new int[]{
                attr.lib_background2,
                attr.lib_bottomLeftRadius,
                attr.lib_bottomRightRadius,
                attr.lib_drawableBottom,
                attr.lib_drawableLeft,
                attr.lib_drawableRight,
                attr.lib_drawableTop,
                attr.lib_gradientCenterColor,
                attr.lib_gradientCenterColor2,
                attr.lib_gradientEndColor,
                attr.lib_gradientEndColor2,
                attr.lib_gradientStartColor,
                attr.lib_gradientStartColor2,
                attr.lib_isAutoFontSize,
                attr.lib_movementMethod,
                attr.lib_orientation,
                attr.lib_radius,
                attr.lib_solidColor,
                attr.lib_solidColor2,
                attr.lib_status,
                attr.lib_strokeColor,
                attr.lib_strokeColor2,
                attr.lib_strokeDashGap,
                attr.lib_strokeDashWidth,
                attr.lib_strokeWidth,
                attr.lib_textColor2,
                attr.lib_topLeftRadius,
                attr.lib_topRightRadius};
        public static final int _ViewPager_lib_aspectRatio = 0;
        public static final int _ViewPager_lib_autoScroll = 1;
        public static final int _ViewPager_lib_interval = 2;
        public static final int _ViewPager_lib_parentIsRefresh = 3;
        public static final int _ViewPager_lib_scrollable = 4;
        public static final int[] _ViewPager = new int[]{
                attr.lib_aspectRatio,
                attr.lib_autoScroll,
                attr.lib_interval,
                attr.lib_parentIsRefresh,
                attr.lib_scrollable};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int lib_network_security_config = 2131886081;
        public static final int lib_provider_paths = 2131886082;

        private xml() {
        }
    }
}
