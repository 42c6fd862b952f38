/* Stand-in for the Bukkit server API: releases the event handlers of a listener */
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList
{
	public static void unregisterAll(Listener pListener)
	{
		Bukkit.getServer().getPluginManager().unregisterEvents(pListener);
	}
}
