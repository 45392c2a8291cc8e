package com.talvalor.hjbm.util.chat;

import android.app.Activity;

/**
 * 聊天界面的基类
 */
public class BaseActivity extends Activity {
}
