// Stand-in for the publisher's applet parameter reader: the session and the pages the game asks the browser to show
package com.playray.client;

import java.applet.Applet;

public class Parameters
{
	private String session;
	public boolean guestAutoLogin = true;
	public String shownPage;

	public Parameters(Applet applet)
	{
		session = applet.getParameter("session");

		if (session != null && session.isEmpty())
		{
			session = null;
		}
	}

	public String getSession()
	{
		return session;
	}

	public void removeSession()
	{
		session = null;
	}

	public void noGuestAutoLogin()
	{
		guestAutoLogin = false;
	}

	public void showCreditPurchasePage(boolean newWindow)
	{
		shownPage = "credits";
	}

	public void showQuitPage()
	{
		shownPage = "quit";
	}
}
