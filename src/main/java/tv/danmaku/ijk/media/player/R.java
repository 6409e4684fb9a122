package tv.danmaku.ijk.media.player;

public final class R {
    public static final class array {
        public static final int pref_entries_pixel_format = 2131558403;
        public static final int pref_entries_player = 2131558400;
        public static final int pref_entry_summaries_pixel_format = 2131558405;
        public static final int pref_entry_summaries_player = 2131558402;
        public static final int pref_entry_values_pixel_format = 2131558404;
        public static final int pref_entry_values_player = 2131558401;
    }

    public static final class color {
        public static final int mediacontroller_bg = 2131165209;
        public static final int mediacontroller_bg_pressed = 2131165208;
        public static final int transparent1 = 2131165207;
    }

    public static final class dimen {
        public static final int controller_height = 2131361805;
    }

    public static final class drawable {
        public static final int collapse = 2130837769;
        public static final int collapse_and_expand_selector = 2130837770;
        public static final int danmaku_selector = 2130837874;
        public static final int expand = 2130838754;
        public static final int hide_danmaku = 2130838801;
        public static final int ic_launcher = 2130838847;
        public static final int mediacontroller_button = 2130839105;
        public static final int mediacontroller_pause = 2130839106;
        public static final int mediacontroller_play = 2130839107;
        public static final int play_and_pause_selector = 2130839244;
        public static final int scrubber_control_disabled_holo = 2130839277;
        public static final int scrubber_control_focused_holo = 2130839278;
        public static final int scrubber_control_normal_holo = 2130839279;
        public static final int scrubber_control_pressed_holo = 2130839280;
        public static final int scrubber_control_selector_holo = 2130839281;
        public static final int scrubber_primary_holo = 2130839282;
        public static final int scrubber_progress_horizontal_holo_dark = 2130839283;
        public static final int scrubber_secondary_holo = 2130839284;
        public static final int scrubber_track_holo_dark = 2130839285;
        public static final int show_danmaku = 2130839310;
    }

    public static final class id {
        public static final int iv_collapse_and_expand = 2131428422;
        public static final int iv_danmaku = 2131428420;
        public static final int iv_play_and_pause = 2131428415;
        public static final int ll_collapse_and_expand = 2131428421;
        public static final int ll_play_info_container = 2131428416;
        public static final int mediacontroller_seekbar = 2131428418;
        public static final int mediacontroller_time_current = 2131428417;
        public static final int mediacontroller_time_total = 2131428419;
        public static final int name = 2131428594;
        public static final int render_view = 2131427333;
        public static final int table = 2131428593;
        public static final int track_list_view = 2131428169;
        public static final int value = 2131428595;
    }

    public static final class layout {
        public static final int fragment_track_list = 2130903327;
        public static final int mediacontroller = 2130903478;
        public static final int table_media_info = 2130903588;
        public static final int table_media_info_row1 = 2130903589;
        public static final int table_media_info_row2 = 2130903590;
        public static final int table_media_info_section = 2130903591;
    }

