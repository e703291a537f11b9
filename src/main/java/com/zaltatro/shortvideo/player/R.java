package com.zaltatro.shortvideo.player;

public final class R {
    private R() {
    }

    public static final class string {

        private string() {
        }

		public static final int app_name = 0x7f0f001d;
		public static final int external_memory_size_warming = 0x7f0f0057;

    }

}
