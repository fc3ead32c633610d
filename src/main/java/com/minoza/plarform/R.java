package com.minoza.plarform;

public final class R {

    private R() {}

    public static final class xml {

        private xml() {}

        public static final int filepaths = 2132082690;
        public static final int network_security_config = 2132082693;
        public static final int provider_paths = 2132082694;
    }
    public static final class string {

        private string() {}

        public static final int app_id = 2131886169;
        public static final int app_name = 2131886170;
        public static final int default_web_client_id = 2131886255;
        public static final int facebook_app_id = 2131886257;
        public static final int facebook_client_token = 2131886258;
        public static final int fb_login_protocol_scheme = 2131886265;
        public static final int push_name = 2131886338;

    }
    public static final class drawable {

        private drawable() {}

        public static final int ic_noti = 2131231055;
        public static final int ic_noti_large = 2131231056;
    }
}
