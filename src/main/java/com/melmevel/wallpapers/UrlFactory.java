package com.melmevel.wallpapers;

import java.util.Date;

public class UrlFactory
{
	private static final String BASE_URL = "";

	/**
	 * Builds the JSON feed URL of one page in one weekday folder. The offset is the number of days back, and
	 * it must stay within 0..6 so the index never goes negative.
	 */
	public static String recent(int position, int offset)
	{
		String[] strWeek = new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
		// getDay() returns 0 for Sunday. The extra -1 selects the previous day's folder. For
		// example, on Wednesday (3) with offset 0, (3-1-0+7)%7 = 2 gives "tue". With offset 5,
		// (3-1-5+7)%7 = 4 gives "thu".
		return "https://files.sample-studio.example/wallpapers/" + Custom.GROUP_CODE + "/" + strWeek[(new Date().getDay()-1-offset+strWeek.length)%strWeek.length] + "/" + position + ".json";
	}

	private static String getBaseUrl()
	{
		return (BASE_URL.length() > 0 ? BASE_URL + Custom.GROUP_CODE + "/" : "");
	}
}
