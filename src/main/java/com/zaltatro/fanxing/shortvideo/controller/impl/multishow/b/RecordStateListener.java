package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.b;

public interface RecordStateListener {
    void pausePlay();
    void startPlay();
    class StateDispatcher {
        /**
         * Maps a numeric state onto the listener: 1 calls pausePlay, 2 calls startPlay, and any other
         * value or a null listener does nothing.
         */
        public static void dispatchState(RecordStateListener recordStateListener, int state) {
            if(recordStateListener == null) {
                return;
            }
            switch (state) {
                case 1:
                    recordStateListener.pausePlay();
                    break;
                case 2:
                    recordStateListener.startPlay();
                    break;
            }
        }
    }
}