    public static final class string {
        public static final int N_A = 2131230810;
        public static final int TrackType_audio = 2131230843;
        public static final int TrackType_metadata = 2131230846;
        public static final int TrackType_subtitle = 2131230844;
        public static final int TrackType_timedtext = 2131230845;
        public static final int TrackType_unknown = 2131230847;
        public static final int TrackType_video = 2131230842;
        public static final int VideoView_ar_16_9_fit_parent = 2131230855;
        public static final int VideoView_ar_4_3_fit_parent = 2131230856;
        public static final int VideoView_ar_aspect_fill_parent = 2131230852;
        public static final int VideoView_ar_aspect_fit_parent = 2131230851;
        public static final int VideoView_ar_aspect_wrap_content = 2131230853;
        public static final int VideoView_ar_match_parent = 2131230854;
        public static final int VideoView_error_button = 2131230850;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131230848;
        public static final int VideoView_error_text_unknown = 2131230849;
        public static final int VideoView_player_AndroidMediaPlayer = 2131230861;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131230863;
        public static final int VideoView_player_IjkMediaPlayer = 2131230862;
        public static final int VideoView_player_none = 2131230860;
        public static final int VideoView_render_none = 2131230857;
        public static final int VideoView_render_surface_view = 2131230858;
        public static final int VideoView_render_texture_view = 2131230859;
        public static final int a_cache = 2131230824;
        public static final int close = 2131230811;
        public static final int exit = 2131230812;
        public static final int fps = 2131230822;
        public static final int ijkplayer_dummy = 2131230773;
        public static final int media_information = 2131230825;
        public static final int mediacontroller_play_pause = 2131230772;
        public static final int mi__selected_audio_track = 2131230841;
        public static final int mi__selected_video_track = 2131230840;
        public static final int mi_bit_rate = 2131230837;
        public static final int mi_channels = 2131230839;
        public static final int mi_codec = 2131230835;
        public static final int mi_frame_rate = 2131230836;
        public static final int mi_language = 2131230834;
        public static final int mi_length = 2131230831;
        public static final int mi_media = 2131230827;
        public static final int mi_pixel_format = 2131230829;
        public static final int mi_player = 2131230826;
        public static final int mi_profile_level = 2131230828;
        public static final int mi_resolution = 2131230830;
        public static final int mi_sample_rate = 2131230838;
        public static final int mi_stream_fmt1 = 2131230832;
        public static final int mi_type = 2131230833;
        public static final int pref_key_enable_background_play = 2131230775;
        public static final int pref_key_enable_detached_surface_texture = 2131230806;
        public static final int pref_key_enable_no_view = 2131230797;
        public static final int pref_key_enable_surface_view = 2131230800;
        public static final int pref_key_enable_texture_view = 2131230803;
        public static final int pref_key_last_directory = 2131230809;
        public static final int pref_key_pixel_format = 2131230790;
        public static final int pref_key_player = 2131230781;
        public static final int pref_key_using_android_player = 2131230778;
        public static final int pref_key_using_media_codec = 2131230784;
        public static final int pref_key_using_media_codec_auto_rotate = 2131230787;
        public static final int pref_key_using_opensl_es = 2131230793;
        public static final int pref_summary_enable_background_play = 2131230777;
        public static final int pref_summary_enable_detached_surface_texture = 2131230808;
        public static final int pref_summary_enable_no_view = 2131230799;
        public static final int pref_summary_enable_surface_view = 2131230802;
        public static final int pref_summary_enable_texture_view = 2131230805;
        public static final int pref_summary_using_android_player = 2131230780;
        public static final int pref_summary_using_media_codec = 2131230786;
        public static final int pref_summary_using_media_codec_auto_rotate = 2131230789;
        public static final int pref_summary_using_opensl_es = 2131230795;
        public static final int pref_title_enable_background_play = 2131230776;
        public static final int pref_title_enable_detached_surface_texture = 2131230807;
        public static final int pref_title_enable_no_view = 2131230798;
        public static final int pref_title_enable_surface_view = 2131230801;
        public static final int pref_title_enable_texture_view = 2131230804;
        public static final int pref_title_general = 2131230774;
        public static final int pref_title_ijkplayer_audio = 2131230792;
        public static final int pref_title_ijkplayer_video = 2131230783;
        public static final int pref_title_pixel_format = 2131230791;
        public static final int pref_title_player = 2131230782;
        public static final int pref_title_render_view = 2131230796;
        public static final int pref_title_using_android_player = 2131230779;
        public static final int pref_title_using_media_codec = 2131230785;
        public static final int pref_title_using_media_codec_auto_rotate = 2131230788;
        public static final int pref_title_using_opensl_es = 2131230794;
        public static final int recent = 2131230814;
        public static final int sample = 2131230813;
        public static final int settings = 2131230815;
        public static final int show_info = 2131230820;
        public static final int toggle_player = 2131230817;
        public static final int toggle_ratio = 2131230819;
        public static final int toggle_render = 2131230818;
        public static final int tracks = 2131230816;
        public static final int v_cache = 2131230823;
        public static final int vdec = 2131230821;
    }

    public static final class style {
        public static final int MediaController_SeekBar = 2131492866;
        public static final int MediaController_Text = 2131492867;
    }
}
