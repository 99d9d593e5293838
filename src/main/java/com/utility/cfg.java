/*
 * App settings: the distribution channel, which MainApplicaion resolves at process start before
 * Umeng reads it, and the privacy policy that PrivacyActivity shows in full.
 */
package com.utility;

public class cfg {
    /** A channel that contains "TouTiao" is replaced at start by the one written into the APK. */
    public static String TopOn_Channel = "Xiaomi";

    public static String privacyText = "本应用由开发者提供。我们重视您的个人信息保护，请您在使用前仔细阅读本政策。\n\n"
            + "一、我们收集的信息\n"
            + "1. 设备信息：设备型号、操作系统版本、IMEI、OAID、Android ID，用于账号安全、统计分析与广告归因。\n"
            + "2. 存储权限：用于保存游戏进度与缓存广告素材。\n"
            + "3. 网络信息：联网状态，用于加载游戏内容与广告。\n\n"
            + "二、第三方服务\n"
            + "本应用接入了小米游戏服务（登录与退出）、小米广告服务、友盟统计与 Adjust 归因服务，这些服务会按其各自的隐私政策收集必要的设备信息。\n\n"
            + "三、信息的使用与保护\n"
            + "我们仅在实现上述功能所必需的范围内使用您的信息，不会出售您的个人信息。您可以在系统设置中关闭相应权限。\n\n"
            + "四、未成年人保护\n"
            + "未满十四周岁的用户应在监护人同意和指导下使用本应用。\n\n"
            + "五、联系我们\n"
            + "如对本政策有任何疑问，请通过应用商店页面中的开发者联系方式与我们联系。";

    public static String privacyTitle() {
        return "用户协议与隐私政策";
    }
}
