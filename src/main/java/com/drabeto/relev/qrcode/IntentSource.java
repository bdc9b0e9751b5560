package com.drabeto.relev.qrcode;

/**
 * Intent数据来源
 *
 */
public enum IntentSource {

  /**
   * 最常用的用于启动条码扫码（Our Intents.Scan.ACTION）
   */
  NATIVE_APP_INTENT,

  /**
   * 来自于于谷歌商品搜索（导致代码扫描）
   */
  PRODUCT_SEARCH_LINK,

  /**
   * 来自于带有当前这个应用程序URL前缀为ZXing
   */
  ZXING_LINK,

  /**
   * 不知道。需要百分百肯定时,Activity将要被启动,即静态启动。
   */
  NONE
}
