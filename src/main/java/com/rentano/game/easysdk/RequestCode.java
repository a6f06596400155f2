/*
 * Constants passed as the type argument of onEasyResult, telling the game which operation a result
 * belongs to.
 */
package com.rentano.game.easysdk;

public class RequestCode {
    // 初始化
    public static final int Init = 0;
    // 登出
    public static final int LogOut = 6;
    // 登录
    public static final int Login = 1;
    // 统计数据
    public static final int TrackingData = 3;
    // 退出
    public static final int Exit = 4;
    // 执行
    public static final int Execute = 5;
    // 支付
    public static final int Pay = 2;
}
