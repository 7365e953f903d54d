package com.sybevo.android.greendroid;

public final class R {
    public static final class attr {
        public static final int actionBarDivider = 0x7f030000;
        public static final int actionBarItemBackground = 0x7f030001;
        public static final int actionBarSize = 0x7f030003;
        public static final int actionBarSplitStyle = 0x7f030004;
        public static final int actionBarStyle = 0x7f030005;
        public static final int actionBarTabBarStyle = 0x7f030006;
        public static final int actionBarTabStyle = 0x7f030007;
        public static final int actionBarTabTextStyle = 0x7f030008;
        public static final int actionBarWidgetTheme = 0x7f03000a;
        public static final int actionButtonStyle = 0x7f03000b;
        public static final int actionDropDownStyle = 0x7f03000c;
        public static final int actionMenuTextAppearance = 0x7f03000e;
        public static final int actionMenuTextColor = 0x7f03000f;
        public static final int actionModeBackground = 0x7f030010;
        public static final int actionModeCloseButtonStyle = 0x7f030011;
        public static final int actionModeCloseDrawable = 0x7f030012;
        public static final int actionModePopupWindowStyle = 0x7f030017;
        public static final int actionModeShareDrawable = 0x7f030019;
        public static final int actionModeSplitBackground = 0x7f03001a;
        public static final int actionModeStyle = 0x7f03001b;
        public static final int actionOverflowButtonStyle = 0x7f03001d;
        public static final int activeDot = 0x7f030021;
        public static final int activityChooserViewStyle = 0x7f030022;
        public static final int background = 0x7f030035;
        public static final int backgroundSplit = 0x7f030036;
        public static final int backgroundStacked = 0x7f030037;
        public static final int buttonStyleSmall = 0x7f030051;
        public static final int customNavigationLayout = 0x7f03009b;
        public static final int defaultSrc = 0x7f03009d;
        public static final int displayOptions = 0x7f0300a1;
        public static final int divider = 0x7f0300a2;
        public static final int dividerVertical = 0x7f0300a5;
        public static final int dotCount = 0x7f0300a6;
        public static final int dotDrawable = 0x7f0300a7;
        public static final int dotSpacing = 0x7f0300a8;
        public static final int dotType = 0x7f0300a9;
        public static final int drawable = 0x7f0300aa;
        public static final int dropDownListViewStyle = 0x7f0300ad;
        public static final int dropdownListPreferredItemHeight = 0x7f0300ae;
        public static final int expandActivityOverflowButtonDrawable = 0x7f0300b6;
        public static final int gdActionBarItemColorAlt = 0x7f0300d3;
        public static final int gdActionBarItemColorNormal = 0x7f0300d4;
        public static final int gdDescriptionItemViewStyle = 0x7f0300d5;
        public static final int gdDrawableHeight = 0x7f0300d6;
        public static final int gdDrawableItemViewStyle = 0x7f0300d7;
        public static final int gdDrawableItemViewStyleDrawable = 0x7f0300d8;
        public static final int gdDrawableItemViewStyleText = 0x7f0300d9;
        public static final int gdDrawableMargin = 0x7f0300da;
        public static final int gdDrawableWidth = 0x7f0300db;
        public static final int gdItemViewPreferredHalfHeight = 0x7f0300dc;
        public static final int gdItemViewPreferredHeight = 0x7f0300dd;
        public static final int gdItemViewPreferredPaddingLeft = 0x7f0300de;
        public static final int gdLongTextItemViewStyle = 0x7f0300df;
        public static final int gdPageIndicatorStyle = 0x7f0300e0;
        public static final int gdProgressBarHeight = 0x7f0300e1;
        public static final int gdProgressBarMargin = 0x7f0300e2;
        public static final int gdProgressBarStyle = 0x7f0300e3;
        public static final int gdProgressBarWidth = 0x7f0300e4;
        public static final int gdProgressItemViewStyle = 0x7f0300e5;
        public static final int gdProgressItemViewStyleProgressBar = 0x7f0300e6;
        public static final int gdProgressItemViewStyleText = 0x7f0300e7;
        public static final int gdSeparatorItemViewPreferredHeight = 0x7f0300e8;
        public static final int gdSeparatorItemViewStyle = 0x7f0300e9;
        public static final int gdSubtextItemViewStyle = 0x7f0300ea;
        public static final int gdSubtextItemViewStyleSubtext = 0x7f0300eb;
        public static final int gdSubtextItemViewStyleText = 0x7f0300ec;
        public static final int gdSubtitleItemViewStyle = 0x7f0300ed;
        public static final int gdSubtitleItemViewStyleSubtitle = 0x7f0300ee;
        public static final int gdSubtitleItemViewStyleText = 0x7f0300ef;
        public static final int gdTextAppearance = 0x7f0300f0;
        public static final int gdTextAppearanceLarge = 0x7f0300f1;
        public static final int gdTextAppearanceMedium = 0x7f0300f2;
        public static final int gdTextAppearanceSeparator = 0x7f0300f3;
        public static final int gdTextAppearanceSmall = 0x7f0300f4;
        public static final int gdTextItemViewStyle = 0x7f0300f5;
        public static final int gdThumbnailItemViewStyle = 0x7f0300f6;
        public static final int gdThumbnailItemViewStyleSubtitle = 0x7f0300f7;
        public static final int gdThumbnailItemViewStyleText = 0x7f0300f8;
        public static final int gdThumbnailItemViewStyleThumbnail = 0x7f0300f9;
        public static final int gd_subtitle = 0x7f0300fa;
        public static final int gravity = 0x7f0300fd;
        public static final int height = 0x7f030100;
        public static final int homeAsUpIndicator = 0x7f030105;
        public static final int homeLayout = 0x7f030106;
        public static final int icon = 0x7f030107;
        public static final int iconifiedByDefault = 0x7f03010a;
        public static final int inDensity = 0x7f03010e;
        public static final int indeterminateProgressStyle = 0x7f03010f;
        public static final int initialActivityCount = 0x7f030110;
        public static final int isEnabled = 0x7f030112;
        public static final int isInProgress = 0x7f030113;
        public static final int itemBackground = 0x7f030115;
        public static final int itemPadding = 0x7f030117;
        public static final int itemTextAppearance = 0x7f030118;
        public static final int listPopupWindowStyle = 0x7f030170;
        public static final int listPreferredItemHeightSmall = 0x7f030173;
        public static final int listPreferredItemPaddingLeft = 0x7f030174;
        public static final int listPreferredItemPaddingRight = 0x7f030175;
        public static final int logo = 0x7f030177;
        public static final int navigationMode = 0x7f03018c;
        public static final int popupMenuStyle = 0x7f03019b;
        public static final int preserveIconSpacing = 0x7f03019e;
        public static final int progressBarPadding = 0x7f0301a0;
        public static final int progressBarStyle = 0x7f0301a1;
        public static final int queryHint = 0x7f0301a3;
        public static final int selectableItemBackground = 0x7f0301b5;
        public static final int spinnerDropDownItemStyle = 0x7f0301bf;
        public static final int subtext = 0x7f0301cc;
        public static final int subtitle = 0x7f0301cd;
        public static final int subtitleTextStyle = 0x7f0301d0;
        public static final int text = 0x7f0301e6;
        public static final int textAppearanceLargePopupMenu = 0x7f0301e8;
        public static final int textAppearanceListItemSmall = 0x7f0301eb;
        public static final int textAppearanceSearchResultSubtitle = 0x7f0301ed;
        public static final int textAppearanceSearchResultTitle = 0x7f0301ee;
        public static final int textAppearanceSmallPopupMenu = 0x7f0301ef;
        public static final int textColorSearchUrl = 0x7f0301f2;
        public static final int thumbnail = 0x7f0301f8;
        public static final int thumbnailURL = 0x7f0301f9;
        public static final int title = 0x7f0301ff;
        public static final int titleTextStyle = 0x7f030209;
        public static final int url = 0x7f03021b;
        public static final int windowActionBar = 0x7f030220;
        public static final int windowActionBarOverlay = 0x7f030221;
        public static final int windowActionModeOverlay = 0x7f030222;
        public static final int windowMinWidthMajor = 0x7f030227;
        public static final int windowMinWidthMinor = 0x7f030228;
        public static final int windowNoTitle = 0x7f030229;
    }
    public static final class dimen {
        public static final int gd_arrow_offset = 0x7f0600ca;
        public static final int gd_drawable_height = 0x7f0600cb;
        public static final int gd_drawable_margin = 0x7f0600cc;
        public static final int gd_drawable_width = 0x7f0600cd;
        public static final int gd_item_view_half_height = 0x7f0600ce;
        public static final int gd_item_view_height = 0x7f0600cf;
        public static final int gd_item_view_padding_left = 0x7f0600d0;
        public static final int gd_progress_bar_height = 0x7f0600d1;
        public static final int gd_progress_bar_margin = 0x7f0600d2;
        public static final int gd_progress_bar_width = 0x7f0600d3;
        public static final int gd_separator_item_view_height = 0x7f0600d4;
        public static final int gd_separator_item_view_padding_left = 0x7f0600d5;
    }
    public static final class drawable {
        public static final int gd_action_bar_add = 0x7f070132;
        public static final int gd_action_bar_all_friends = 0x7f070133;
        public static final int gd_action_bar_compass = 0x7f070134;
        public static final int gd_action_bar_compose = 0x7f070135;
        public static final int gd_action_bar_edit = 0x7f070136;
        public static final int gd_action_bar_export = 0x7f070137;
        public static final int gd_action_bar_eye = 0x7f070138;
        public static final int gd_action_bar_gallery = 0x7f070139;
        public static final int gd_action_bar_group = 0x7f07013a;
        public static final int gd_action_bar_help = 0x7f07013b;
        public static final int gd_action_bar_home = 0x7f07013c;
        public static final int gd_action_bar_info = 0x7f07013d;
        public static final int gd_action_bar_item_focused = 0x7f07013e;
        public static final int gd_action_bar_item_pressed = 0x7f07013f;
        public static final int gd_action_bar_list = 0x7f070140;
        public static final int gd_action_bar_locate = 0x7f070141;
        public static final int gd_action_bar_locate_myself = 0x7f070142;
        public static final int gd_action_bar_mail = 0x7f070143;
        public static final int gd_action_bar_refresh = 0x7f070144;
        public static final int gd_action_bar_search = 0x7f070145;
        public static final int gd_action_bar_settings = 0x7f070146;
        public static final int gd_action_bar_share = 0x7f070147;
        public static final int gd_action_bar_slideshow = 0x7f070148;
        public static final int gd_action_bar_sort_alpha = 0x7f070149;
        public static final int gd_action_bar_sort_by_size = 0x7f07014a;
        public static final int gd_action_bar_star = 0x7f07014b;
        public static final int gd_action_bar_take_photo = 0x7f07014c;
        public static final int gd_action_bar_talk = 0x7f07014d;
        public static final int gd_action_bar_trashcan = 0x7f07014e;
        public static final int gd_page_indicator_dot = 0x7f07014f;
        public static final int gd_page_indicator_dot_focused = 0x7f070150;
        public static final int gd_page_indicator_dot_normal = 0x7f070151;
        public static final int gd_page_indicator_dot_normal_focused = 0x7f070152;
        public static final int gd_page_indicator_dot_normal_normal = 0x7f070153;
        public static final int gd_page_indicator_dot_normal_pressed = 0x7f070154;
        public static final int gd_page_indicator_dot_pressed = 0x7f070155;
        public static final int gd_page_indicator_dot_selected = 0x7f070156;
        public static final int gd_page_indicator_dot_selected_focused = 0x7f070157;
        public static final int gd_page_indicator_dot_selected_normal = 0x7f070158;
        public static final int gd_page_indicator_dot_selected_pressed = 0x7f070159;
        public static final int map_pin_holed = 0x7f070176;
        public static final int map_pin_holed_border = 0x7f070177;
    }
    public static final class id {
        public static final int bottom = 0x7f090079;
        public static final int center = 0x7f0900a2;
        public static final int center_horizontal = 0x7f0900a3;
        public static final int center_vertical = 0x7f0900a4;
        public static final int disableHome = 0x7f0900db;
        public static final int edit_query = 0x7f0900df;
        public static final int gd_description = 0x7f09012d;
        public static final int gd_drawable = 0x7f09012e;
        public static final int gd_progress_bar = 0x7f09012f;
        public static final int gd_separator_text = 0x7f090130;
        public static final int gd_subtext = 0x7f090131;
        public static final int gd_subtitle = 0x7f090132;
        public static final int gd_text = 0x7f090133;
        public static final int gd_thumbnail = 0x7f090134;
        public static final int hdpi = 0x7f09013b;
        public static final int homeAsUp = 0x7f090144;
        public static final int ldpi = 0x7f09015e;
        public static final int left = 0x7f09015f;
        public static final int listMode = 0x7f09016d;
        public static final int mdpi = 0x7f090176;
        public static final int multiple = 0x7f090181;
        public static final int normal = 0x7f09018a;
        public static final int right = 0x7f0901ea;
        public static final int showCustom = 0x7f090213;
        public static final int showHome = 0x7f090214;
        public static final int showTitle = 0x7f090215;
        public static final int single = 0x7f090216;
        public static final int tabMode = 0x7f09023c;
        public static final int top = 0x7f09025c;
        public static final int useLogo = 0x7f09026b;
        public static final int wrap_content = 0x7f090287;
        public static final int xhdpi = 0x7f090288;
    }
    public static final class layout {
        public static final int gd_description_item_view = 0x7f0b005f;
        public static final int gd_drawable_item_view = 0x7f0b0060;
        public static final int gd_long_text_item_view = 0x7f0b0061;
        public static final int gd_progress_item_view = 0x7f0b0062;
        public static final int gd_separator_item_view = 0x7f0b0063;
        public static final int gd_subtext_item_view = 0x7f0b0064;
        public static final int gd_subtitle_item_view = 0x7f0b0065;
        public static final int gd_text_item_view = 0x7f0b0066;
        public static final int gd_thumbnail_item_view = 0x7f0b0067;
    }
    public static final class string {
        public static final int gd_add = 0x7f0e0048;
        public static final int gd_all_friends = 0x7f0e0049;
        public static final int gd_compass = 0x7f0e004a;
        public static final int gd_compose = 0x7f0e004b;
        public static final int gd_edit = 0x7f0e004c;
        public static final int gd_export = 0x7f0e004d;
        public static final int gd_eye = 0x7f0e004e;
        public static final int gd_gallery = 0x7f0e004f;
        public static final int gd_go_home = 0x7f0e0050;
        public static final int gd_group = 0x7f0e0051;
        public static final int gd_help = 0x7f0e0052;
        public static final int gd_info = 0x7f0e0053;
        public static final int gd_list = 0x7f0e0054;
        public static final int gd_locate = 0x7f0e0055;
        public static final int gd_locate_myself = 0x7f0e0056;
        public static final int gd_mail = 0x7f0e0057;
        public static final int gd_pick_photo = 0x7f0e0058;
        public static final int gd_refresh = 0x7f0e0059;
        public static final int gd_search = 0x7f0e005a;
        public static final int gd_settings = 0x7f0e005b;
        public static final int gd_share = 0x7f0e005c;
        public static final int gd_slideshow = 0x7f0e005d;
        public static final int gd_sort_alpha = 0x7f0e005e;
        public static final int gd_sort_by_size = 0x7f0e005f;
        public static final int gd_star = 0x7f0e0060;
        public static final int gd_take_photo = 0x7f0e0061;
        public static final int gd_talk = 0x7f0e0062;
        public static final int gd_trashcan = 0x7f0e0063;
    }
    public static final class style {
        public static final int GreenDroid = 0x7f0f00d8;
        public static final int GreenDroid_Widget = 0x7f0f00d9;
        public static final int GreenDroid_Widget_ItemView = 0x7f0f00da;
        public static final int GreenDroid_Widget_ItemView_DescriptionItemView = 0x7f0f00db;
        public static final int GreenDroid_Widget_ItemView_DrawableItemView = 0x7f0f00dc;
        public static final int GreenDroid_Widget_ItemView_DrawableItemView_Drawable = 0x7f0f00dd;
        public static final int GreenDroid_Widget_ItemView_DrawableItemView_Text = 0x7f0f00de;
        public static final int GreenDroid_Widget_ItemView_LongTextItemView = 0x7f0f00df;
        public static final int GreenDroid_Widget_ItemView_ProgressItemView = 0x7f0f00e0;
        public static final int GreenDroid_Widget_ItemView_ProgressItemView_ProgressBar = 0x7f0f00e1;
        public static final int GreenDroid_Widget_ItemView_ProgressItemView_Text = 0x7f0f00e2;
        public static final int GreenDroid_Widget_ItemView_SeparatorItemView = 0x7f0f00e3;
        public static final int GreenDroid_Widget_ItemView_SubtextItemView = 0x7f0f00e4;
        public static final int GreenDroid_Widget_ItemView_SubtextItemView_Subtext = 0x7f0f00e5;
        public static final int GreenDroid_Widget_ItemView_SubtextItemView_Text = 0x7f0f00e6;
        public static final int GreenDroid_Widget_ItemView_SubtitleItemView = 0x7f0f00e7;
        public static final int GreenDroid_Widget_ItemView_SubtitleItemView_Subtitle = 0x7f0f00e8;
        public static final int GreenDroid_Widget_ItemView_SubtitleItemView_Text = 0x7f0f00e9;
        public static final int GreenDroid_Widget_ItemView_TextItemView = 0x7f0f00ea;
        public static final int GreenDroid_Widget_ItemView_ThumbnailItemView = 0x7f0f00eb;
        public static final int GreenDroid_Widget_ItemView_ThumbnailItemView_Subtitle = 0x7f0f00ec;
        public static final int GreenDroid_Widget_ItemView_ThumbnailItemView_Text = 0x7f0f00ed;
        public static final int GreenDroid_Widget_ItemView_ThumbnailItemView_Thumbnail = 0x7f0f00ee;
        public static final int GreenDroid_Widget_PageIndicator = 0x7f0f00ef;
        public static final int TextAppearance = 0x7f0f0128;
        public static final int TextAppearance_Large = 0x7f0f016a;
        public static final int TextAppearance_Medium = 0x7f0f016b;
        public static final int TextAppearance_Separator = 0x7f0f016c;
        public static final int TextAppearance_Small = 0x7f0f016d;
        public static final int TextAppearance_TabIndicator = 0x7f0f016e;
        public static final int Theme_GreenDroid = 0x7f0f01a3;
        public static final int Theme_GreenDroid_Light = 0x7f0f01a4;
        public static final int Theme_GreenDroid_Light_NoTitleBar = 0x7f0f01a5;
        public static final int Theme_GreenDroid_NoTitleBar = 0x7f0f01a6;
    }
    public static final class styleable {
        public static final int[] AsyncImageView = { 0x7f03009d, 0x7f03010e, 0x7f03021b };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#defaultSrc}
         * attribute's value can be found in the {@link #AsyncImageView} array.
         */
        public static final int AsyncImageView_defaultSrc = 0;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#inDensity}
         * attribute's value can be found in the {@link #AsyncImageView} array.
         */
        public static final int AsyncImageView_inDensity = 1;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#url}
         * attribute's value can be found in the {@link #AsyncImageView} array.
         */
        public static final int AsyncImageView_url = 2;
        public static final int[] DescriptionItem = {
        };
        public static final int[] DrawableItem = { 0x7f0300aa };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#drawable}
         * attribute's value can be found in the {@link #DrawableItem} array.
         */
        public static final int DrawableItem_drawable = 0;
        public static final int[] Item = { 0x7f030112 };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#isEnabled}
         * attribute's value can be found in the {@link #Item} array.
         */
        public static final int Item_isEnabled = 0;
        public static final int[] LongTextItem = {
        };
        public static final int[] PageIndicator = { 0x7f030021, 0x7f0300a6, 0x7f0300a7, 0x7f0300a8, 0x7f0300a9, 0x7f0300fd };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#activeDot}
         * attribute's value can be found in the {@link #PageIndicator} array.
         *
         * @attr name com.sybevo.android.greendroid:activeDot
         */
        public static final int PageIndicator_activeDot = 0;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#dotCount}
         * attribute's value can be found in the {@link #PageIndicator} array.
         *
         * @attr name com.sybevo.android.greendroid:dotCount
         */
        public static final int PageIndicator_dotCount = 1;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#dotDrawable}
         * attribute's value can be found in the {@link #PageIndicator} array.
         *
         * @attr name com.sybevo.android.greendroid:dotDrawable
         */
        public static final int PageIndicator_dotDrawable = 2;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#dotSpacing}
         * attribute's value can be found in the {@link #PageIndicator} array.
         *
         * @attr name com.sybevo.android.greendroid:dotSpacing
         */
        public static final int PageIndicator_dotSpacing = 3;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#dotType}
         * attribute's value can be found in the {@link #PageIndicator} array.
         *
         * @attr name com.sybevo.android.greendroid:dotType
         */
        public static final int PageIndicator_dotType = 4;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#gravity}
         * attribute's value can be found in the {@link #PageIndicator} array.
         *
         * @attr name com.sybevo.android.greendroid:gravity
         */
        public static final int PageIndicator_gravity = 5;
        public static final int[] ProgressItem = { 0x7f030113 };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#isInProgress}
         * attribute's value can be found in the {@link #ProgressItem} array.
         */
        public static final int ProgressItem_isInProgress = 0;
        public static final int[] SeparatorItem = {
        };
        public static final int[] SubtextItem = { 0x7f0301cc };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#subtext}
         * attribute's value can be found in the {@link #SubtextItem} array.
         */
        public static final int SubtextItem_subtext = 0;
        public static final int[] SubtitleItem = { 0x7f0300fa };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#gd_subtitle}
         * attribute's value can be found in the {@link #SubtitleItem} array.
         */
        public static final int SubtitleItem_gd_subtitle = 0;
        public static final int[] TextItem = { 0x7f0301e6 };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#text}
         * attribute's value can be found in the {@link #TextItem} array.
         */
        public static final int TextItem_text = 0;
        public static final int[] ThumbnailItem = { 0x7f0301f8, 0x7f0301f9 };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#thumbnail}
         * attribute's value can be found in the {@link #ThumbnailItem} array.
         */
        public static final int ThumbnailItem_thumbnail = 0;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#thumbnailURL}
         * attribute's value can be found in the {@link #ThumbnailItem} array.
         */
        public static final int ThumbnailItem_thumbnailURL = 1;
    }
}
