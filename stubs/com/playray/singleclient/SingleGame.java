// Stand-in for the publisher's callback interface from the game server client to the game
package com.playray.singleclient;

public interface SingleGame
{
	void connectionError();
}
