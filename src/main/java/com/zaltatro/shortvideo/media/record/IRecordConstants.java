/*
 * Integer codes shared by the recording and playback code: player and recorder states, error
 * codes, event types, audio and video effect types and playback speeds. The values are plain
 * identifiers compared for equality, so the same number means different things in different
 * groups. For example, 4 is KPLAYER_STATUS_PAUSE but also KPLAYER_R_STATUS_STOP and
 * KPLAYER_COMPLETION.
 */
package com.zaltatro.shortvideo.media.record;

public interface IRecordConstants {

    /** player status **/
    int KPLAYER_STATUS_IDLE = 0;
    int KPLAYER_STATUS_PREPARING = 1;
    int KPLAYER_STATUS_PREPARED = 2;
    int KPLAYER_STATUS_PLAYING = 3;
    int KPLAYER_STATUS_PAUSE = 4;
    int KPLAYER_STATUS_ERROR = 5;
    int KPLAYER_STATUS_STOP = 6;
    
    /** error codes **/
    int KPLAYER_ERROR_NONE = 0;
    int KPLAYER_ERROR_UNKNOWN = 1;
    int KPLAYER_ERROR_BROKEN_FILE = 2;
    int KPLAYER_ERROR_CREATE_PLAYER_FAILED = 7;
    int KPLAYER_ERROR_CREATE_RECORDER_FAILED = 8;
    int KPLAYER_ERROR_VIDEO_BUFFERQUEUE_FULL = 9;
    int KPLAYER_ERROR_GET_AUDIO_FAILED = 10;
    int KPLAYER_ERROR_CREATE_HARDWARE_RECORD_ERROR = 11;
    int KPLAYER_ERROR_HARDWARE_RECORD_EXCEPTION = 12;
    /**
     * The error codes are declared out of numeric order, but together they use each value from 0
     * to 12 exactly once, so an added code must avoid that range to stay unique.
     */
    int KPLAYER_ERROR_READ_FRAME_ERROR = 6;
    int KPLAYER_ERROR_WRITE_HEAD_ERROR = 3;
    int KPLAYER_ERROR_WRITE_TRAILER_ERROR = 4;
    int KPLAYER_ERROR_WRITE_FRAME_FAILED = 5;


    /** event */
    int KPLAYER_NOP = 0;
    int KPLAYER_PREPARED = 1;
    int KPLAYER_START_RECORD = 2;
    int KPLAYER_PREPARED_RECORD = 3;
    int KPLAYER_COMPLETION = 4;
    int KPLAYER_SEEK_COMPLETION = 5;
    int KPLAYER_ERROR = 6;
    int KPLAYER_INFO = 7;

    /**
     * Recorder states are numbered apart from player states and have no prepared or error state.
     */
    int KPLAYER_R_STATUS_IDLE = 0;
    int KPLAYER_R_STATUS_PREPARING = 1;
    int KPLAYER_R_STATUS_RECORDING = 2;
    int KPLAYER_R_STATUS_PAUSE = 3;
    int KPLAYER_R_STATUS_STOP = 4;

    /* audio effect type */
    int EFFECT_ENVIRONMENTALREVERB = 0;
    int EFFECT_EQUALIZER = 1;
    int EFFECT_SOUNDTOUCH_JINGLING = 2;
    int EFFECT_SOUNDTOUCH_MOSHOU = 3;
    int EFFECT_ELECTRONIC = 4;
    int EFFECT_ENVIRONMENTALREVERB_RECORDSTUDIO = 5;
    int EFFECT_ENVIRONMENTALREVERB_KTV = 6;
    int EFFECT_ENVIRONMENTALREVERB_THEATER = 7;
    int EFFECT_ENVIRONMENTALREVERB_CONCERT = 8;


    /* video effect type */
    int VideoeffectType_HeiBai = 0;
    int VideoeffectType_JingXiang = 1;
    int VideoeffectType_LingHunChuQiao = 2;
    int VideoeffectType_DouDong = 3;
    int VideoeffectType_HuanJue = 4;
    int VideoeffectType_70S = 5;
    /**
     * -1 lies outside the 0 to 5 range of the other video effect types.
     */
    int VideoeffectType_NoEffect = -1;

    /**
     * Speed values are identifiers, not multipliers: SPEED_DOUBLE is 2 but SPEED_FOUR_TIMES is 1.
     */
    int SPEED_NORMAL = 0;
    int SPEED_FOUR_TIMES = 1;
    int SPEED_DOUBLE = 2;
    int SPEED_HALF = 3;
    int SPEED_QUARTER = 4;

    /**
     * Takes -1, the same value as VideoeffectType_NoEffect and outside the 0 to 8 range of the
     * EFFECT_ constants.
     */
    int AE_NoEffect = -1;
}
