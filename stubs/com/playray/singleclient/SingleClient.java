// Stand-in for the publisher's game server client: an in-memory server (log-in, user and player data, score lists, badges, credits)
package com.playray.singleclient;

import com.playray.client.PersonalScoreUnit;
import com.playray.credit.Product;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SingleClient
{
	// Only tests give credits
	public int credits;
	public final Set<String> badges = new LinkedHashSet<String>();
	// The price of every product
	private static final int price = 10;
	private final Map<String, List<String[]>> scoreLists = new HashMap<String, List<String[]>>();
	private final Map<String, String> playerData = new HashMap<String, String>();
	private String userData;
	private String nick;
	private boolean registered;

	public SingleClient(SingleGame game, Applet applet, String serverName, int version, String[] listNames)
	{
		for (String name : listNames)
		{
			scoreLists.put(name, new ArrayList<String[]>());
		}
	}

	// The in-memory server has no pop-ups, no connection to make or close and no game statistics
	public void enableAutoPopups()
	{
	}

	public int connect(boolean registered)
	{
		return 1;
	}

	// 1 logged in, 30 the session is not valid
	public int loginAsRegistered(String session)
	{
		if (session == null || session.isEmpty())
		{
			return 30;
		}

		registered = true;
		nick = "Player";
		return 1;
	}

	public int autoLoginAsGuest()
	{
		registered = false;
		nick = "Guest";
		return 1;
	}

	public boolean isRegistered()
	{
		return registered;
	}

	public String getNick()
	{
		return nick;
	}

	public String getUserData()
	{
		return userData;
	}

	public void setUserData(String data)
	{
		userData = data;
	}

	// All player data are at hand already
	public void requestPlayerData(String[] keys)
	{
	}

	public String getPlayerData(String key)
	{
		return playerData.get(key);
	}

	public void setPlayerData(String key, String value)
	{
		playerData.put(key, value);
	}

	public void gameStarted()
	{
	}

	public void gameNormallyFinished()
	{
	}

	// Adds a row {nick, score, time in ms, data} to the list; the best scores come first
	public synchronized void submitScore(String listName, long score, String data)
	{
		List<String[]> rows = scoreLists.get(listName);

		if (rows != null)
		{
			rows.add(new String[] { nick, String.valueOf(score), String.valueOf(System.currentTimeMillis()), data });
			rows.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
		}
	}

	public synchronized String[][] getScoreList(String listName)
	{
		return scoreLists.getOrDefault(listName, new ArrayList<String[]>()).toArray(new String[0][]);
	}

	// Every row is the player's own, so the best row is the personal best; null before any
	public PersonalScoreUnit getPersonalScore(String listName)
	{
		String[][] rows = getScoreList(listName);
		return rows.length == 0 ? null : new PersonalScoreUnit(rows[0][3], Long.parseLong(rows[0][2]));
	}

	public void awardBadge(String name)
	{
		badges.add(name);
	}

	// Records the badge of the given level of a series, e.g. name "stage" and level 3 as "stage3"
	public void awardBadges(String name, int level, int from)
	{
		badges.add(name + level);
	}

	public synchronized int getCredits()
	{
		return credits;
	}

	public Product getProduct(String name)
	{
		return new Product(name, price);
	}

	// 1 bought, 0 refused for want of credits
	public synchronized int buyProduct(Product product)
	{
		if (credits < product.getProductPrice())
		{
			return 0;
		}

		credits -= product.getProductPrice();
		return 1;
	}

	public void quit()
	{
	}
}
