package com.bradero.ghsdk;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ghsdk_abc_ic_clear_mtrl_alpha = 2131230916;
        private drawable() {
        }
    }
}
