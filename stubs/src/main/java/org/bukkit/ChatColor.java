/* Stand-in for the Bukkit server API: the colour codes of chat messages */
package org.bukkit;

public enum ChatColor
{
	DARK_GREEN('2'), DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f');
	
	private final char code;
	
	ChatColor(char pCode)
	{
		code = pCode;
	}
	
	/* The code as the server writes it into a message */
	public String toString()
	{
		return "\u00A7" + code;
	}
}
