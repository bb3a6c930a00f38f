// Stand-in for the publisher's personal best entry of a score list
package com.playray.client;

public class PersonalScoreUnit
{
	private final String clientData;
	private final long timeStamp;

	public PersonalScoreUnit(String clientData, long timeStamp)
	{
		this.clientData = clientData;
		this.timeStamp = timeStamp;
	}

	public String getClientData()
	{
		return clientData;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}
}
