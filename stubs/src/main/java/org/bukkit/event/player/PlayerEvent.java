/* Stand-in for the Bukkit server API: an event about one player */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerEvent
{
	private final Player player;
	
	protected PlayerEvent(Player pPlayer)
	{
		player = pPlayer;
	}
	
	public Player getPlayer()
	{
		return player;
	}
}
