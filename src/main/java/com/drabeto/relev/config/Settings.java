/*
 * Reads and writes the voice and vibration switches in the private "settings" preferences file;
 * both read as true until they are set to false.
 */
package com.drabeto.relev.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 软件设置：声音、震动提醒开关
 */
public class Settings {

    private SharedPreferences preferences;

    private Settings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // 开关都在SharedPreferences中（系统已缓存），每次取一个新的包装即可
    public static Settings getInstance(Context context) {
        return new Settings(context);
    }

    public boolean isEnableVoice() {
        return preferences.getBoolean("enable_voice", true);
    }

    public void setEnableVoice(boolean enable) {
        // commit writes to storage before returning; the key strings in each setter and its getter
        // must stay identical.
        preferences.edit().putBoolean("enable_voice", enable).commit();
    }

    public boolean isEnableVirbrator() {
        return preferences.getBoolean("enable_vibrator", true);
    }

    public void setEnableVibrator(boolean enable) {
        preferences.edit().putBoolean("enable_vibrator", enable).commit();
    }
}
