/*
 * Drives the account screens end to end under Robolectric against the server field: login and its
 * failures, registration, password reset and change, the Self tab's rows in both login states,
 * SelfInfo, Setting, AboutMy and the Check rules. Each test clicks views and types into fields
 * directly, then reads the results from toasts, started intents and LoginShare. The toast and
 * clickAndWaitStart helpers wait, so replies that arrive later are still caught.
 */
package com.talvalor.hjbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.hjbm.ui.ForgetPasswd;
import com.talvalor.hjbm.ui.LoginActivity;
import com.talvalor.hjbm.ui.LoginStatus;
import com.talvalor.hjbm.ui.MainActivity;
import com.talvalor.hjbm.ui.RegActivity;
import com.talvalor.hjbm.ui.fragment.first.mycollection.MyCollectionList;
import com.talvalor.hjbm.ui.fragment.first.ordertest.OrderTest;
import com.talvalor.hjbm.ui.fragment.first.plan.PlanList;
import com.talvalor.hjbm.ui.fragment.self.AboutMy;
import com.talvalor.hjbm.ui.fragment.self.ModifyPwd;
import com.talvalor.hjbm.ui.fragment.self.SelfInfo;
import com.talvalor.hjbm.ui.fragment.self.Setting;
import com.talvalor.hjbm.util.Check;
import com.talvalor.hjbm.util.LoginShare;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgotten and changed password, Self, SelfInfo, Setting, AboutMy. */
public class AccountTest extends AppTestBase {
	/**
	 * Self tab rows in click order. Index 0 is the call icon, which opens a dialog rather than an
	 * activity once logged in, so the logged-in test starts at index 1.
	 */
	private static final int[] SELF_ROWS = { R.id.self_imgv_call, R.id.self_ll_selfinfo, R.id.self_selfinfo_bt_modify,
			R.id.self_ll_myplan, R.id.self_ll_mycollection, R.id.self_ll_about, R.id.self_ll_setting };

	@Test
	public void loggedOutSelfGatesEveryRowAndLoginShowsTheUser() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View self = selfTab(main);
		// When logged out, the name is hidden, the modify button is shown, and every row, the call
		// icon included, leads to LoginActivity.
		assertEquals(View.GONE, self.findViewById(R.id.self_tv_user_name).getVisibility());
		assertEquals(View.VISIBLE, self.findViewById(R.id.self_selfinfo_bt_modify).getVisibility());
		for (int id : SELF_ROWS) {
			click(self, id);
			assertEquals(LoginActivity.class.getName(), next(main));
		}
		click(self, R.id.self_ll_setting);
		LoginActivity login = follow(main, LoginActivity.class);
		// Validation runs in order: an empty phone, then an empty password, then a wrong password
		// for this number, reported after the reply arrives.
		assertEquals("手机号不能为空", toast(login, R.id.login_bt_log));
		type(login, R.id.login_edt_phonenum, "13800000001");
		assertEquals("密码不能为空", toast(login, R.id.login_bt_log));
		type(login, R.id.login_edt_password, "654321");
		assertEquals("密码错误", toast(login, R.id.login_bt_log));
		// This number with a valid password opens LoginStatus instead of logging in; its return
		// icon only closes that screen.
		type(login, R.id.login_edt_phonenum, "13800000003");
		type(login, R.id.login_edt_password, "123456");
		LoginStatus status = follow(clickAndWaitStart(login, R.id.login_bt_log), LoginStatus.class);
		click(status.getWindow().getDecorView(), R.id.login_status_imgv_return);
		assertTrue(status.isFinishing());

		// Only the phone is retyped; the password field still holds 123456 from the previous step.
		type(login, R.id.login_edt_phonenum, "13800000001");
		assertEquals("登录成功", toast(login, R.id.login_bt_log));
		assertTrue(login.isFinishing());
		assertEquals("1", new LoginShare(login).getId());
		// Pausing and resuming makes the Self tab show the new login before it is checked.
		c.pause().resume();
		TextView name = self.findViewById(R.id.self_tv_user_name);
		assertEquals("张明", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(View.GONE, self.findViewById(R.id.self_selfinfo_bt_modify).getVisibility());
		ImageView head = self.findViewById(R.id.self_imgv_head);
		// The avatar arrives after a network reply, so the test waits for a bitmap instead of
		// checking at once.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		// Once logged in, the order-test entry on another tab opens OrderTest.
		click(main.getWindow().getDecorView(), R.id.security_test_ll_order_test);
		assertEquals(OrderTest.class.getName(), next(main));
	}

