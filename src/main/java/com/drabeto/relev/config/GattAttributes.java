/*
 * Holds shared constants for the BLE device protocol: UUID strings for the main, OTA and
 * device-information services, integer message and status codes, and four parallel 11-entry tables
 * with two-entry per-region slices. No logic runs here; DeviceUUID parses the UUID strings. Most
 * arrays and strings are public, static and not final, so any code can reassign or change them and
 * every reader sees the change.
 */
package com.drabeto.relev.config;

public class GattAttributes {

    public static String SMS_APP_KEY = "YOUR_SMS_APP_KEY";
    public static String SMS_APP_SECRET = "YOUR_SMS_APP_SECRET";

    /**
     * Both use the Bluetooth SIG base UUID with the 16-bit codes 0x180A and 0x2A29 in the first
     * group, and unlike the vendor strings below they are final.
     */
    public static final String DEVICE_INFO_SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb";  //设备信息服务UUID
    public static final String DEVICE_VERSION_UUID = "00002a29-0000-1000-8000-00805f9b34fb";  //设备版本UUID

    /**
     * Within each three-string set only the last digit of the first group changes: 1 service, 2
     * read-write, 3 notify. The lowercase 'f393' parses like 'F393' because UUID.fromString reads
     * hex in either case.
     */
    public static String OTA_BL_BLE_Service = "6E400001-B5A3-f393-E0A9-E50E24DCCA9E";  //ota服务
    public static String OTA_BL_BLE_READ_WRITE = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";    //ota读写
    public static String OTA_BL_BLE_NOTIFY = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";    //ota通知

    public static String BL_BLE_Service = "00000001-B5A3-f393-E0A9-E50E24DCCA00";  //服务
    public static String BL_BLE_READ_WRITE = "00000002-B5A3-F393-E0A9-E50E24DCCA00";    //读写
    public static String BL_BLE_NOTIFY = "00000003-B5A3-F393-E0A9-E50E24DCCA00";    //通知

    /**
     * Codes 0x01 to 0x07 for scan and connection progress.
     */
    public static final int SCANNING_DEVICE = 0x01;   //扫描
    public static final int FIND_DEVICE = 0x02;   //找到设备
    public static final int DOWNLOAD_PLAN = 0x03;   //发送方案
    public static final int NOT_FIND_DEVICE = 0x04;   //扫描不到设备
    public static final int FIND_SERVICE = 0x05;   //连接到服务
    public static final int DOWNLOAD_FINISH = 0x06;   //方案接收完成
    public static final int NO_SERVICE = 0x07;   //未能连接到服务

    /**
     * These reuse 0x00 (also STATUS_FREE) and 0x03 (also DOWNLOAD_PLAN), so one switch over these
     * groups together cannot tell them apart.
     */
    public static final int UPDATE_CEEKBAR = 0x00; //更新进度条
    public static final int STATUD_SET_INDEX_INFO = 0x03; //写入方案信息
    public static String UPDATE_KEY = "YOUR_UPDATE_KEY";


    /**
     * The values 0x03, 0x0A and 0x0B are absent from this set; STATUS_INT (0x01) and STATUS_INIT
     * (0x0C) are distinct codes.
     */
    public static final int STATUS_FREE = 0x00;   //空闲状态
    public static final int STATUS_INT = 0x01;   //初始化
    public static final int STATUS_RUN = 0x02;   //开始运行
    public static final int STATUS_DOWNLOAD = 0x04;   //写入方案
    public static final int STATUS_START = 0x05;   //开始运行方案
    public static final int STATUS_PAUSE = 0x06;   //暂停
    public static final int STATUS_RESUME = 0x07;   //恢复
    public static final int STATUS_STOP = 0x08;   //停止
    public static final int STATUS_SET_RATE = 0x09;   //阶段
    public static final int STATUS_INIT = 0x0C;   //初始化
    public static final int STATUS_OTA_HEAD = 0x0D;   //OTA 第一步
    public static final int STATUS_OTA = 0x0E;   //OTA 中间步骤
    public static final int STATUS_OTA_FINISH = 0x0F;   //OTA 发送最后一包数据
    public static final int STATUS_RUN_OTA = 0x10;   //OTA 升级成功，开始运行
    public static final int STATUS_GET_POWER = 0x11;   //获取电量

