package com.torbedor.app.mmkvstore;

/** @noinspection ALL*/
public final class R {
    private R() {
    }

    public static final class id {
        public static final int glide_tag_id = 2131298305;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886368;

        private string() {
        }
    }

}
