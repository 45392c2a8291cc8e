/*
 * Keeps login details and a server URL as string entries in the private preferences file "url",
 * with a getter and setter pair for each key. Each setter writes through the shared editor and
 * commits at once, so the value is persisted when the call returns. Getters return an empty string
 * for an unset key, except the URL, which falls back to the app's url string resource.
 */
package com.talvalor.hjbm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvalor.hjbm.R;

import java.io.Serializable;

/**
 * 工具类，
 *
 */
public class LoginShare implements Serializable {
	private android.content.SharedPreferences sp;
	private android.content.SharedPreferences.Editor editor;
	private Context context;

	public LoginShare(Context context) {
		super();
		this.context = context;
		// sp and editor are bound once here, and every setter reuses this one editor.
		sp = context.getSharedPreferences("url", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public String getUrl() {
		return sp.getString("url", context.getResources()
				.getString(R.string.url));
	}

	public void setUrl(String url) {
		editor.putString("url", url);
		editor.commit();
	}

	public String getId() {
		return sp.getString("id", "");
	}

	public void setId(String id) {
		editor.putString("id", id);
		editor.commit();
	}


    public String getPassword() {
        return sp.getString("password", "");
    }

    public void setPassWord(String passWord) {
        editor.putString("password", passWord);
        editor.commit();
    }

    public String getAvatar() {
        return sp.getString("avatar", "");
    }

    public void setAvatar(String avatar) {
        editor.putString("avatar", avatar);
        editor.commit();
    }

    public String getMobile(){
        return sp.getString("mobile","");
    }
    public void setMobile(String mobile){
        editor.putString("mobile",mobile);
        editor.commit();
    }

    public String getUser_name() {
        return sp.getString("user_name", "");
    }

    public void setUser_name(String user_name) {
        editor.putString("user_name", user_name);
        editor.commit();
    }
}
