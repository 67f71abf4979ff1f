/*
 * Formats an integer amount with a space between each group of three digits.
 */
package com.soltara.galaxirstar.utils;

public class GalaxIRUtils {

	private static final String SEPARATOR_FORMAT_MONEY_STRING = " ";


	public static String getMoneyFormattedString(int _money)
	{
		String res = "";

		String value = Integer.toString(_money);
		int len = value.length();
		// A negative number allows one more character, so the minus sign stays with its leading
		// digits: -123456 gives "-123 456 ". The result always ends with the separator, so 1234567
		// gives "1 234 567 ".
		while(len>(_money<0 ? 4 : 3))
		{
			String tmp = value.substring(len-3, len);
			res = tmp+SEPARATOR_FORMAT_MONEY_STRING+res;
			value = value.substring(0,len-3);
			len = value.length();
		}

		return value+SEPARATOR_FORMAT_MONEY_STRING+res;
	}

}
