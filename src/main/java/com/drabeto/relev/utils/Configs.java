/*
 * Shared string constants: a preference-name prefix and one key.
 */
package com.drabeto.relev.utils;

public class Configs {
	
	public static final String PRE_NAME = "ble_preference_";
	
	public final static String FIRSTUSE_TREATMENT_PAGE = "first_use_treatment_page";

}
