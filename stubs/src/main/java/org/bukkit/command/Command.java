/* Stand-in for the Bukkit server API: the command that was typed (Busy reads only the label it is handed with) */
package org.bukkit.command;

public class Command
{
}
