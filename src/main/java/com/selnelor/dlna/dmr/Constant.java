package com.selnelor.dlna.dmr;

/**
 * 
 * DLNA dmr static params
 *
 */
public class Constant {
    /*
     * 播放开始Action
     */
    public static final int DMR_ACTION_START = 0x100;

    /*
     * 播放Action
     */
    public static final int DMR_ACTION_PLAY = 0x101;

    /*
     * 暂停Action
     */
    public static final int DMR_ACTION_PAUSE = 0x102;

    /*
     * 停止Action
     */
    public static final int DMR_ACTION_STOP = 0x103;

    /*
     * 广播回调参数：回调接口地址
     */
    public static final String DMR_CONTROLLED_URL = "url";

    /*
     * 广播回调参数:回调接口动作
     */
    public static final String DMR_CONTROLLED_ACTION = "com.selnelor.dlna.dmr.CALLED_ACTION";

    /*
     * 回调参数：用户自定义参数
     */
    public static final String DMR_CONTROLLED_PARAM = "param";

    /*
     * 获得回调参数值
     */
    public static final String DMR_CONTROLLED_ACTION_CODE = "action";

    /*
     * MR 状态：无媒体播放
     */
    public static final int DMR_STATE_NO_MEDIA_PRESENT = 0;

    /*
     * MR 状态：停止播放
     */
    public static final int DMR_STATE_STOPPED = 1;

    /*
     * MR 状态：播放
     */
    public static final int DMR_STATE_PLAYING = 2;

    /*
     * MR 状态：暂停播放
     */
    public static final int DMR_STATE_PAUSED_PLAYBACK = 3;

    /*
     * MR 状态：转换状态
     */
    public static final int DMR_STATE_TRANSITIONING = 4;

    /*
     * MR 状态：数据录制
     */
    public static final int DMR_STATE_RECORDING = 5;

    /*
     * MR 状态：数据暂停录制
     */
    public static final int DMR_STATE_PAUSED_RECODING = 6;

    /*
     * 启动视频播放界面的Action
     */
    public static final String START_VIDEO_ACTIVITY_ACTION = "com.selnelor.dlna.dmr.action.video";

    /*
     * 启动图片播放界面的Action
     */
    public static final String START_IMAGE_ACTIVITY_ACTION = "com.selnelor.dlna.dmr.action.image";

    /*
     * 启动媒体播放的Action
     */
    public static final String START_PLAYER_ACTIVITY_ACTION = "com.selnelor.dlna.dmr.action.player";

    /*
     * 文件格式定义:disk video
     */
    public static final int FILE_TYPE_LOCAL_VIDEO = 0;

    /*
     * 文件格式定义:disk audio
     */
    public static final int FILE_TYPE_LOCAL_AUDIO = 1;

    /*
     * 文件格式定义：disk image
     */
    public static final int FILE_TYPE_LOCAL_IMAGE = 2;

    /*
     * 文件格式定义：dms video
     */
    public static final int FILE_TYPE_DMS_VIDEO = 3;

    /*
     * 文件格式定义：dms audio
     */
    public static final int FILE_TYPE_DMS_AUDIO = 4;

    /*
     * 文件格式定义：dms image
     */
    public static final int FILE_TYPE_DMS_IMAGE = 5;

    /*
     * 文件格式定义：dmc video
     */
    public static final int FILE_TYPE_VIDEO_BY_DMC = 6;

    /*
     * 文件格式定义：dmc audio
     */
    public static final int FILE_TYPE_AUDIO_BY_DMC = 7;

    /*
     * 文件格式定义：dmc image
     */
    public static final int FILE_TYPE_IMAGE_BY_DMC = 8;

    /*
     * 文件内容地址
     */
    public static final String FILE_PLAY_PATH = "fileName";

    /*
     * 文件格式类型
     */
    public static final String FILE_PLAY_TYPE = "fileType";

    /*
     * MediaServer内容类型
     */
    public static final String FILE_CONTENT_TYPE = "contentType";

    /*
     * MediaServer内容长度
     */
    public static final String FILE_CONTENT_LENGTH = "contentLength";
}
