/*
 * Holds public string constants, grouped by screen section under banner comments, whose values are
 * asset name keys. In most of them the value equals the field name. The ones whose value differs,
 * or holds a %s placeholder, are marked below. Each is a compile-time constant, so Java copies the
 * value into every class that reads it; changing a value means recompiling those readers as well.
 * The class has no behaviour or state of its own.
 */
package com.allevan.android.goevent.goframework;

/**
 * Nothing here is instantiated or mutated; readers use the static fields directly.
 */
public class ImageNames {

	//// ======================= MENU BAR =======================////
	
	public static final String menubar_background 							= "menubar_background";
	/**
	 * In this group each value repeats its field name exactly, so renaming a field alone leaves
	 * the string unchanged.
	 */
	public static final String menubar_button_audioplayer_playing 			= "menubar_button_audioplayer_playing";
	public static final String menubar_button_audioplayer_idle 				= "menubar_button_audioplayer_idle";
	public static final String menubar_button_whatson 						= "menubar_button_whatson";
	public static final String menubar_button_leftmenu 						= "menubar_button_leftmenu";
	public static final String menubar_button_rightmenu 					= "menubar_button_rightmenu";
	public static final String menubar_button_rightmenu_star 				= "menubar_button_rightmenu_star";
	public static final String menubar_button_modalarrow 					= "menubar_button_modalarrow";
	public static final String menubar_button_leftarrow 					= "menubar_button_leftarrow";
	/**
	 * Template with one %s slot; callers must format before use. Example:
	 * String.format(menubar_centered_header_fmt, "home") gives "menubar_centeredheader_home". The
	 * value has no underscore between centered and header, though the field name does.
	 */
	public static final String menubar_centered_header_fmt 					= "menubar_centeredheader_%s";



	//// ======================= SIDE MENUS =======================////
	
	public static final String leftmenu_shadow 								= "leftmenu_shadow";
	
	/**
	 * Values in this section match their field names, except for the two suffixed ones further
	 * down and the %s templates.
	 */
	public static final String rightmenu_shadow 							= "rightmenu_shadow";
	public static final String rightmenu_userinfozone_background 			= "rightmenu_userinfozone_background";
	/**
	 * Template: String.format(rightmenu_userinfozone_button_facebooklogin_fmt, "x") yields
	 * "rightmenu_userinfozone_button_facebooklogin_x"; without formatting the literal %s stays in
	 * the string.
	 */
	public static final String rightmenu_userinfozone_button_facebooklogin_fmt 			= "rightmenu_userinfozone_button_facebooklogin_%s";
	public static final String rightmenu_userinfozone_button_settings 		= "rightmenu_userinfozone_button_settings";
	public static final String rightmenu_favoriteszone_nofavorites 			= "rightmenu_favoriteszone_nofavorites";
	public static final String rightmenu_userinfozone_userimageborder 		= "rightmenu_userinfozone_userimageborder";
	public static final String rightmenu_actionszone_actionsseparator 		= "rightmenu_actionszone_actionsseparator";
	/**
	 * Same single %s template form as the other _fmt fields; the argument text is appended after
	 * the last underscore.
	 */
	public static final String rightmenu_sponsor_button_fmt 				= "rightmenu_sponsor_button_%s";
	
	public static final String rightmenu_button_cashless 					= "rightmenu_button_cashless";
	/**
	 * The value ends in "_android", which the field name omits; the next field does the same.
	 */
	public static final String rightmenu_button_musicrecommender 			= "rightmenu_button_musicrecommender_android";
	public static final String rightmenu_button_syncfavorites 				= "rightmenu_button_syncfavorites_android";
    public static final String rightmenu_notification_more_infos          = "rightmenu_notification_more_infos";


	//// ======================= QUIZAUDIO =======================////

	public static final String quizaudio_cover_background_normal 			= "quizaudio_cover_background_normal";
	/**
	 * Quiz audio values match their field names one for one.
	 */
	public static final String quizaudio_cover_background_alt 				= "quizaudio_cover_background_alt";
	public static final String quizaudio_cover_default 						= "quizaudio_cover_default";
	public static final String quizaudio_cover_good 						= "quizaudio_cover_good";
	public static final String quizaudio_cover_good_timeout 				= "quizaudio_cover_good_timeout";
	public static final String quizaudio_cover_bad 							= "quizaudio_cover_bad";

	public static final String quizaudio_welcome_button 		 			= "quizaudio_welcome_button";
	public static final String quizaudio_welcome_button_background			= "quizaudio_welcome_button_background";

