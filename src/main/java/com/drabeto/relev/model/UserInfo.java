/*
 * Public user profile fields; a new profile starts with an empty nickname and female gender.
 */
package com.drabeto.relev.model;

/**
 * 用户信息
 */
public class UserInfo {

	public static final int GENDER_MALE = 1;

	public static final int GENDER_FEMALE = 2;

	public String nickname = "";

	public int gender = GENDER_FEMALE;

	public int age;

	public int height;

	public int weight;
}
