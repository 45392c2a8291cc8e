/*
 * Checks user-entered strings as plain runs of digits of a fixed length or a length range, with
 * one static method per field. Each method returns false for null or empty input. Otherwise it
 * tests the whole string against its pattern with String.matches.
 */
package com.talvalor.hjbm.util;

public class Check {
	// 检测密码
	public static boolean PasswordCheck(String password) {
		boolean isPassword = false;
		// The null and empty test comes first so that matches is never called on null.
		if (password != null && !"".equals(password)) {
			String regPW = "\\d{6,15}";
			// matches must cover the whole string: "123456" passes, while "12345" (five digits)
			// and "12345a" fail.
			isPassword = password.matches(regPW);
		}
		return isPassword;
	}

	// 检测手机号
	public static boolean PhoneNumCheck(String phoneNum) {
		boolean isPhoneNum = false;
		if (phoneNum != null && !"".equals(phoneNum)) {
			String regPN = "\\d{11}";
			isPhoneNum = phoneNum.matches(regPN);
		}
		return isPhoneNum;
	}

	// 检测营业执照号
	public static boolean LawyerNumCheck(String LawyerNum) {
		boolean isLawyerNum = false;
		if (LawyerNum != null && !"".equals(LawyerNum)) {
			String regPN = "\\d{17}";
			isLawyerNum = LawyerNum.matches(regPN);
		}
		return isLawyerNum;
	}

	// 检测输入的支付金额
	public static boolean PayMoneyCheck(String money) {
		boolean isPayMoney = false;
		if (money != null && !"".equals(money)) {
			// Only digits are accepted, so an amount such as "12.50" or "-3" returns false.
			String regPN = "\\d{1,20}";
			isPayMoney = money.matches(regPN);
		}
		return isPayMoney;
	}

	// 检测输入的拨打次数
	public static boolean LawyerCallTimeCheck(String CallTime) {
		boolean isLawyerCallTime = false;
		if (CallTime != null && !"".equals(CallTime)) {
			String regPN = "\\d{1,15}";
			isLawyerCallTime = CallTime.matches(regPN);
		}
		return isLawyerCallTime;
	}

	// 检测输入的银行号
	public static boolean BankNumCheck(String BankNum) {
		boolean isBankNum = false;
		if (BankNum != null && !"".equals(BankNum)) {
			String regPN = "\\d{12,24}";
			isBankNum = BankNum.matches(regPN);
		}
		return isBankNum;
	}

	// 检测输入的修改价格
	public static boolean ModifyPriceCheck(String Price) {
		boolean isPrice = false;
		if (Price != null && !"".equals(Price)) {
			String regPN = "\\d{1,15}";
			isPrice = Price.matches(regPN);
		}
		return isPrice;
	}
}
