/* Stand-in for the Bukkit server API: the running server, reachable from everywhere */
package org.bukkit;

public final class Bukkit
{
	private static Server server;
	
	public static Server getServer()
	{
		return server;
	}
	
	/**
	 * Unlike Bukkit, a second call replaces the server instead of throwing.
	 */
	public static void setServer(Server pServer)
	{
		server = pServer;
	}
}
