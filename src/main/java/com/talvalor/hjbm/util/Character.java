package com.talvalor.hjbm.util;

/**
 * 常量类
 *
 */
public class Character {

	// 接口网址
	public static final String URL = "http://service.example";
}