	@Test
	public void registerChecksTheFormAndTheNewAccountWaitsForApproval() {
		MainActivity main = startMain();
		click(selfTab(main), R.id.self_ll_selfinfo);
		LoginActivity login = follow(main, LoginActivity.class);
		click(login.getWindow().getDecorView(), R.id.login_bt_reg);
		RegActivity reg = follow(login, RegActivity.class);
		// Each row holds a phone, a password, the repeated password and the expected toast: a
		// 10-digit phone, a 5-digit password, mismatched passwords, then an already registered
		// number.
		String[][] failures = { { "1380000009", "123456", "123456", "请输入11位手机号码" },
				{ "13800000009", "12345", "12345", "密码须为6到15位数字" },
				{ "13800000009", "123456", "1234567", "两次输入的密码不一致" },
				{ "13800000001", "123456", "123456", "该手机号已注册" } };
		for (String[] f : failures) {
			type(reg, R.id.reg_phonenum, f[0]);
			type(reg, R.id.reg_password, f[1]);
			type(reg, R.id.reg_again_password, f[2]);
			assertEquals(f[3], toast(reg, R.id.reg_bt_submit));
			// A rejected form must leave the submit button enabled, so the form can be sent again.
			assertTrue(reg.findViewById(R.id.reg_bt_submit).isEnabled());
		}
		// The password fields keep 123456 from the last failure row, so only the phone and the
		// name change here.
		type(reg, R.id.reg_phonenum, "13800000009");
		type(reg, R.id.reg_name, "赵六");
		// Pointing http.proxyPort at port 1 makes the request fail and brings up the network error
		// toast; the setting is then pointed back at the server.
		System.setProperty("http.proxyPort", "1");
		assertEquals("网络连接失败，请检查网络", toast(reg, R.id.reg_bt_submit));
		assertTrue(reg.findViewById(R.id.reg_bt_submit).isEnabled());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		follow(clickAndWaitStart(reg, R.id.reg_bt_submit), LoginStatus.class);
		assertTrue(reg.isFinishing());

		type(login, R.id.login_edt_phonenum, "13800000009");
		type(login, R.id.login_edt_password, "123456");
		// A new account opens LoginStatus until server.approve is called; after that the same form
		// logs in and saves the name entered at registration.
		follow(clickAndWaitStart(login, R.id.login_bt_log), LoginStatus.class);
		server.approve("13800000009");
		assertEquals("登录成功", toast(login, R.id.login_bt_log));
		assertEquals("赵六", new LoginShare(login).getUser_name());
	}

	/** A register reply that is not JSON: the dialog goes, a toast tells, the form can be sent again. */
	@Test
	public void registerWithAMalformedReplyLetsTheFormBeSentAgain() throws Exception {
		// Every request path answers with an empty body.
		fakeApi(path -> "");
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, R.id.reg_phonenum, "13800000009");
		type(reg, R.id.reg_password, "123456");
		type(reg, R.id.reg_again_password, "123456");
		assertEquals("数据加载失败", toast(reg, R.id.reg_bt_submit));
		assertTrue(reg.findViewById(R.id.reg_bt_submit).isEnabled());
		// The latest dialog must be closed after the failure, not left showing over the form.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void forgottenPasswordFromLoginSetsANewOne() {
		MainActivity main = startMain();
		click(selfTab(main), R.id.self_ll_about);
		LoginActivity login = follow(main, LoginActivity.class);
		click(login.getWindow().getDecorView(), R.id.login_bt_forget);
		ForgetPasswd forget = follow(login, ForgetPasswd.class);
		Button getCode = forget.findViewById(R.id.forget_bt_yzm);
		// A 10-digit number is refused before any code is requested.
		type(forget, R.id.forget_phonenum, "1380000000");
		assertEquals("请输入11位手机号码", toast(forget, R.id.forget_bt_yzm));
		type(forget, R.id.forget_phonenum, "13800000002");
		assertEquals("验证码已发送", toast(forget, R.id.forget_bt_yzm));
		// The button label shows the seconds left, e.g. "60秒" parses to 60; a little time may
		// already have passed, which is why the range runs from 56 to 60.
		int left = Integer.parseInt(getCode.getText().toString().replace("秒", ""));
		assertTrue(left > 55 && left <= 60);
		assertFalse(getCode.isClickable());
		// Advancing the main looper by one second must lower the count by exactly one, e.g. from
		// 60 to 59秒.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals((left - 1) + "秒", getCode.getText().toString());
		type(forget, R.id.forget_edt_yzm, "000000");
		type(forget, R.id.forget_new_password, "987654");
		type(forget, R.id.forget_new_again_password, "987654");
		assertEquals("验证码错误", toast(forget, R.id.forget_bt_submit));
		// server.sentCode supplies the code issued for that number, so the reset succeeds and the
		// screen finishes.
		type(forget, R.id.forget_edt_yzm, server.sentCode("13800000002"));
		assertEquals("密码已重置", toast(forget, R.id.forget_bt_submit));
		assertTrue(forget.isFinishing());