	public static final String quizaudio_footer_background 					= "quizaudio_footer_background";


	//// ======================= AUDIO PLAYER ==========================////

	// MENU BAR
	public static final String audioplayer_button_play 							= "audioplayer_button_play";
	/**
	 * Player button values match their field names.
	 */
	public static final String audioplayer_button_pause 						= "audioplayer_button_pause";
	public static final String audioplayer_button_stop 							= "audioplayer_button_stop";
	public static final String audioplayer_trackszone_playindicator				= "audioplayer_trackszone_playindicator";


	// WIDGET
	public static final String apple_music_logo_small 					= "applemusic_logo_small_%s";
	/**
	 * These logo values carry no placeholder and are usable as is.
	 */
	public static final String deezer_header 							= "deezer_header";
	public static final String deezer_logo_small 						= "deezer_logo_small";
	public static final String qobuz_logo_small 						= "qobuz_logo_small";
	public static final String spotify_logo_small 						= "spotify_logo_small";
	public static final String soundcloud_logo_small 					= "soundcloud_logo_small";
	
	/**
	 * Short keys kept exactly as written; each value equals its field name.
	 */
	public static final String default_th								= "default_th";
	public static final String default_dt								= "default_dt";
	public static final String default_ds								= "default_ds";
	public static final String default_tile								= "default_tile";

	
	//// ======================= AUDIO PLAYER POPUP ==========================////

	public static final String audioplayerpopup_button_seefullplayericon			= "audioplayerpopup_button_seefullplayericon";


	//// ======================= AUDIO PLAYER WIDGET ==========================////

	public static final String audioplayerwidget_artistpicture_defaultbig			= "audioplayerwidget_artistpicture_defaultbig";
	/**
	 * Both audio player widget values match their field names.
	 */
	public static final String audioplayerwidget_artistpicture_defaultsmall			= "audioplayerwidget_artistpicture_defaultsmall";

	//// ======================= DETAIL =======================////
    public static final String detail_header_overlay 						= "detail_header_overlay";
    /**
     * Here the _android suffix is part of both the field name and the value.
     */
    public static final String detail_button_share_android 					= "detail_button_share_android";
    public static final String detail_header_favorite_cell_off 					= "detail_header_favorite_cell_off";
    public static final String detail_header_favorite_cell_on 					= "detail_header_favorite_cell_on";
    public static final String detail_button_locate							= "detail_button_locate";


	//// ======================= MODAL DIALOG =======================////
	public static final String modaldialog_button_close						= "modaldialog_button_close";
		
	
	//// ======================= POPUP CONTAINER =======================////
	public static final String popupcontainer_arrow							= "popupcontainer_arrow";
	/**
	 * Popup container values match their field names.
	 */
	public static final String popupcontainer_background					= "popupcontainer_background";
	
	
	//// ======================= WHAT'S ON =======================////
	public static final String whats_on_distance_icon_mask							= "whats_on_distance_icon_mask";

	
	//// ======================= SCHEDULE =======================////

	public static final String scheduledatecontainer_list						  		= "scheduledatecontainer_list";
	/**
	 * Schedule values match their field names, including the timeline ones.
	 */
	public static final String scheduledatecontainer_month						  = "scheduledatecontainer_month";
	public static final String scheduledatecontainer_timeline					  = "scheduledatecontainer_timeline";
	public static final String timeline_close								  = "timeline_close";
	public static final String timeline_whatson_header						  = "timeline_whatson_header";

	/**
	 * Action bar and month arrow values match their field names.
	 */
	public static final String ic_action_bar_itinerary 					  = "ic_action_bar_itinerary";
    public static final String ic_action_bar_map 						  = "ic_action_bar_map";
    public static final String ic_action_bar_restart 						= "ic_action_bar_restart";
    public static final String whatsonpopup_button_timetableicon = "whatsonpopup_button_timetableicon";
    public static final String month_right_arrow = "month_right_arrow";
    public static final String month_left_arrow = "month_left_arrow";

	//// ======================= FILTERPICKER =======================////
	public static final String filterpicker_button_righticon					= "filterpicker_button_righticon";
	/**
	 * Filter picker values match their field names.
	 */
	public static final String filterpicker_checkmark						= "filterpicker_checkmark";
	
	
	//// ======================= TAGPICKERCONTAINER =======================////
	
	public static final String tagpickercontainer_background					= "tagpickercontainer_background";
	

	//// ======================= ONBOARDING =======================////
	
