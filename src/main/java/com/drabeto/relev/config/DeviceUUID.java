/*
 * Parses the service and characteristic UUID strings from GattAttributes into UUID constants for
 * the main data service, the OTA service and the device-information version characteristic.
 */
package com.drabeto.relev.config;

import java.util.UUID;

public class DeviceUUID {
    /**
     * Each value is read once when this class initializes, so later reassignment of the non-final
     * strings in GattAttributes is not seen here.
     */
    public static final UUID uuid = UUID.fromString(GattAttributes.BL_BLE_Service);  //服务
    public static final UUID UUID_READ_WRITE = UUID.fromString(GattAttributes.BL_BLE_READ_WRITE);  //读写
    public static final UUID UUID_NOTIFY = UUID.fromString(GattAttributes.BL_BLE_NOTIFY);  //通知

    public static final UUID OTA_uuid = UUID.fromString(GattAttributes.OTA_BL_BLE_Service);  //ota服务
    public static final UUID OTA_UUID_READ_WRITE = UUID.fromString(GattAttributes.OTA_BL_BLE_READ_WRITE);  //ota读写
    public static final UUID Version_uuid = UUID.fromString(GattAttributes.DEVICE_INFO_SERVICE_UUID);  //设备版本服务
    public static final UUID VERSION_UUID_READ_WRITE = UUID.fromString(GattAttributes.DEVICE_VERSION_UUID);  //设备版本读写
    public static final UUID OTA_UUID_NOTIFY = UUID.fromString(GattAttributes.OTA_BL_BLE_NOTIFY);  //通知
}