		// The login screen underneath is still open, so the new password is tried there.
		type(login, R.id.login_edt_phonenum, "13800000002");
		type(login, R.id.login_edt_password, "987654");
		assertEquals("登录成功", toast(login, R.id.login_bt_log));
	}

	@Test
	public void settingChangesPasswordClearsCacheAndLogsOut() throws Exception {
		loginAsUser1();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View self = selfTab(main);
		click(self, R.id.self_ll_setting);
		Setting setting = follow(main, Setting.class);
		View root = setting.getWindow().getDecorView();
		click(root, R.id.setting_ll_password_modify);
		ModifyPwd modify = follow(setting, ModifyPwd.class);
		// The third field takes the new password again; the old password 111111 is rejected, and
		// then 123456 succeeds.
		type(modify, R.id.modify_pwd_edt_old_pwd, "111111");
		type(modify, R.id.modify_pwd_edt_new_pwd, "246810");
		type(modify, R.id.modify_pwd_edt_old_pwd_again, "246810");
		assertEquals("原密码错误", toast(modify, R.id.modify_pwd_bt_sure));
		type(modify, R.id.modify_pwd_edt_old_pwd, "123456");
		assertEquals("密码修改成功", toast(modify, R.id.modify_pwd_bt_sure));
		assertTrue(modify.isFinishing());

		// A file inside a subfolder checks that clearing recurses and still leaves the cache
		// folder itself in place, empty.
		File cached = new File(setting.getCacheDir(), "img/a.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		assertEquals("缓存已清除", toast(setting, R.id.setting_ll_clear_cache));
		assertEquals(0, setting.getCacheDir().list().length);

		// Logging out blanks the saved id and finishes Setting; after a resume, the Self tab shows
		// its logged-out state and gates its rows again.
		click(root, R.id.setting_bt_exit);
		assertTrue(setting.isFinishing());
		assertEquals("", new LoginShare(setting).getId());
		c.pause().resume();
		assertEquals(View.GONE, self.findViewById(R.id.self_tv_user_name).getVisibility());
		click(self, R.id.self_ll_myplan);
		LoginActivity login = follow(main, LoginActivity.class);
		type(login, R.id.login_edt_phonenum, "13800000001");
		type(login, R.id.login_edt_password, "246810");
		assertEquals("登录成功", toast(login, R.id.login_bt_log));

		Setting again = Robolectric.buildActivity(Setting.class).setup().get();
		click(again.getWindow().getDecorView(), R.id.setting_imgv_return);
		assertTrue(again.isFinishing());
	}

	@Test
	public void loggedInSelfRowsOpenTheirScreensAndTheCallDialogDials() {
		loginAsUser1();
		// A saved avatar URL makes SelfInfo take the download branch instead of showing the logo.
		new LoginShare(RuntimeEnvironment.getApplication()).setAvatar("http://app-server.example/data/avatar1.png");
		MainActivity main = startMain();
		View self = selfTab(main);
		Class<?>[] opened = { SelfInfo.class, SelfInfo.class, PlanList.class, MyCollectionList.class, AboutMy.class,
				Setting.class };
		// opened is offset by one from SELF_ROWS because the call icon is skipped; both the info
		// row and the modify button open SelfInfo.
		for (int i = 1; i < SELF_ROWS.length; i++) {
			click(self, SELF_ROWS[i]);
			assertEquals(opened[i - 1].getName(), next(main));
		}
		click(self, R.id.self_ll_selfinfo);
		SelfInfo info = follow(main, SelfInfo.class);
		assertEquals("张明", ((TextView) info.findViewById(R.id.name)).getText().toString());
		ImageView head = info.findViewById(R.id.selfinfo_imgv_head);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		click(info.getWindow().getDecorView(), R.id.selfinfo_bt_sure);
		assertTrue(info.isFinishing());
		// A second SelfInfo checks the return icon, since the confirm button already finished the
		// first one.
		info = Robolectric.buildActivity(SelfInfo.class).setup().get();
		click(info.getWindow().getDecorView(), R.id.selfinfo_imgv_return);
		assertTrue(info.isFinishing());

		click(self, R.id.self_ll_about);
		AboutMy about = follow(main, AboutMy.class);
		click(about.getWindow().getDecorView(), R.id.about_my_return);
		assertTrue(about.isFinishing());

		// When logged in, the call icon opens a dialog; confirming starts an ACTION_CALL intent
		// for the number shown and closes the dialog.
		click(self, R.id.self_imgv_call);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View window = dialog.getWindow().getDecorView();
		assertEquals("咨询电话：555-0100", ((TextView) window.findViewById(R.id.alert_dialog_tv_title)).getText().toString());
		click(window, R.id.alert_dialog_bt_sure);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0100", call.getDataString());
		assertFalse(dialog.isShowing());
	}

	/** The Check rules at their edges: whole-string digit runs of the given lengths, null and "" fail. */
	@Test
	public void checkRulesAtTheirEdges() {
		// Phone must be exactly 11 digits; password 6 to 15 digits; LawyerNum exactly 17; PayMoney
		// 1 to 20 digits with no point; for LawyerCallTime 15 passes and 16 fails; BankNum 12 to
		// 24; ModifyPrice takes 0 but not 16 digits or a minus sign.
		assertFalse(Check.PhoneNumCheck(null));
		assertFalse(Check.PhoneNumCheck(""));
		assertFalse(Check.PhoneNumCheck("1380000000"));
		assertTrue(Check.PhoneNumCheck("13800000000"));
		assertFalse(Check.PhoneNumCheck("138000000000"));
		assertFalse(Check.PhoneNumCheck("1380000000a"));
		assertFalse(Check.PasswordCheck(null));
		assertFalse(Check.PasswordCheck("12345"));
		assertTrue(Check.PasswordCheck("123456"));
		assertTrue(Check.PasswordCheck("123456789012345"));
		assertFalse(Check.PasswordCheck("1234567890123456"));
		assertFalse(Check.PasswordCheck("abc123456"));
		assertFalse(Check.LawyerNumCheck("1234567890123456"));
		assertTrue(Check.LawyerNumCheck("12345678901234567"));
		assertFalse(Check.LawyerNumCheck("123456789012345678"));
		assertTrue(Check.PayMoneyCheck("1"));
		assertTrue(Check.PayMoneyCheck("12345678901234567890"));
		assertFalse(Check.PayMoneyCheck("123456789012345678901"));
		assertFalse(Check.PayMoneyCheck("12.50"));
		assertFalse(Check.PayMoneyCheck(""));
		assertTrue(Check.LawyerCallTimeCheck("123456789012345"));
		assertFalse(Check.LawyerCallTimeCheck("1234567890123456"));
		assertFalse(Check.LawyerCallTimeCheck(null));
		assertFalse(Check.BankNumCheck("12345678901"));
		assertTrue(Check.BankNumCheck("123456789012"));
		assertTrue(Check.BankNumCheck("123456789012345678901234"));
		assertFalse(Check.BankNumCheck("1234567890123456789012345"));
		assertTrue(Check.ModifyPriceCheck("0"));
		assertFalse(Check.ModifyPriceCheck("1234567890123456"));
		assertFalse(Check.ModifyPriceCheck("-1"));
	}

	/**
	 * Clicks the fifth label, idles the main looper so the pager switch runs, and returns the
	 * fifth fragment's view; with the offscreen limit of four, all five fragments exist, so index
	 * 4 is Self.
	 */
	private static View selfTab(MainActivity main) {
		((LinearLayout) main.findViewById(R.id.main_tabmain_indicator)).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().getFragments().get(4).getView();
	}

	/**
	 * getNextStartedActivity consumes the intent, so each started activity is read only once.
	 */
	private static String next(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and returns the toast that follows, at once or after the reply arrives. */
	private static String toast(Activity a, int id) {
		// Counting toasts before the click lets the wait end on a toast shown at once or after a
		// reply, and ignores any older toast.
		int shown = ShadowToast.shownToastCount();
		click(a.getWindow().getDecorView(), id);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static Activity clickAndWaitStart(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
		// peek leaves the intent in place, so a later follow or next call can still read it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return a;
	}
}
