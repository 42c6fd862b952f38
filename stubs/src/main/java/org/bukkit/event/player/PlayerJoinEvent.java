/* Stand-in for the Bukkit server API: a player came online */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent
{
	/**
	 * Unlike Bukkit's, this event takes no join message.
	 */
	public PlayerJoinEvent(Player pPlayer)
	{
		super(pPlayer);
	}
}
