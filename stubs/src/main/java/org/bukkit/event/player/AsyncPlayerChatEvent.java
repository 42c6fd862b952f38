/* Stand-in for the Bukkit server API: a player chats; the message goes to those left among the recipients */
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent
{
	private final String message;
	private final Set<Player> recipients;
	
	public AsyncPlayerChatEvent(Player pPlayer, String pMessage, Set<Player> pRecipients)
	{
		super(pPlayer);
		message = pMessage;
		recipients = pRecipients;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public Set<Player> getRecipients()
	{
		return recipients;
	}
}
