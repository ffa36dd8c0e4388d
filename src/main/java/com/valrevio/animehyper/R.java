package com.valrevio.animehyper;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int about_app = 2131361806;
        public static final int ad_click = 2131361865;
        public static final int ad_is_loading = 2131361868;
        public static final int anime = 2131361879;
        public static final int anime_cover = 2131361880;
        public static final int anime_cover_loading = 2131361881;
        public static final int anime_epNum = 2131361882;
        public static final int anime_episode = 2131361883;
        public static final int anime_large_cover = 2131361884;
        public static final int anime_list = 2131361885;
        public static final int anime_list_loading = 2131361886;
        public static final int anime_more_info = 2131361887;
        public static final int anime_name = 2131361888;
        public static final int anime_season = 2131361889;
        public static final int anime_small_cover = 2131361890;
        public static final int anime_state = 2131361891;
        public static final int anime_story = 2131361892;
        public static final int anime_studio = 2131361893;
        public static final int anime_studio_text = 2131361894;
        public static final int anime_type = 2131361895;
        public static final int anime_year = 2131361896;
        public static final int annonce_anime_cover = 2131361897;
        public static final int app = 2131361900;
        public static final int app_bar = 2131361901;
        public static final int backward = 2131361909;
        public static final int bottom_nav = 2131361921;
        public static final int bt_close = 2131361926;
        public static final int bt_fullscreen = 2131361927;
        public static final int category_list = 2131361934;
        public static final int category_name = 2131361935;
        public static final int click = 2131361954;
        public static final int close = 2131361958;
        public static final int delete_all_bt = 2131361981;
        public static final int delete_data = 2131361982;
        public static final int delete_download = 2131361983;
        public static final int delete_file = 2131361984;
        public static final int download_recycle = 2131362001;
        public static final int download_update = 2131362002;
        public static final int downloadit = 2131362003;
        public static final int downloadit_hd = 2131362004;
        public static final int downloadit_hd2 = 2131362005;
        public static final int downloadit_sd = 2131362006;
        public static final int downloadit_sd2 = 2131362007;
        public static final int downloadit_share = 2131362008;
        public static final int downloadit_simple = 2131362009;
        public static final int episode = 2131362034;
        public static final int episode_click = 2131362035;
        public static final int episode_name = 2131362036;
        public static final int episodes_list = 2131362037;
        public static final int exit = 2131362038;
        public static final int exo_duration = 2131362052;
        public static final int exo_pause = 2131362067;
        public static final int exo_play = 2131362068;
        public static final int exo_position = 2131362071;
        public static final int exo_progress = 2131362073;
        public static final int facebook_app_groupe = 2131362091;
        public static final int facebook_app_page = 2131362092;
        public static final int facebook_creator = 2131362093;
        public static final int facebook_creator_profile = 2131362094;
        public static final int facebook_groupe = 2131362095;
        public static final int facebook_page = 2131362096;
        public static final int facebook_studio = 2131362097;
        public static final int facebook_studio_page = 2131362098;
        public static final int favorite_badge = 2131362100;
        public static final int favorite_button = 2131362101;
        public static final int favorite_list = 2131362102;
        public static final int favorite_list_loading = 2131362103;
        public static final int flr_badge = 2131362119;
        public static final int forward = 2131362121;
        public static final int frame_nav = 2131362123;
        public static final int go_to_groupe = 2131362128;
        public static final int home_list = 2131362140;
        public static final int image_setting = 2131362150;
        public static final int instagram_login = 2131362156;
        public static final int instagram_login_web = 2131362157;
        public static final int item_click = 2131362167;
        public static final int last_watched_button = 2131362172;
        public static final int loading = 2131362183;
        public static final int loading_thanks = 2131362184;
        public static final int login = 2131362185;
        public static final int nav_favorite = 2131362261;
        public static final int nav_home = 2131362262;
        public static final int nav_library = 2131362263;
        public static final int nav_more = 2131362264;
        public static final int nav_news = 2131362265;
        public static final int nothing_in = 2131362281;
        public static final int play_episode = 2131362305;
        public static final int play_pause_download = 2131362306;
        public static final int playit = 2131362307;
        public static final int playit_hd = 2131362308;
        public static final int playit_hd2 = 2131362309;
        public static final int playit_sd = 2131362310;
        public static final int playit_sd2 = 2131362311;
        public static final int please_wait = 2131362312;
        public static final int progress_bar = 2131362315;
        public static final int progress_text = 2131362318;
        public static final int quality = 2131362319;
        public static final int quality_list = 2131362320;
        public static final int retry_connection = 2131362324;
        public static final int scroll_episodes = 2131362345;
        public static final int search_bar = 2131362348;
        public static final int search_bt = 2131362349;
        public static final int search_button = 2131362350;
        public static final int search_episode = 2131362353;
        public static final int search_word = 2131362359;
        public static final int server_1 = 2131362363;
        public static final int server_2 = 2131362364;
        public static final int server_3 = 2131362365;
        public static final int server_4 = 2131362366;
        public static final int show_episodes = 2131362373;
        public static final int special_thanks = 2131362387;
        public static final int speed = 2131362388;
        public static final int splash_loading = 2131362390;
        public static final int splash_screen = 2131362391;
        public static final int task1 = 2131362430;
        public static final int task2 = 2131362431;
        public static final int task3 = 2131362432;
        public static final int task4 = 2131362433;
        public static final int task5 = 2131362434;
        public static final int thanks_click = 2131362456;
        public static final int thanks_name = 2131362457;
        public static final int thumb = 2131362458;
        public static final int thumbnail = 2131362459;
        public static final int to_downloads = 2131362464;
        public static final int update_version = 2131362481;
        public static final int video_player = 2131362485;
        public static final int volume_bar = 2131362493;
        public static final int volume_menu = 2131362494;
        public static final int volume_text = 2131362495;
        public static final int watch_state = 2131362496;
        public static final int web = 2131362497;
        public static final int web_top_bar = 2131362498;
    }

    public static final class color {
        private color() {}

        public static final int black = 2131099695;
        public static final int black_100 = 2131099696;
        public static final int black_200 = 2131099697;
        public static final int green_100 = 2131099765;
        public static final int ic_launcher_background = 2131099768;
        public static final int purple_200 = 2131100253;
        public static final int purple_500 = 2131100254;
        public static final int purple_700 = 2131100255;
        public static final int teal_200 = 2131100269;
        public static final int teal_700 = 2131100270;
        public static final int white = 2131100276;
    }

    public static final class drawable {
        private drawable() {}

        public static final int app_title_logo = 2131230816;
        public static final int bt_background_solid = 2131230857;
        public static final int bt_background_stroke = 2131230858;
        public static final int bt_background_stroke_white = 2131230859;
        public static final int circle_stroke = 2131230868;
        public static final int click_animation = 2131230869;
        public static final int click_animation_round = 2131230870;
        public static final int facebook_icon = 2131230955;
        public static final int gradient_black = 2131230960;
        public static final int gradient_shadow = 2131230961;
        public static final int gradient_shadow_2 = 2131230962;
        public static final int gradient_simple = 2131230963;
        public static final int gradient_white = 2131230964;
        public static final int ic_account = 2131230965;
        public static final int ic_add_person = 2131230966;
        public static final int ic_backward = 2131230967;
        public static final int ic_close = 2131230969;
        public static final int ic_delete = 2131230970;
        public static final int ic_delete_all = 2131230971;
        public static final int ic_delete_outline = 2131230972;
        public static final int ic_download = 2131230973;
        public static final int ic_eye = 2131230974;
        public static final int ic_favorited = 2131230975;
        public static final int ic_forward = 2131230976;
        public static final int ic_fullscreen = 2131230977;
        public static final int ic_fullscreen_exit = 2131230978;
        public static final int ic_home = 2131230979;
        public static final int ic_info = 2131230980;
        public static final int ic_instagram_fill = 2131230981;
        public static final int ic_instagram_stroke = 2131230982;
        public static final int ic_launcher_background = 2131230984;
        public static final int ic_launcher_foreground = 2131230985;
        public static final int ic_left = 2131230986;
        public static final int ic_library = 2131230987;
        public static final int ic_love = 2131230988;
        public static final int ic_more = 2131230992;
        public static final int ic_new = 2131230997;
        public static final int ic_no_net = 2131230998;
        public static final int ic_not_favorited = 2131230999;
        public static final int ic_pause = 2131231000;
        public static final int ic_person = 2131231001;
        public static final int ic_play = 2131231002;
        public static final int ic_search = 2131231003;
        public static final int ic_settings = 2131231004;
        public static final int ic_sort = 2131231005;
        public static final int ic_volume = 2131231006;
        public static final int loading = 2131231007;
        public static final int logo = 2131231008;
        public static final int mask_backward = 2131231017;
        public static final int mask_forward = 2131231018;
        public static final int quality_selector_background = 2131231055;
        public static final int round_green_button = 2131231056;
        public static final int round_shape = 2131231057;
        public static final int shape_round_black = 2131231060;
        public static final int splash_loading = 2131231061;
        public static final int studio_logo = 2131231062;
        public static final int whatsapp_icon = 2131231068;
    }

    public static final class font {
        private font() {}

        public static final int cera_pro_medium = 2131296256;
        public static final int momcake_bold = 2131296257;
        public static final int momcake_thin = 2131296258;
        public static final int poppins_bold = 2131296259;
        public static final int poppins_regular = 2131296260;
        public static final int quest_bold = 2131296261;
        public static final int quest_regular = 2131296262;
    }

    public static final class layout {
        private layout() {}

        public static final int about_app = 2131558428;
        public static final int activity_main = 2131558429;
        public static final int activity_rotate_video_player = 2131558430;
        public static final int activity_simple_video_player = 2131558431;
        public static final int ad_loading = 2131558432;
        public static final int anime_info = 2131558433;
        public static final int anime_list = 2131558434;
        public static final int anime_list_item = 2131558435;
        public static final int annonce_list_item = 2131558436;
        public static final int annonce_list_main_item = 2131558437;
        public static final int app_title_logo = 2131558438;
        public static final int are_you_sure = 2131558440;
        public static final int category_list_item = 2131558441;
        public static final int delete_are_you_sure = 2131558443;
        public static final int download_list = 2131558459;
        public static final int download_list_item = 2131558460;
        public static final int download_selector = 2131558461;
        public static final int episode_list = 2131558462;
        public static final int episodes_list_item = 2131558463;
        public static final int favorite_list = 2131558475;
        public static final int groupe_invitation = 2131558476;
        public static final int home_list = 2131558477;
        public static final int home_list_item = 2131558478;
        public static final int instagram_login = 2131558479;
        public static final int menu_list = 2131558516;
        public static final int news_list = 2131558547;
        public static final int news_list_item = 2131558548;
        public static final int no_internet_activity = 2131558549;
        public static final int please_login_instagram = 2131558565;
        public static final int please_wait = 2131558566;
        public static final int please_wait_web = 2131558567;
        public static final int quality_selector_facebook = 2131558568;
        public static final int quality_selector_instagram = 2131558569;
        public static final int quality_selector_instagram_item = 2131558570;
        public static final int rotate_custom_controller = 2131558571;
        public static final int search_episode = 2131558572;
        public static final int server_selector_facebook = 2131558576;
        public static final int server_selector_instagram = 2131558577;
        public static final int simple_custom_controller = 2131558578;
        public static final int special_thanks_item = 2131558579;
        public static final int splash_screen = 2131558580;
        public static final int update_available = 2131558598;
        public static final int video_loading = 2131558599;
        public static final int video_loading_web = 2131558600;
        public static final int way_selector = 2131558601;
    }

    public static final class menu {
        private menu() {}

        public static final int app_menu = 2131623936;
        public static final int app_menu_fake = 2131623937;
        public static final int bottom_navigation = 2131623938;
        public static final int download_menu = 2131623939;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_foreground = 2131689473;
        public static final int ic_launcher_round = 2131689474;
    }

    public static final class raw {
        private raw() {}

        public static final int splash_animation = 2131820545;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131886108;
    }

    public static final class style {
        private style() {}

        public static final int ArabicFont = 2131951624;
        public static final int Theme_AnimeHyper = 2131952160;
        public static final int Theme_AnimeHyper_ActionBar = 2131952161;
        public static final int Theme_AnimeHyper_ActionBar_TitleText = 2131952162;
        public static final int Theme_NoBar = 2131952264;
        public static final int collapsedTitle = 2131952713;
        public static final int expandedTitle = 2131952734;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;
    }
}