	public static final String onboarding_festival_logo						= "onboarding_festival_logo";
	/**
	 * Onboarding values match their field names, with one exception below.
	 */
	public static final String onboarding_location_icon						= "onboarding_location_icon";
	public static final String onboarding_notifications_icon				= "onboarding_notifications_icon";
	/**
	 * The field spells whistband but the value is "onboarding_wristband_icon"; readers receive the
	 * value.
	 */
	public static final String onboarding_whistband_icon					= "onboarding_wristband_icon";
	public static final String onboarding_facebook_icon						= "onboarding_facebook_icon";
    public static final String onboarding_footer_background = "onboarding_footer_background";
	
	
	//// ======================= AUGMENTED REALITY =======================////

	public static final String ar_radar_background 			= "ar_radar_background";
	/**
	 * Augmented reality values match their field names.
	 */
	public static final String ar_radar_vision 				= "ar_radar_vision";
	public static final String ar_radar_poi 				= "ar_radar_poi";
	public static final String ar_poi_background 			= "ar_poi_background";
	public static final String ar_footer_error_mask 		= "ar_footer_error_mask";
	public static final String ar_footer_empty_mask 		= "ar_footer_empty_mask";

	public static final String ar_tutorial_button 			= "ar_tutorial_button";
	
	//// ======================= MAP =======================////
	
	public static final String map_footer_clickable_icon 	= "maps_clickable_icon";
	public static final String maps_personal_pin_center  	= "maps_personal_pin_center";
	public static final String maps_personal_pin_center_large  	= "maps_personal_pin_center_large";

	public static final String map_footer_right_distance_icon				= "map_footer_right_distance_icon";
	public static final String maps_footer_venue_default_image				= "maps_footer_venue_default_image";
	/**
	 * The value ends in "_android", which the field name lacks.
	 */
	public static final String musicrecommender_bubble_down							= "musicrecommender_bubble_down_android";

	public static final String maps_search_icon							= "maps_search_icon";
	/**
	 * Values match their field names.
	 */
	public static final String maps_googlemap_default							= "maps_googlemap_default";
	public static final String qrcode_scan													= "qrcode_scan";
	
	//// ======================= FRIENDS =======================////
    public static final String friend_finder_onboarding_cta_state_valid                     = "friends_finder_onboarding_cta_button_valid";
    public static final String friend_finder_onboarding_cta_state_invalid                   = "friends_finder_onboarding_cta_button_invalid";

	/**
	 * These values also use "friends_finder_" while the fields use friend_finder.
	 */
	public static final String friend_finder_facebook_default								= "friends_finder_facebook_default";
	public static final String friend_finder_shadow_selected								= "friends_finder_shadow_selected";
	public static final String friend_finder_shadow_normal									= "friends_finder_shadow_normal";
	public static final String friend_finder_facebook_login_bigbutton						= "friends_finder_facebook_login_bigbutton";
	public static final String friend_finder_facebook_login_smallbutton						= "friends_finder_facebook_login_smallbutton";
	/**
	 * This one keeps "friend_finder_" in its value, unlike the others in the group.
	 */
	public static final String friend_finder_gps											= "friend_finder_gps";


	//// ======================= GD =======================////
	public static final String gd_action_bar_add 		    = "gd_action_bar_add";
	/**
	 * Values match the gd_action_bar field names.
	 */
	public static final String gd_action_bar_locate		    = "gd_action_bar_locate";
	public static final String gd_action_bar_refresh 	    = "gd_action_bar_refresh";
	public static final String gd_action_bar_list		    = "gd_action_bar_list";
	public static final String gd_action_bar_search 	    = "gd_action_bar_search";
	public static final String gd_action_bar_share 		    = "gd_action_bar_share";
    public static final String gd_action_bar_compose        = "gd_action_bar_compose";
	public static final String gd_action_bar_take_photo = "gd_action_bar_take_photo";

    //// ======================= PHOTOFRAME =======================////
    public static final String photo_frame_change_camera    = "photoframe_change_camera";
    public static final String photoframe_change_overlay    = "photoframe_change_overlay";
    /**
     * The remaining photoframe values match their field names.
     */
    public static final String photoframe_share = "photoframe_share";
    public static final String photoframe_see_gallery = "photoframe_see_gallery";
    public static final String photoframe_take_picture = "photoframe_take_picture";
    public static final String photoframe_toolbar_camera_button = "photoframe_toolbar_camera_button";

