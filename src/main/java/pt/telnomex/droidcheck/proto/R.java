package pt.telnomex.droidcheck.proto;

public final class R {
    private R() {}

    public static final class style {
        public static int Theme_DroidCheck = 2131361802;

        private style() {}
    }

    public static final class plurals {
        public static int home_attention_title = 2131230720;
        public static int home_last_scan = 2131230721;
        public static int r_recent_days = 2131230722;

        private plurals() {}
    }

    public static final class string {
        public static int app_name = 2131296261;

        public static int verdict_threat = 2131296420;
        public static int verdict_review = 2131296419;
        public static int verdict_ok = 2131296418;
        public static int home_scanning = 2131296290;

        public static int home_threat_body = 2131296291;
        public static int home_review_body = 2131296289;
        public static int home_ok_title = 2131296287;
        public static int home_ok_body = 2131296286;
        public static int home_never_title = 2131296285;
        public static int home_never_body = 2131296284;
        public static int home_proto_note = 2131296288;
        public static int home_diag = 2131296282;
        public static int home_diag_sub = 2131296283;

        public static int origin_file = 2131296357;

        public static int how_remove = 2131296292;
        public static int step_stop = 2131296402;
        public static int step_admin = 2131296399;
        public static int step_acc = 2131296398;
        public static int step_notif = 2131296400;
        public static int step_uninstall = 2131296403;
        public static int step_open_settings = 2131296401;
        public static int open = 2131296356;
        public static int ok = 2131296355;
        public static int yes = 2131296422;
        public static int no = 2131296353;
        public static int why = 2131296421;
        public static int cant_remove = 2131296270;
        public static int removed = 2131296385;

        public static int show_all_ok = 2131296393;

        public static int tech_info = 2131296406;
        public static int ti_package = 2131296411;
        public static int ti_version = 2131296414;
        public static int ti_installed = 2131296409;
        public static int ti_signer = 2131296412;
        public static int ti_installer = 2131296410;
        public static int ti_components = 2131296408;
        public static int ti_stopped = 2131296413;

        public static int unknown = 2131296417;

        public static int results_title = 2131296386;
        public static int back = 2131296262;

        public static int safe_mode_title = 2131296388;
        public static int safe_mode_body = 2131296387;

        public static int actions = 2131296259;
        public static int action_see = 2131296258;
        public static int action_scan = 2131296257;
        public static int action_rescan = 2131296256;

        public static int r_recent_t = 2131296376;
        public static int r_bait_t = 2131296363;
        public static int r_bait_d = 2131296362;
        public static int r_side_t = 2131296380;
        public static int r_side_by = 2131296378;
        public static int r_side_file = 2131296379;
        public static int r_admin_t = 2131296361;
        public static int r_admin_d = 2131296360;
        public static int r_acc_t = 2131296359;
        public static int r_acc_d = 2131296358;
        public static int r_notif_t = 2131296371;
        public static int r_notif_d = 2131296370;
        public static int r_over_t = 2131296375;
        public static int r_over_d = 2131296374;
        public static int r_recent_today = 2131296377;
        public static int r_notif_unconfirmed_t = 2131296373;
        public static int r_notif_unconfirmed_d = 2131296372;
        public static int r_inst_t = 2131296369;
        public static int r_inst_d = 2131296368;
        public static int r_hidden_t = 2131296365;
        public static int r_hidden_d = 2131296364;
        public static int r_imit_t = 2131296367;
        public static int r_imit_d = 2131296366;
        public static int r_sms_t = 2131296382;
        public static int r_sms_d = 2131296381;

        public static int sec_threat = 2131296391;
        public static int sec_review = 2131296390;
        public static int sec_ok = 2131296389;

        public static int diag_title = 2131296280;
        public static int diag_intro = 2131296279;
        public static int diag_intents = 2131296278;
        public static int diag_copy = 2131296276;
        public static int diag_copied = 2131296275;
        public static int diag_empty = 2131296277;

        private string() {}
    }
}
