/*
 * Action strings that name device events, such as scanning, service discovery, plan start, pause,
 * resume and stop, electrode drop, battery level, OTA progress and version reads. Each is a public
 * static non-final String, so any code can reassign it and every later reader sees the new text.
 */
package com.drabeto.relev.config;

/**
 * From TREATMENT_STOP on, the strings carry an extra 'com.' segment, so comparisons must use the
 * exact text. FIND_SERVICE, NO_SERVICE, DOWNLOAD_FINISH, CRC_INDEX_DATA and GET_POWER also exist
 * as int constants in GattAttributes, so qualify them by class when both are in scope.
 */
public class IntentAction {

    //打开蓝牙
    public static String OPEN_BLUETOOTH = "com.drabeto.blemed.OPEN_BLUETOOTH";
    //电极片脱落
    public static String POLE_DROP = "com.drabeto.blemed.POLE_DROP";
    //扫描设备
    public static String SCANING_DEVICE = "com.drabeto.blemed.SCANING_DEVICE";
    //扫描当前运行的方案
    public static String SEACH_RUN_STATUS = "com.drabeto.blemed.SEACH_RUN_STATUS";
    //查询到当前运行的方案
    public static String RUN_STATUS = "com.drabeto.blemed.RUN_STATUS";
    //连接到服务
    public static String FIND_SERVICE = "com.drabeto.blemed.FIND_SERVICE";
    //连接到服务，治疗设置
    public static String TREATMENT_FIND_SERVICE = "com.drabeto.blemed.TREATMENT_FIND_SERVICE";
    //方案下载完成
    public static String DOWNLOAD_FINISH = "com.drabeto.blemed.DOWNLOAD_FINISH";
    //开始方案
    public static String PLAN_START = "com.drabeto.blemed.PLAN_START";
    //暂停方案
    public static String PLAN_PAUSE = "com.drabeto.blemed.PLAN_PAUSE";
    //恢复方案
    public static String PLAN_RESUME = "com.drabeto.blemed.PLAN_RESUME";
    //停止方案
    public static String PLAN_STOP = "com.drabeto.blemed.PLAN_STOP";
    //未连接到服务
    public static String NO_SERVICE = "com.drabeto.blemed.NO_SERVICE";
    //未连接到服务，方案设置
    public static String TREATMENT_NO_SERVICE = "com.drabeto.blemed.TREATMENT_NO_SERVICE";
    //停止治疗
    public static String TREATMENT_STOP = "com.drabeto.blemed.com.TREATMENT_STOP";
    //校验码、索引
    public static String CRC_INDEX_DATA = "com.drabeto.blemed.com.CRC_INDEX_DATA";
    //电量过低
    public static String BATTERY_LOW = "com.drabeto.blemed.com.BATTERY_LOW";
    //获取电量
    public static String GET_POWER = "com.drabeto.blemed.com.GET_POWER";
    //OTA完成
    public static String OTA_FINISH = "com.drabeto.blemed.com.OTA_FINISH";
    //OTA进程
    public static String OTA_PROCESS = "com.drabeto.blemed.com.OTA_PROCESS";
    //OTA中断
    public static String OTA_ERROR = "com.drabeto.blemed.com.OTA_ERROR";
    //获取设备版本号
    public static String GET_VERSION = "com.drabeto.blemed.com.GET_VERSION";


}