	//// ======================= DISCOVER =======================////
	public static final String discover_featureditem_onairtag				= "discover_featureditem_onairtag";
	/**
	 * Discover values match their field names.
	 */
	public static final String discover_featureditem_button_play			= "discover_featureditem_button_play";
	public static final String discover_featureditem_button_pause			= "discover_featureditem_button_pause";
	public static final String discover_featureditem_button_stop			= "discover_featureditem_button_stop";
	public static final String discover_featuredinfo_background				= "discover_featuredinfo_background";
		
	//// ======================= GAME =======================////
    public static final String game_contest_icon                    = "game_contest_icon";
    /**
     * Game icon values match their field names.
     */
    public static final String game_facebook_icon                    = "game_facebook_icon";
    public static final String game_twitter_icon                    = "game_twitter_icon";
    public static final String game_replay_icon                    = "game_replay_icon";

	//// ======================= FAVORITES =======================////
	public static final String favorite_cell_off	= "favorite_cell_off";
	/**
	 * Favorites values match their field names.
	 */
	public static final String favorite_cell_on		= "favorite_cell_on";

	//// ======================= TUTORIALS =======================////
	public static final String tutorial_landscape	= "tutorial_landscape";
	
	
	// ======================= LOGOS ==========================////
	public static final String alw_video_overlay 		= "alw_video_overlay";
	/**
	 * The double underscore is kept in the value as well.
	 */
	public static final String polaris__arrow_to_right 		= "polaris__arrow_to_right";

	/**
	 * Value equals the field name.
	 */
	public static final String stream_broken                 = "stream_broken";

	//// ======================= DESIGN =======================////
    public static final String design_icon_tel = "design_icon_tel";
    /**
     * Design icon values match their field names, except design_icon_apple below.
     */
    public static final String design_icon_mail = "design_icon_mail";
    public static final String design_icon_vevo = "design_icon_vevo";
    public static final String design_icon_wikipedia = "design_icon_wikipedia";
    public static final String design_icon_facebook = "design_icon_facebook";
    public static final String design_icon_youtube = "design_icon_youtube";
    public static final String design_icon_itunes = "design_icon_itunes";
    public static final String design_icon_bandpage = "design_icon_bandpage";
    /**
     * The value adds "_logo", which the field name omits.
     */
    public static final String design_icon_apple = "design_icon_apple_logo";
    public static final String design_icon_spotify = "design_icon_spotify";
    public static final String design_icon_soundcloud = "design_icon_soundcloud";
    public static final String design_icon_mixcloud = "design_icon_mixcloud";
    public static final String design_icon_twitter = "design_icon_twitter";
    public static final String design_icon_redbullmusicacademy = "design_icon_redbullmusicacademy";
    public static final String design_icon_lastfm = "design_icon_lastfm";
    public static final String design_icon_musicbrainz = "design_icon_musicbrainz";
    public static final String design_icon_bandcamp = "design_icon_bandcamp";
    public static final String design_icon_website = "design_icon_website";
    public static final String design_icon_rdio = "design_icon_rdio";
    public static final String design_icon_pandora = "design_icon_pandora";
    public static final String design_icon_deezer = "design_icon_deezer";
    public static final String design_icon_residentadvisor = "design_icon_residentadvisor";
    public static final String design_icon_napster   = "design_icon_napster";
    public static final String design_icon_dailymotion = "design_icon_dailymotion";
    public static final String design_icon_instagram = "design_icon_instagram";
    public static final String design_icon_myspace = "design_icon_myspace";
    public static final String design_icon_beatport = "design_icon_beatport";
    public static final String design_icon_vimeo 	= "design_icon_vimeo";
    public static final String design_icon_culturebox 	= "design_icon_culturebox";
    public static final String design_icon_openaura	= "design_icon_openaura";
    public static final String design_icon_alw	= "design_icon_alw";


	public static final String design_general_empty	= "design_general_empty";
	/**
	 * Both notification variants match their field names.
	 */
	public static final String design_notification_empty_on	= "design_notification_empty_on";
	public static final String design_notification_empty_off	= "design_notification_empty_off";

    // ======================= TAQUIN ==========================////
    public static final String ic_stat_audioplayer 		= "ic_stat_audioplayer";
	/**
	 * Values match their field names; ic_stat_audioplayer above sits in this section too.
	 */
	public static final String taquin_frame 		= "taquin_frame";
	public static final String taquin_button 		= "taquin_button";
	public static final String taquin_original 		= "taquin_original";
    /**
     * Launcher and status bar keys match their field names.
     */
    public static final String ic_launcher_facebook 		= "ic_launcher_facebook";
    public static final String ic_stat_bar 		= "ic_stat_bar";
    /**
     * The shortest key in the class; its value equals its name.
     */
    public static final String delete 		= "delete";
}
