// Stand-in for the publisher's text manager: the texts of /texts.txt (key=value lines, %1.. arguments, \n escapes) and formats
package com.playray.client;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TextManager
{
	private final Map<String, String> texts = new HashMap<String, String>();

	public TextManager()
	{
		InputStream in = TextManager.class.getResourceAsStream("/texts.txt");

		if (in == null)
		{
			return;
		}

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			String line;

			while ((line = reader.readLine()) != null)
			{
				int i = line.indexOf('=');

				if (i > 0)
				{
					texts.put(line.substring(0, i).trim(), line.substring(i + 1).replace("\\n", "\n"));
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	// An unknown key comes back in brackets, so that it shows
	public String get(String key, Object... args)
	{
		String text = texts.get(key);

		if (text == null)
		{
			return "[" + key + "]";
		}

		for (int i = args.length; i > 0; --i)
		{
			text = text.replace("%" + i, String.valueOf(args[i - 1]));
		}

		return text;
	}

	// The singular form is the text under key_1 where the file has one
	public String getWithQuantity(String key, String[] args, int quantity)
	{
		return get(quantity == 1 && texts.containsKey(key + "_1") ? key + "_1" : key, (Object[]) args);
	}

	public String getNumber(long number)
	{
		return String.format(Locale.ENGLISH, "%,d", number);
	}

	// Seconds as m:ss
	public String getTime(long seconds)
	{
		return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
	}

	public String getClock(long time, boolean seconds)
	{
		return new SimpleDateFormat(seconds ? "HH:mm:ss" : "HH:mm").format(new Date(time));
	}

	public String getDateWithTodayYesterday(long time)
	{
		Calendar day = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);

		for (String name : new String[] { "Today", "Yesterday" })
		{
			if (day.get(Calendar.YEAR) == date.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
			{
				return name;
			}

			day.add(Calendar.DAY_OF_YEAR, -1);
		}

		return new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
	}
}
