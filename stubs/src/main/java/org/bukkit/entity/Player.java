/* Stand-in for the Bukkit server API: an online player; what they receive is printed as "[NAME] message" */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender
{
	private final String name;
	
	public Player(String pName)
	{
		name = pName;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void sendMessage(String pMsg)
	{
		System.out.println("[" + name + "] " + pMsg);
	}
}
