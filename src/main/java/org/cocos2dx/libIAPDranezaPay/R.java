package org.cocos2dx.libIAPDranezaPay;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int textView = 2131165445;
        public static final int frmDraneZa = 2131165323;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131034190;
        public static final int activity_vertical_margin = 2131034191;
    }

    public static final class layout {
        private layout() {}

        public static final int uinipin_layout = 2131361922;
    }

    public static final class menu {
        private menu() {}

        public static final int menu_main = 2131427328;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131492864;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131558428;
        public static final int hello_world = 2131558523;
        public static final int action_settings = 2131558427;
    }
}
