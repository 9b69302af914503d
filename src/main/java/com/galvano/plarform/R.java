package com.galvano.plarform;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int dice_push_icon = 2131165399;
        public static int ico_notification = 2131165412;
        public static int sdk_button = 2131165652;
        public static int sdk_close_button = 2131165653;
        public static int sdk_frame = 2131165654;
        public static int sdk_push_frame = 2131165655;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 2131558400;

        private mipmap() {
        }
    }

    public static final class string {
        public static int achievement_character_collector = 2131689505;
        public static int achievement_character_specialist = 2131689506;
        public static int achievement_cheapskate = 2131689507;
        public static int achievement_dice_creator = 2131689508;
        public static int achievement_dice_sculptor = 2131689509;
        public static int achievement_enhance_character = 2131689510;
        public static int achievement_evolve_character = 2131689511;
        public static int achievement_familiar_player = 2131689512;
        public static int achievement_famous_player = 2131689513;
        public static int achievement_gold_collector = 2131689514;
        public static int achievement_singles_match_expert = 2131689515;
        public static int achievement_singles_match_novice = 2131689516;
        public static int achievement_skill_card_collector = 2131689517;
        public static int achievement_skill_card_disposer = 2131689518;
        public static int achievement_skill_card_dumper = 2131689519;
        public static int achievement_skill_card_specialist = 2131689520;
        public static int achievement_team_match_expert = 2131689521;
        public static int achievement_team_match_novice = 2131689522;
        public static int app_id = 2131689524;
        public static int default_android_client_id = 2131689589;
        public static int default_web_client_id = 2131689590;
        public static int firebase_database_url = 2131689613;
        public static int gcm_defaultSenderId = 2131689615;
        public static int google_api_key = 2131689616;
        public static int google_app_id = 2131689617;
        public static int google_crash_reporting_api_key = 2131689618;
        public static int google_play_service_app_id = 2131689619;
        public static int google_storage_bucket = 2131689620;
        public static int joyple_facebook_application_id = 2131689621;
        public static int joyple_facebook_application_token = 2131689622;
        public static int joyple_fileprovider_authorities = 2131689623;
        public static int leaderboard_high_score = 2131689624;
        public static int package_name = 2131689688;
        public static int project_id = 2131689689;

        private string() {
        }
    }

    public static final class xml {
        public static int filepaths = 2131886083;
        public static int filepaths_god = 2131886084;

        private xml() {
        }
    }
}