    public static final int CRC_INDEX_DATA = 10;
    /**
     * 0x0B, separate from STATUS_GET_POWER (0x11).
     */
    public static final int GET_POWER = 0x0B;   //获取电源电量

    /**
     * Eleven four-byte rows: rows 0-9 form five consecutive pairs that the region tables below
     * repeat, and row 10 appears twice as dysmenorrhea_hashValue. treatmentTime, indexs and
     * positions use the same order, so entry i of each goes together.
     */
    public static byte[][] treatmentHashValue = {{0x12, 0x01, 0x00, 0x08},
            {0x22, 0x01, 0x00, 0x12},
            {0x13, 0x01, 0x00, 0x08},
            {0x23, 0x01, 0x00, 0x12},
            {0x10, 0x01, 0x00, 0x0a},
            {0x20, 0x01, 0x00, 0x14},
            {0x14, 0x01, 0x00, 0x0c},
            {0x24, 0x01, 0x00, 0x18},
            {0x15, 0x01, 0x00, 0x0f},
            {0x25, 0x01, 0x00, 0x1e},
            {0x11, 0x01, 0x00, 0x0f}
    };

    /**
     * These are separate literal arrays, so editing a row here does not change treatmentHashValue
     * or the reverse.
     */
    public static byte[][] dysmenorrhea_hashValue = {{0x11, 0x01, 0x00, 0x0f},
            {0x11, 0x01, 0x00, 0x0f}
    };

    public static byte[][] shoulder_hashValue = {{0x12, 0x01, 0x00, 0x08},
            {0x22, 0x01, 0x00, 0x12}
    };
    public static byte[][] neck_shoulder_hashValue = {{0x13, 0x01, 0x00, 0x08},
            {0x23, 0x01, 0x00, 0x12}
    };
    public static byte[][] lumbar_hashValue = {{0x10, 0x01, 0x00, 0x0a},
            {0x20, 0x01, 0x00, 0x14}
    };
    public static byte[][] above_knee_hashValue = {{0x14, 0x01, 0x00, 0x0c},
            {0x24, 0x01, 0x00, 0x18}
    };
    public static byte[][] below_knee_hashValue = {{0x15, 0x01, 0x00, 0x0f},
            {0x25, 0x01, 0x00, 0x1e}
    };


    /**
     * shoulder_time equals entries 0-1, neck_shoulder 2-3, lumbar 4-5, above_knee 6-7, below_knee
     * 8-9, and dysmenorrhea repeats entry 10.
     */
    public static int[] treatmentTime = {960, 1080, 960, 1080, 1200, 1200, 1440, 1440, 1800, 1800, 1800};
    public static int[] dysmenorrhea_time = {1800, 1800};
    public static int[] shoulder_time = {960, 1080};
    public static int[] neck_shoulder_time = {960, 1080};
    public static int[] lumbar_time = {1200, 1200};
    public static int[] above_knee_time = {1440, 1440};
    public static int[] below_knee_time = {1800, 1800};

    /**
     * In these byte literals 0x10 and 0x11 are 16 and 17; below_knee_index holds them as entries
     * 8-9 of indexs.
     */
    public static byte[] indexs = {0x06, 0x04, 0x03, 0x05, 0x02, 0x07, 0x08, 0x09, 0x10, 0x11, 0x01};
    public static byte[] dysmenorrhea_index = {0x01, 0x01};
    public static byte[] shoulder_index = {0x06, 0x04};
    public static byte[] neck_shoulder_index = {0x03, 0x05};
    public static byte[] lumbar_index = {0x02, 0x07};
    public static byte[] above_knee_index = {0x08, 0x09};
    public static byte[] below_knee_index = {0x10, 0x11};

    /**
     * Entries 0-9 run 0x02 to 0x0b with 0x01 last at index 10, so each region slice is two
     * consecutive values.
     */
    public static int[] positions = {0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x01};
    public static int[] dysmenorrhea_position = {0x01, 0x01};
    public static int[] shoulder_position = {0x02, 0x03};
    public static int[] neck_shoulder_position = {0x04, 0x05};
    public static int[] lumbar_position = {0x06, 0x07};
    public static int[] above_knee_position = {0x08, 0x09};
    public static int[] below_knee_position = {0x0a, 0x0b};
}
