/* Stand-in for the Bukkit server API: whoever typed a command (a player, the console) */
package org.bukkit.command;

public interface CommandSender
{
	void sendMessage(String pMsg);
}
