/*
 * Holds named int constants, one per string name, whose values rise as the names run in
 * alphabetical order. The class has only these static final fields, so no instance is needed.
 * Being abstract, it cannot be instantiated directly, and @SuppressWarnings("ALL") silences
 * warnings for the whole class.
 */
package resources;

/**
 * Each field is a compile-time constant, so code that reads one gets the number copied in when it
 * compiles. Changing a value here does not reach other classes until they are recompiled too.
 */
@SuppressWarnings("ALL")
public abstract class StringResources {

    /**
     * The abc_ group runs in steps of one from 2131623936 to 2131623962 at
     * abc_toolbar_collapse_description, 27 values with no gap.
     */
    public static final int abc_action_bar_home_description                      = 2131623936;
    public static final int abc_action_bar_up_description                        = 2131623937;
    public static final int abc_action_menu_overflow_description                 = 2131623938;
    public static final int abc_action_mode_done                                 = 2131623939;
    public static final int abc_activity_chooser_view_see_all                    = 2131623940;
    public static final int abc_activitychooserview_choose_application           = 2131623941;
    public static final int abc_capital_off                                      = 2131623942;
    public static final int abc_capital_on                                       = 2131623943;
    public static final int abc_menu_alt_shortcut_label                          = 2131623944;
    public static final int abc_menu_ctrl_shortcut_label                         = 2131623945;
    public static final int abc_menu_delete_shortcut_label                       = 2131623946;
    public static final int abc_menu_enter_shortcut_label                        = 2131623947;
    public static final int abc_menu_function_shortcut_label                     = 2131623948;
    public static final int abc_menu_meta_shortcut_label                         = 2131623949;
    public static final int abc_menu_shift_shortcut_label                        = 2131623950;
    public static final int abc_menu_space_shortcut_label                        = 2131623951;
    public static final int abc_menu_sym_shortcut_label                          = 2131623952;
    public static final int abc_prepend_shortcut_label                           = 2131623953;
    public static final int abc_search_hint                                      = 2131623954;
    public static final int abc_searchview_description_clear                     = 2131623955;
    public static final int abc_searchview_description_query                     = 2131623956;
    public static final int abc_searchview_description_search                    = 2131623957;
    public static final int abc_searchview_description_submit                    = 2131623958;
    public static final int abc_searchview_description_voice                     = 2131623959;
    public static final int abc_shareactionprovider_share_with                   = 2131623960;
    public static final int abc_shareactionprovider_share_with_application      = 2131623961;
    public static final int abc_toolbar_collapse_description                     = 2131623962;
    /**
     * 2131623963 is skipped before app_name and 2131623965 before clock_error_msg. No field here
     * holds either value, so looking one up in this class finds no name.
     */
    public static final int app_name                                            = 2131623964;
    /**
     * The clock_, connection_, error_ and exit_ entries run without a gap from 2131623966 to
     * 2131623972.
     */
    public static final int clock_error_msg                                     = 2131623966;
    public static final int clock_error_txt                                     = 2131623967;
    public static final int connection_error_msg                                = 2131623968;
    public static final int connection_error_wait                               = 2131623969;
    public static final int connection_error_wait_title                         = 2131623970;
    public static final int error_msg                                           = 2131623971;
    public static final int exit_msg                                            = 2131623972;
    /**
     * The exo_ group continues the count without a gap for 40 values, from 2131623973 here to
     * 2131624012 at exo_track_unknown. It passes from 2131623999 to 2131624000 at
     * exo_track_role_closed_captions.
     */
    public static final int exo_controls_fastforward_description               = 2131623973;
    public static final int exo_controls_fullscreen_description                = 2131623974;
    public static final int exo_controls_hide                                   = 2131623975;
    public static final int exo_controls_next_description                      = 2131623976;
    public static final int exo_controls_pause_description                     = 2131623977;
    public static final int exo_controls_play_description                      = 2131623978;
    public static final int exo_controls_previous_description                  = 2131623979;
    public static final int exo_controls_repeat_all_description               = 2131623980;
    public static final int exo_controls_repeat_off_description               = 2131623981;
    public static final int exo_controls_repeat_one_description               = 2131623982;
    public static final int exo_controls_rewind_description                    = 2131623983;
    public static final int exo_controls_show                                   = 2131623984;
    public static final int exo_controls_shuffle_off_description               = 2131623985;
    public static final int exo_controls_shuffle_on_description                = 2131623986;
    public static final int exo_controls_stop_description                      = 2131623987;
    public static final int exo_controls_vr_description                        = 2131623988;
    public static final int exo_download_completed                              = 2131623989;
    public static final int exo_download_description                             = 2131623990;
    public static final int exo_download_downloading                             = 2131623991;
    public static final int exo_download_failed                                  = 2131623992;
    public static final int exo_download_notification_channel_name              = 2131623993;
    public static final int exo_download_removing                                = 2131623994;
    public static final int exo_item_list                                        = 2131623995;
    public static final int exo_track_bitrate                                    = 2131623996;
    public static final int exo_track_mono                                       = 2131623997;
    public static final int exo_track_resolution                                 = 2131623998;
    public static final int exo_track_role_alternate                            = 2131623999;
    public static final int exo_track_role_closed_captions                      = 2131624000;
    public static final int exo_track_role_commentary                           = 2131624001;
    public static final int exo_track_role_supplementary                       = 2131624002;
    public static final int exo_track_selection_auto                            = 2131624003;
    public static final int exo_track_selection_none                             = 2131624004;
    public static final int exo_track_selection_title_audio                      = 2131624005;
    public static final int exo_track_selection_title_text                       = 2131624006;
    public static final int exo_track_selection_title_video                      = 2131624007;
    public static final int exo_track_stereo                                     = 2131624008;
    public static final int exo_track_surround                                   = 2131624009;
    public static final int exo_track_surround_5_point_1                        = 2131624010;
    public static final int exo_track_surround_7_point_1                        = 2131624011;
    public static final int exo_track_unknown                                    = 2131624012;
    /**
     * Directly follows exo_track_unknown at 2131624013, with no gap.
     */
    public static final int no_internet_connection                              = 2131624013;
    /**
     * The seven notification_error_ssl_ values are consecutive, 2131624014 to 2131624020, in
     * alphabetical order of their suffixes.
     */
    public static final int notification_error_ssl_cert_invalid                 = 2131624014;
    public static final int notification_error_ssl_date_invalid                 = 2131624015;
    public static final int notification_error_ssl_expired                      = 2131624016;
    public static final int notification_error_ssl_idmismatch                   = 2131624017;
    public static final int notification_error_ssl_invalid                      = 2131624018;
    public static final int notification_error_ssl_not_yet_valid                = 2131624019;
    public static final int notification_error_ssl_untrusted                    = 2131624020;
    /**
     * 2131624021 is skipped here, and 2131624025 before you_must_be_connected. Code that derives
     * one constant by adding an offset to another would land on the wrong value or a missing one
     * across these gaps.
     */
    public static final int search_menu_title                                   = 2131624022;
    public static final int ssl_error_msg                                       = 2131624023;
    public static final int status_bar_notification_info_overflow               = 2131624024;
    /**
     * Highest value in the class. Because the list strictly ascends, every value is distinct.
     */
    public static final int you_must_be_connected                                = 2131624026;
}
