/* Stand-in for the Bukkit server API: a player is going offline */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent
{
	/**
	 * Unlike Bukkit's, this event takes no quit message.
	 */
	public PlayerQuitEvent(Player pPlayer)
	{
		super(pPlayer);
	}
}
