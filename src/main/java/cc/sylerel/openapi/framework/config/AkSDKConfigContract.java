package cc.sylerel.openapi.framework.config;

/**
 * 游戏SDK配置契约类
 */
public class AkSDKConfigContract {
    /**
     * SDK配置文件名称
     */
    public static final String SDK_CONFIG_NAME = "dkmpsdk_Config.json";

    /**
     * SDK调试模式名称
     */
    public static final String SDK_DEBUG_NAME = "AK_DEBUG";

    /**
     * SDK渠道配置文件名称
     */
    public static final String SDK_CHANNEL_NAME = "dkmpsdk_Channel.json";

    /**
     * SDK渠道ID名称
     */
    public static final String SDK_CHANNEL_ID_NAME = "AK_CHANNEL_ID";

    /**
     * UC渠道名称
     */
    public static final String SDK_UC_CHANNEL_NAME = "AK_UC_CHANNEL";

    /**
     * 游戏ID名称
     */
    public static final String SDK_GAME_ID_NAME = "AK_GAME_ID";

    /**
     * 游戏包名名称
     */
    public static final String SDK_GAME_PKG_NAME = "AK_GAME_PKG";

    /**
     * SDK游戏名称
     */
    public static final String SDK_GAME_NAME = "AK_GAME_NAME";

    /**
     * SDK游戏包名
     */
    public static final String SDK_GAME_PACKAGE_NAME = "AK_GAME_PACKAGE";


    /**
     * SDK快手ID名称
     */
    public static final String SDK_KUAI_ID_NAME = "AK_KUAI_ID";

    /**
     * SDK快手名称
     */
    public static final String SDK_KUAI_NAME_NAME = "AK_KUAI_NAME";

    /**
     * SDK头条ID名称
     */
    public static final String SDK_TOUTIAO_ID_NAME = "AK_TOUTIAO_ID";

    /**
     * SDK头条名称
     */
    public static final String SDK_TOUTIAO_NAME_NAME = "AK_TOUTIAO_NAME";

    /**
     * SDK广点通ID名称
     */
    public static final String SDK_GDT_ID_NAME = "AK_GDT_ID";

    /**
     * SDK广点通上报间隔
     */
    public static final String SDK_GDT_UP_TIMES_NAME = "up_gdt_times";

    /**
     * SDK广点通KEY名称
     */
    public static final String SDK_GDT_KEY_NAME = "AK_GDT_KEY";

    /**
     * UC ID名称
     */
    public static final String SDK_UC_ID_NAME = "AK_UC_ID";

    /**
     * 微信ID名称
     */
    public static final String SDK_WX_ID_NAME = "WX_APP_ID";

    /**
     * 帮助文本名称
     */
    public static final String KF_TEXT_NAME = "kf_text";

    /**
     * 服务热线名称
     */
    public static final String SERVICE_PHONE_NAME = "service_phone";

    /**
     * 统计SDK插件
     */
    public static final String SDK_STATISTICS_PLUGIN_NAME = "SDK_STATISTICS_PLUGIN";

    /**
     * 推送SDK插件
     */
    public static final String SDK_PUSH_PLUGIN_NAME = "SDK_PUSH_PLUGIN";

    /**
     * 插件SDK
     */
    public static final String SDK_PLUGIN_NAME = "SDK_PLUGIN";

    /**
     * 横竖屏
     */
    public static final String SDK_ORIENTATION_NAME = "AK_ORIENTATION";

    /**
     * 合作方ID
     */
    public static final String SDK_PARTNER_ID_NAME = "AK_PARTNER_ID";

    /**
     *  展示协议
     */
    public static final String SHOW_AGREEMENT_NAME = "show_privacy";
}
