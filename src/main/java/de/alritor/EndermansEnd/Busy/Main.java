package de.alritor.EndermansEnd.Busy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point and its own event listener. Busy state lives only in busyMode, keyed by
 * player name, and is lost on restart. Aliases persist in modeConfig.yml, and flags and messages
 * in config.yml.
 */
public class Main extends JavaPlugin implements Listener
{
	/* A reference to the logger of the server */
	public final Logger logger = Logger.getLogger("Minecraft");
	
	/* Reference to this instance of the plugin */
	public static Main plugin;
	
	/* YAML configuration file reflecting the list of Player and their aliases */
	private FileConfiguration aliases = null;
	private File aliasesFile = null;
	
	/* Map reflecting the busyMode of the players */
	Map<String, Boolean> busyMode = new HashMap<String, Boolean>();
	
	/* Flag to indicate wheather chat should be disabled */
	boolean disableChat = true;
	
	/* Flag to indicate wheather busy players should received notification when 
	* their Nick is mentioned in the chat */
	boolean receiveNotification = true;
	
	/* Messages displayed when a player is in the busy mode */
	String busyMsgInquire = "";
	String busyMsgFirstPrs = "";
	String busyMsgFirstPrsError = "";
	String busyMsgThirdPrs = "";
	String busyMsgThirdPrsError = "";
	
	/* Messages displayed when a player is out of busy mode */
	String idleMsgFirstPrs = "";
	String idleMsgFirstPrsError = "";
	String idleMsgThirdPrs = "";
	String idleMsgThirdPrsError = "";
	
	/* Called when disabling this plugin */
	public void onDisable() 
	{
		PluginDescriptionFile pdfFile = this.getDescription();
		
		/* Unregister the EventListener; onEnable registers it again */
		HandlerList.unregisterAll(this);
		logger.info(pdfFile.getName() + " has been disabled.");        
	}
	
	/* Called when the plugin becomes enabled */
	public void onEnable() 
	{
		PluginDescriptionFile pdfFile = this.getDescription();
		
		/* Fetch the bool values, messages and defaults from the config. */
		readCfg();
		
		/* Register the EventListener */
		this.getServer().getPluginManager().registerEvents(this, this);
		
		/* Default all online players to none busy */
		for(Player plr : getServer().getOnlinePlayers())
			busyMode.put(plr.getName(), false);
        
		logger.info(pdfFile.getName() + " Version " + pdfFile.getVersion() + " has been enabled.");      
	}
	
  /*****************************************************************************
   * Busy specific commands
   * Go here to edit the mechanics of the commands.
   ****************************************************************************/
	
	/**
	 * Called when a command issued 
	 * 
	 * @param pSender the calling command sender (commandBlock, console, player)
	 * @param pCmd the command
	 * @param pCommandLabel the label the command was called with
	 * @param args arguments with which the command was called (arbitrary length)
	 * @return the result of the dispatched command
	 */	
	public boolean onCommand(CommandSender pSender, Command pCmd, String pCommandLabel, String[] args)
	{
		// Dispatch is on pCommandLabel, the text actually typed, compared ignoring case.
		Player player = null;
		if(pSender instanceof Player)
			player = (Player) pSender;
		
		if(player != null)
		{
			if(pCommandLabel.equalsIgnoreCase("busy"))
				return print_help(player, args);
			
			if(pCommandLabel.equalsIgnoreCase("busyreload"))
				return busy_reload(player, args);
			
			if(pCommandLabel.equalsIgnoreCase("rcnotes"))
				return set_notifications(player, args);
			
			if(pCommandLabel.equalsIgnoreCase("getalias"))
				return get_alias(player, args);
			
			if(pCommandLabel.equalsIgnoreCase("addalias"))
				return add_alias(player, args);
			
			if(pCommandLabel.equalsIgnoreCase("removealias"))
				return remove_alias(player, args);
			
			if(pCommandLabel.equalsIgnoreCase("setbusy"))
				return set_busy(player, args);
			
			if(pCommandLabel.equalsIgnoreCase("setidle"))
				return set_idle(player, args);
			
			if(pCommandLabel.equalsIgnoreCase("busymode"))
				return busy_mode(player, args);
			
			// Returning false makes Bukkit answer with the command's usage text. The handlers use
			// it for wrong argument counts.
			return false;
		}
		
		/* Commands issued by a non-player sender */
		if(pCommandLabel.equalsIgnoreCase("busyreload"))
			return busy_reload(args);
		
		if(pCommandLabel.equalsIgnoreCase("rcnotes"))
			return set_notifications(args);
		
		if(pCommandLabel.equalsIgnoreCase("getalias"))
			return get_alias(args);
		
		if(pCommandLabel.equalsIgnoreCase("addalias"))
			return add_alias(args);
		
		if(pCommandLabel.equalsIgnoreCase("removealias"))
			return remove_alias(args);
		
		if(pCommandLabel.equalsIgnoreCase("setbusy"))
			return set_busy(args);
		
		if(pCommandLabel.equalsIgnoreCase("setidle"))
			return set_idle(args);
		
		if(pCommandLabel.equalsIgnoreCase("busymode"))
			return busy_mode(args);
		
		pSender.sendMessage("This command can only be run by a player");
		
		return true;
	}
	
	/**
	 * A list with all possible commands in the busy mode plugin
	 * 
	 * @param pPlayer player who inquired the help
	 * @return true if successful
	 */
	public boolean print_help(Player pPlayer, String[] args)
	{
		// /busy takes no arguments, and any argument is rejected.
		if(args.length > 0)
		{
			msg_error(pPlayer, "Too many arguments");
			return false;
		}
		else
		{
			msg_normal(pPlayer, ChatColor.GRAY + "Below is a list of all Busy commands:");
			msg_normal(pPlayer, ChatColor.GOLD + "/busy: " + ChatColor.WHITE + "All commands for Busy");
			msg_normal(pPlayer, ChatColor.GOLD + "/busyreload: " + ChatColor.WHITE + "Reloads Busy from the hard drive");
			msg_normal(pPlayer, ChatColor.GOLD + "/rcnotes: " + ChatColor.WHITE + "Set to false to disable the notifications for busy players");
			msg_normal(pPlayer, ChatColor.GOLD + "/getalias: " + ChatColor.WHITE + "Tells the aliases of a player");
			msg_normal(pPlayer, ChatColor.GOLD + "/addalias: " + ChatColor.WHITE + "Adds an alias for a player");
			msg_normal(pPlayer, ChatColor.GOLD + "/removealias " + ChatColor.WHITE+ "Removes the alias of a player");
			msg_normal(pPlayer, ChatColor.GOLD + "/setbusy: " + ChatColor.WHITE + "Sets you to busy mode");
			msg_normal(pPlayer, ChatColor.GOLD + "/setidle: " + ChatColor.WHITE + "Sets you to idle mode");
			msg_normal(pPlayer, ChatColor.GOLD + "/busymode: " + ChatColor.WHITE + "Checks if you are busy");
		}
		
		return true;
	}
	
	/**
	 * Reloads Busy from the config files on the hard drive
	 * 
	 * @param args expected to be empty
	 * @return always true
	 */
	public boolean busy_reload(String[] args)
	{
		if(args.length > 0)
		{
			// Replies to non-player senders go to standard output, not back to the sender.
			System.out.println("Too many arguments");
			return true;
		}
		else
		{
			/* Reloads this plugin */
			this.onDisable();
			// onDisable above must run first. It unregisters this listener and onEnable registers
			// it again; skipping it would leave the handlers registered twice, so every event
			// would be handled twice. onEnable also puts false for every online player, so a
			// reload sets everyone back to idle.
			this.onEnable();
			System.out.println("Busy reloaded");
		}
		
		return true;
	}
	
	/**
	 * Reloads Busy from the config files on the hard drive
	 * 
	 * @param pPlayer the player who has sent the command
	 * @param args expected to be empty
	 * @return false if arguments were given
	 */
	public boolean busy_reload(Player pPlayer, String[] args)
	{
		if(args.length > 0)
		{
			msg_error(pPlayer, "Too many arguments");
			return false;
		}
		else
		{
			/* Reloads this plugin */
			this.onDisable();
			// Same order as the console reload: unregister, then re-read config and register
			// again. All online players end up idle.
			this.onEnable();
			msg_green(pPlayer, "Busy reloaded");
		}
		
		return true;
	}
	
	/**
	 * Checks if there are any given args and saves the passed args into the variable
	 * <code>receiveNotification</code> and the config file in addition
	 * 
	 * @param args expects "true" or "false" as args[0]
	 * @return true if successful
	 */
	public boolean set_notifications(String[] args)
	{
		if(args.length > 2)
		{
			System.out.println("Too many arguments");
			return false;
		}
		if(args.length < 1)
		{
			System.out.println("Not enough arguments");
			return false;
		}
		// Only args[0] is read, ignoring case. A second argument passes the length check and has
		// no effect.
		if(args[0].toLowerCase().equals("true"))
		{
			if(receiveNotification)
			{
				System.out.println("Flag already set to true");
				return true;
			}
			else
			{
				/* Update the variables value and reflect it in the config */
				receiveNotification = true;
				// Same path as path_receiveNotification in readCfg, so the value survives a
				// reload.
				this.getConfig().set("Messages.Receive when busy.Receive Notifications", true);
				this.saveConfig();
				System.out.println("Flag set to true");
				return true;
			}
		}
		else if(args[0].toLowerCase().equals("false"))
		{
			if(!receiveNotification)
			{
				System.out.println("Flag already set to false");
				return true;
			}
			else
			{
				/* Update the variables value and reflect it in the config */
				receiveNotification = false;
				this.getConfig().set("Messages.Receive when busy.Receive Notifications", false);
				this.saveConfig();
				System.out.println("Flag set to false");
				return true;
			}
		}
		else
		{
			System.out.println("Flag " + args[0] + " couldn't be resolved");
			return false;
		}
	}
	
	/**
	 * Checks if there are any given args and saves the passed args into the variable
	 * <code>receiveNotification</code> and the config file in addition
	 * 
	 * @param pPlayer the player who has sent the command
	 * @param args expects "true" or "false" as args[0]
	 * @return true if successful
	 */
	public boolean set_notifications(Player pPlayer, String[] args)
	{
		if(args.length > 2)
		{
			msg_error(pPlayer, "Too many arguments");
			return false;
		}
		if(args.length == 0)
		{
			msg_error(pPlayer, "Not enough arguments");
			return false;
		}
		// Only args[0] is read, ignoring case. A second argument passes the length check and has
		// no effect.
		if(args[0].toLowerCase().equals("true"))
		{
			if(receiveNotification)
			{
				msg_error(pPlayer, "Flag already set to true");
				return true;
			}
			else
			{
				/* Update the variables value and reflect it in the config */
				receiveNotification = true;
				// Same path as path_receiveNotification in readCfg, so the value survives a
				// reload.
				this.getConfig().set("Messages.Receive when busy.Receive Notifications", true);
				this.saveConfig();
				msg_green(pPlayer, "Flag set to true");
				return true;
			}
		}
		else if(args[0].toLowerCase().equals("false"))
		{
			if(!receiveNotification)
			{
				msg_error(pPlayer, "Flag already set to false");
				return true;
			}
			else
			{
				/* Update the variables value and reflect it in the config */
				receiveNotification = false;
				this.getConfig().set("Messages.Receive when busy.Receive Notifications", false);
				this.saveConfig();
				msg_green(pPlayer, "Flag set to false");
				return true;
			}
		}
		else
		{
			msg_error(pPlayer, "Flag " + args[0] + " couldn't be resolved");
			return false;
		}
	}
	
	/**
	 * Returns to the CommandSender the aliases of a specific player
	 * 
	 * @param pTargetPlayer the name of the player whose aliases are returned
	 */
	public boolean get_alias(String[] pTargetPlayer)
	{
		if(pTargetPlayer.length > 1)
		{
			System.out.println("Too many arguments");
			return false;
		}
		if(pTargetPlayer.length < 1)
		{
			System.out.println("Not enough arguments");
			return false;
		}
		else
		{
			// Only online players are found. Otherwise the command reports "not online" and still
			// returns true.
			Player targetPlayer = Bukkit.getServer().getPlayer(pTargetPlayer[0]);
			if(targetPlayer == null)
			{
				System.out.println(pTargetPlayer[0] + " is not online");
				return true;
			}
			else
			{
				// Each alias is followed by a space. A player without aliases yields "Aliases of
				// <name>: " with nothing after it.
				String sAlias = "";
				
				/* Convert the alias (List<String> to String) */
				List<String> sList = getAliasOf(targetPlayer);
				for(String s : sList)
				{
					sAlias += s + " ";
				}
				
				/* Print message to CommandSender */
				System.out.println("Aliases of " + targetPlayer.getName() + ": " + sAlias);
			}
		}
		return true;
	}
	
	/**
	 * Returns to the player the aliases of a specific player
	 * 
	 * @param pPlayer the player sending the command
	 * @param pTargetPlayer the name of the player whose aliases are returned
	 */
	public boolean get_alias(Player pPlayer, String[] pTargetPlayer)
	{
		/* Identify the requestet player */
		if(pTargetPlayer.length > 1)
		{
			msg_error(pPlayer, "Too many arguments");
			return false;
		}
		else if(pTargetPlayer.length == 1)
		{
			Player targetPlayer = Bukkit.getServer().getPlayer(pTargetPlayer[0]);
			if(targetPlayer == null)
			{
				msg_error(pPlayer, pTargetPlayer[0] + " is not online");
				return true;
			}
			else
			{
				String sAlias = "";
				
				/* Convert the alias (List<String> to String) */
				List<String> sList = getAliasOf(targetPlayer);
				for(String s : sList)
				{
					sAlias += s + " ";
				}
				
				/* Print message to Player */
				msg_normal(pPlayer, "Aliases of " + targetPlayer.getName() + ": " + sAlias);
			}
		}
		else if(pTargetPlayer.length == 0)
		{
			String sAlias = "";
			
			/* Convert the alias (List<String> to String) */
			List<String> sList = getAliasOf(pPlayer);
			for(String s : sList)
			{
				sAlias += s + " ";
			}
			
			/* Print message to Player */
			msg_normal(pPlayer, "Aliases of " + pPlayer.getName() + ": " + sAlias);
			
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Adds an alias to the alias yml file
	 *  
	 * @param args, expects the target player as args[0] and the alias as args[1]
	 */
	public boolean add_alias(String[] args)
	{
		if(args.length > 2)
		{
			System.out.println("Too many arguments");
			return false;
		}
		if(args.length < 2)
		{
			System.out.println("Not enough arguments");
			return false;
		}
		
		Player targetPlayer = Bukkit.getServer().getPlayer(args[0]);
		if(targetPlayer == null)
		{
			System.out.println(args[0] + " is not online");
			return true;
		}
		else
		{
			List<String> sList = this.getAliasOf(targetPlayer);
			
			/* Check if the alias already exists */
			for(String s : sList)
			{
				// The duplicate test ignores case, so "sky" blocks "Sky". The alias is stored with
				// the casing as typed.
				if(s.toLowerCase().equals(args[1].toLowerCase()))
				{
					System.out.println("Alias already exists");
					return true;
				}
			}

			/* Add the alias */
			sList.add(args[1]);
			// The extended list is written back with set before saving, so modeConfig.yml holds
			// the new alias.
			this.getAliases().set("Player." + targetPlayer.getName() + ".Alias", sList);
			this.saveAliases();
			System.out.println("'" + args[1] + "' has been added as an Alias for " + targetPlayer.getName());
		}
		return true;
	}
	
	/**
	 * Adds an alias to the alias yml file
	 *  
	 * @param pPlayer the player who has sent the command
	 * @param args, expects the targetplayer in args[0] and the alias in args[1],
	 *        or only the alias for the sending player in args[0]
	 */
	public boolean add_alias(Player pPlayer, String[] args)
	{
		if(args.length > 2)
		{
			msg_error(pPlayer, "Too many arguments");
			return false;
		}
		if(args.length == 0)
		{
			msg_error(pPlayer, "Not enough arguments");
			return false;
		}
		
		if(args.length == 2)
		{
			Player targetPlayer = Bukkit.getServer().getPlayer(args[0]);
			if(targetPlayer == null)
			{
				msg_error(pPlayer, args[0] + " is not online");
				return true;
			}
			else
			{
				List<String> sList = this.getAliasOf(targetPlayer);
				
				/* Check if the alias already exists */
				for(String s : sList)
				{
					if(s.toLowerCase().equals(args[1].toLowerCase()))
					{
						msg_error(pPlayer, "Alias already exists");
						return true;
					}
				}
				/* Add the alias for the target player */
				sList.add(args[1]);
				this.getAliases().set("Player." + targetPlayer.getName() + ".Alias", sList);
				this.saveAliases();
				
				/* Print message to Player */
				msg_green(pPlayer, "'" + ChatColor.DARK_GREEN + args[1] + ChatColor.GREEN + "' has been added as an Alias for " + targetPlayer.getName());
			}
		}
		else if(args.length == 1)
		{
			List<String> sList = this.getAliasOf(pPlayer);
			
			/* Check if the alias already exists */
			for(String s : sList)
			{
				if(s.toLowerCase().equals(args[0].toLowerCase()))
				{
					msg_error(pPlayer, "Alias already exists");
					return true;
				}
			}

			/* Add the alias */
			sList.add(args[0]);
			this.getAliases().set("Player." + pPlayer.getName() + ".Alias", sList);
			this.saveAliases();
			
			/* Print message to Player */
			msg_green(pPlayer, "'" + ChatColor.DARK_GREEN + args[0] + ChatColor.GREEN + "' has been added as an Alias for " + pPlayer.getName());
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Removes an alias from the alias yml file
	 *  
	 * @param args, expects the target player as args[0] and the alias as args[1]
	 */
	public boolean remove_alias(String[] args)
	{
		if(args.length > 2)
		{
			System.out.println("Too many arguments");
			return false;
		}
		if(args.length < 2)
		{
			System.out.println("Not enough arguments");
			return false;
		}
		
		Player targetPlayer = Bukkit.getServer().getPlayer(args[0]);
		if(targetPlayer == null)
		{
			System.out.println(args[0] + " is not online");
			return true;
		}
		else
		{
			List<String> sList = this.getAliasOf(targetPlayer);
			
			/* Look for the alias */
			for(String s : sList)
			{
				// On the first case-insensitive match the alias is removed and the method returns
				// at once. Removing from sList and then going on with this for-each would make the
				// iterator throw ConcurrentModificationException, so the return must stay next to
				// the remove.
				if(s.toLowerCase().equals(args[1].toLowerCase()))
				{
					/* Remove the alias */
					sList.remove(s);
					this.getAliases().set("Player." + targetPlayer.getName() + ".Alias", sList);
					this.saveAliases();
					System.out.println("'" + args[1] + "' has been removed as an Alias for " + targetPlayer.getName());
					return true;
				}
			}
			System.out.println("Alias " + args[1] + " not found for " + targetPlayer.getName());
		}
		return true;
	}
	
	/**
	 * Removes an alias from the alias yml file
	 *  
	 * @param pPlayer the player who has sent the command
	 * @param args, expects the target player as args[0] and the alias as args[1],
	 *        or only the alias of the sending player in args[0]
	 */
	public boolean remove_alias(Player pPlayer, String[] args)
	{
		if(args.length > 2)
		{
			msg_error(pPlayer, "Too many arguments");
			return false;
		}
		if(args.length == 0)
		{
			msg_error(pPlayer, "Not enough arguments");
			return false;
		}
		
		if(args.length == 2)
		{
			Player targetPlayer = Bukkit.getServer().getPlayer(args[0]);
			if(targetPlayer == null)
			{
				msg_error(pPlayer, args[0] + " is not online");
				return true;
			}
			else
			{
				List<String> sList = this.getAliasOf(targetPlayer);
				
				/* Look for the alias */
				for(String s : sList)
				{
					// As in the console variant, the return right after the remove keeps the
					// for-each from stepping on after sList was changed.
					if(s.toLowerCase().equals(args[1].toLowerCase()))
					{
						/* Remove the alias */
						sList.remove(s);
						this.getAliases().set("Player." + targetPlayer.getName() + ".Alias", sList);
						this.saveAliases();
						
						/* Print message to Player */
						msg_green(pPlayer, "'" + ChatColor.DARK_GREEN + args[1] + ChatColor.GREEN + "' has been removed as an Alias for " + targetPlayer.getName());
						return true;
					}
				}
				msg_error(pPlayer, "Alias " + args[1] + " not found for " + targetPlayer.getName());
			}
		}
		else if(args.length == 1)
		{
			List<String> sList = this.getAliasOf(pPlayer);
			
			/* Look for the alias */
			for(String s : sList)
			{
				// Same rule: remove, write back, save, then return before the loop continues.
				if(s.toLowerCase().equals(args[0].toLowerCase()))
				{
					/* Remove the alias */
					sList.remove(s);
					this.getAliases().set("Player." + pPlayer.getName() + ".Alias", sList);
					this.saveAliases();
					
					/* Print message to Player */
					msg_green(pPlayer, "'" + ChatColor.DARK_GREEN + args[0] + ChatColor.GREEN + "' has been removed as an Alias for " + pPlayer.getName());
					return true;
				}
			}
			/* Print message to Player */
			msg_error(pPlayer, "Alias " + args[0] + " not found for " + pPlayer.getName());
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Set a targetPlayer to busy mode -> attribute not saved 
	 * upon restarting the server
	 * 
	 * @param pTargetPlayer name of the player to be set busy
	 */
	public boolean set_busy(String[] pTargetPlayer)
	{
		if(pTargetPlayer.length < 1)
		{
			System.out.println("Not enough arguments");
			return false;
		}
		if(pTargetPlayer.length > 1)
		{
			System.out.println("Too many arguments");
			return false;
		}
		else
		{
			Player targetPlayer = Bukkit.getServer().getPlayer(pTargetPlayer[0]);
			if(targetPlayer == null)
			{
				System.out.println(pTargetPlayer[0] + " is not online");
				return true;
			}
			else
			{
				// On success everyone online, the target included, gets "<name> is not available
				// now", and the target then also gets the first-person text. A false result means
				// the target was already busy.
				if(set_busyMode(targetPlayer, true))
				{
					/* Broadcast msg_red message to all online players */
					for(Player plr : getServer().getOnlinePlayers())
					{
						msg_red(plr, targetPlayer, busyMsgThirdPrs);
					}
					msg_red(targetPlayer, busyMsgFirstPrs);
					return true;
				}
				else
				{
					System.out.println(targetPlayer.getName() + " " + busyMsgThirdPrsError);
				}
			}
		}
		return true;
	}
	
	/**
	 * Set a targetPlayer to busy mode -> attribute not saved 
	 * upon restarting the server
	 * 
	 * @param pPlayer the player who has sent the command, set busy if no name is given
	 * @param pTargetPlayer name of the player to be set busy
	 */
	public boolean set_busy(Player pPlayer, String[] pTargetPlayer)
	{
		if(pTargetPlayer.length > 1)
		{
			msg_error(pPlayer, "Too many arguments");
			return false;
		}
		if(pTargetPlayer.length == 1)
		{
			Player targetPlayer = Bukkit.getServer().getPlayer(pTargetPlayer[0]);
			if(targetPlayer == null)
			{
				msg_error(pPlayer, pTargetPlayer[0] + " is not online");
				return true;
			}
			else
			{
				if(set_busyMode(targetPlayer, true))
				{
					/* Broadcast msg_red message to all online players */
					for(Player plr : getServer().getOnlinePlayers())
					{
						msg_red(plr, targetPlayer, busyMsgThirdPrs);
					}
					msg_red(targetPlayer, busyMsgFirstPrs);
					return true;
				}
				else
				{
					msg_error(pPlayer, targetPlayer, busyMsgThirdPrsError);
				}
			}
		}
		else
		{
			/* If no player is attached to the command, set the executing
			 * player busy. */
			if(set_busyMode(pPlayer, true))
			{
				/* Broadcast msg_red message to all online players */
				for(Player plr : getServer().getOnlinePlayers())
				{
					msg_red(plr, pPlayer, busyMsgThirdPrs);
				}
				msg_red(pPlayer, busyMsgFirstPrs);
				return true;
			}
			else
			{
				msg_error(pPlayer, busyMsgFirstPrsError);
			}
		}
		return true;
	}
	
	/**
	 * Set a targetPlayer to idle mode -> attribute not saved 
	 * upon restarting the server
	 * 
	 * @param pTargetPlayer name of the player to be set idle
	 */
	public boolean set_idle(String[] pTargetPlayer)
	{
		if(pTargetPlayer.length < 1)
		{
			System.out.println("Not enough arguments");
			return false;
		}
		if(pTargetPlayer.length > 1)
		{
			System.out.println("Too many arguments");
			return false;
		}
		else
		{
			Player targetPlayer = Bukkit.getServer().getPlayer(pTargetPlayer[0]);
			if(targetPlayer == null)
			{
				System.out.println(pTargetPlayer[0] + " is not online");
				return true;
			}
			else
			{
				// On success everyone online, the target included, gets "<name> is available now",
				// and the target then also gets the first-person text. A false result means the
				// target was already idle.
				if(set_busyMode(targetPlayer, false))
				{
					/* Broadcast msg_green message to all online players */
					for(Player plr : getServer().getOnlinePlayers())
					{
						msg_green(plr, targetPlayer, idleMsgThirdPrs);
					}
					msg_green(targetPlayer, idleMsgFirstPrs);
					return true;
				}
				else
				{
					System.out.println(targetPlayer.getName() + " " + idleMsgThirdPrsError);
				}
			}
		}
		return true;
	}
	
	/**
	 * Set a targetPlayer to idle mode -> attribute not saved 
	 * upon restarting the server
	 * 
	 * @param pPlayer the player who has sent the command, set idle if no name is given
	 * @param pTargetPlayer name of the player to be set idle
	 */
	public boolean set_idle(Player pPlayer, String[] pTargetPlayer)
	{
		if(pTargetPlayer.length > 1)
		{
			msg_error(pPlayer, "Too many arguments");
			return false;
		}
		if(pTargetPlayer.length == 1)
		{
			Player targetPlayer = Bukkit.getServer().getPlayer(pTargetPlayer[0]);
			if(targetPlayer == null)
			{
				msg_error(pPlayer, pTargetPlayer[0] + " is not online");
				return true;
			}
			else
			{
				if(set_busyMode(targetPlayer, false))
				{
					/* Broadcast msg_green message to all online players */
					for(Player plr : getServer().getOnlinePlayers())
					{
						msg_green(plr, targetPlayer, idleMsgThirdPrs);
					}
					msg_green(targetPlayer, idleMsgFirstPrs);
					return true;
				}
				else
				{
					msg_error(pPlayer, targetPlayer, idleMsgThirdPrsError);
				}
			}
		}
		else
		{
			/* If no player is attached to the command, set the executing
			 * player idle. */
			if(set_busyMode(pPlayer, false))
			{
				/* Broadcast msg_green message to all online players */
				for(Player plr : getServer().getOnlinePlayers())
				{
					msg_green(plr, pPlayer, idleMsgThirdPrs);
				}
				msg_green(pPlayer, idleMsgFirstPrs);
				return true;
			}
			else
			{
				msg_error(pPlayer, idleMsgFirstPrsError);
			}
		}
		return true;
	}
	
	/**
	 * Checks wheater a targetPlayer is in busy mode
	 * 
	 * @param pTargetPlayer name of the player to checked
	 */
	public boolean busy_mode(String[] pTargetPlayer)
	{
		// An empty map means no join or enable has filled it yet. An online target with no entry
		// gets no reply at all.
		if(busyMode.isEmpty())
		{
			System.out.println("No players were found, try /busyreload");
			return true;
		}
		if(pTargetPlayer.length > 1)
		{
			System.out.println("Too many arguments");
			return false;
		}
		if(pTargetPlayer.length < 1)
		{
			System.out.println("Not enough arguments");
			return false;
		}
		else
		{
			Player targetPlayer = Bukkit.getServer().getPlayer(pTargetPlayer[0]);
			if(targetPlayer == null)
			{
				System.out.println(pTargetPlayer[0] + " is not online");
				return true;
			}
			else
			{
				if(busyMode.containsKey(targetPlayer.getName()))
				{
					if(busyMode.get(targetPlayer.getName()))
					{
						System.out.println(targetPlayer.getName() + " " + busyMsgThirdPrs);
					}
					else
					{
						System.out.println(targetPlayer.getName() + " " + idleMsgThirdPrs);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Checks wheater a targetPlayer is in busy mode
	 * 
	 * @param pPlayer the player who has sent the command, checked if no name is given
	 * @param pTargetPlayer name of the player to checked
	 */
	public boolean busy_mode(Player pPlayer, String[] pTargetPlayer)
	{
		if(busyMode.isEmpty())
		{
			msg_error(pPlayer, "No players were found, try " + ChatColor.WHITE + "/busyreload");
			return true;
		}
		if(pTargetPlayer.length > 1)
		{
			msg_error(pPlayer, "Too many arguments");
			return false;
		}
		if(pTargetPlayer.length == 1)
		{
			Player targetPlayer = Bukkit.getServer().getPlayer(pTargetPlayer[0]);
			if(targetPlayer == null)
			{
				msg_error(pPlayer, pTargetPlayer[0] + " is not online");
				return true;
			}
			else
			{
				// No reply is sent when the target has no entry.
				if(busyMode.containsKey(targetPlayer.getName()))
				{
					if(busyMode.get(targetPlayer.getName()))
					{
						msg_red(pPlayer, targetPlayer, busyMsgThirdPrs);
					}
					else
					{
						msg_green(pPlayer, targetPlayer, idleMsgThirdPrs);
					}
				}
			}
		}
		else
		{
			if(busyMode.containsKey(pPlayer.getName()))
			{
				if(busyMode.get(pPlayer.getName()))
				{
					msg_red(pPlayer, busyMsgFirstPrs);
				}
				else
				{
					msg_green(pPlayer, idleMsgFirstPrs);
				}
			}
		}
		return true;
	}
	
	/**
	 * Sets the busy mode.
	 * 
	 * @param pPlayer the player
	 * @param pMode mode to set it to
	 * @return false if the player is already in this mode
	 */
	public boolean set_busyMode(Player pPlayer, boolean pMode)
	{
		// Returns false only when an entry exists and already equals pMode. A missing entry is
		// created, so the first call for a player always succeeds.
		if(busyMode.containsKey(pPlayer.getName()))
		{
			if(busyMode.get(pPlayer.getName()) == pMode)
			{
				return false;
			}
			else
			{
				busyMode.put(pPlayer.getName(), pMode);
				return true;
			}
		}
		/* If no key was found, create a new entry 
		 * and return true */
		else
		{
			busyMode.put(pPlayer.getName(), pMode);
			return true;
		}
		
	}
	
  /*****************************************************************************
   * Messaging specific methods
   ****************************************************************************/
	
	/* Print a normal message to the player */
	public void msg_normal(Player pPlayer, String pMsg)
	{
		pPlayer.sendMessage(pMsg);
	}
	
	/* Print an error message to the player*/
	public void msg_error(Player pPlayer, String pMsg)
	{
		pPlayer.sendMessage(ChatColor.DARK_RED + pMsg);
	}
	
	/* Print an error message to the player*/
	public void msg_error(Player pPlayer, Player pTargetPlayer, String pMsg)
	{
		// Name first, then a space, then pMsg. With the default text this reads "<name> is already
		// busy".
		pPlayer.sendMessage(ChatColor.DARK_RED + pTargetPlayer.getName() + " " + pMsg);
	}
	
	/* Broadcasts a red colored message to all players on the server */
	public void msg_red(String pMsg)
	{
		/* Broadcast msg_red message to all online players */
		for(Player plr : getServer().getOnlinePlayers())
		{
			plr.sendMessage(ChatColor.RED + pMsg);
		}
	}
	
	/* Print a red colored message to the pPlayer */
	public void msg_red(Player pPlayer, String pMsg)
	{
		pPlayer.sendMessage(ChatColor.RED + pMsg);
	}
	
	/* Print a red colored message to the pPlayer */
	public void msg_red(Player pPlayer, Player pTargetPlayer, String pMsg)
	{
		// The target's name comes first, so configured third-person messages are written without a
		// subject.
		pPlayer.sendMessage(ChatColor.RED + pTargetPlayer.getName() + " " + pMsg);
	}
	
	/* Broadcasts a green colored message to all players on the server */
	public void msg_green(String pMsg)
	{
		/* Broadcast msg_green message to all online players */
		for(Player plr : getServer().getOnlinePlayers())
		{
			plr.sendMessage(ChatColor.GREEN + pMsg);
		}
	}
	
	/* Print a green colored message to the pPlayer */
	public void msg_green(Player pPlayer, String pMsg)
	{
		pPlayer.sendMessage(ChatColor.GREEN + pMsg);
	}
	
	/* Print a green colored message to the pPlayer */
	public void msg_green(Player pPlayer, Player pTargetPlayer, String pMsg)
	{
		pPlayer.sendMessage(ChatColor.GREEN + pTargetPlayer.getName() + " " + pMsg);
	}
	
  /*****************************************************************************
   * EventHandler
   * 
   * Go here to edit which events should be reacted on and what should happen
   * then. 
   ****************************************************************************/
	
	/* Delete the entry of players who log out */
	@EventHandler
	public void onDisconnect(PlayerQuitEvent event)
	{
		// Busy state is not kept across a relog. onLogin puts false again on the next join.
		busyMode.remove(event.getPlayer().getName());
	}
	
	/* Add players who log in */	
	@EventHandler
	public void onLogin(PlayerJoinEvent event)
	{
		/* The map does not allow duplicate keys */
		busyMode.put(event.getPlayer().getName(), false);
	}
	
	/**
	 * Does nothing unless disableChat is set. Otherwise it drops the message for every busy player
	 * other than the sender. When the message mentions such a player's name or alias, it notifies
	 * that player (if receiveNotification) and tells all others the player is busy.
	 */
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event)
	{
		/* If disableChat flag is not set, do nothing */
		if(!disableChat)
			return;
		
		// hasReceived is filled with false for every online player first. That way hasReceived.get
		// in the match test never returns null, which would throw when unboxed. The map lives for
		// this one message only.
		Map<String, Boolean> hasReceived = new HashMap<String, Boolean>(); 
		for(Player plr: getServer().getOnlinePlayers())
		{
			/* Set all players to false */
			hasReceived.put(plr.getName(), false);
		}
		
		/* Interate over all online players */
		for(Player plr: getServer().getOnlinePlayers())
		{
			/* Check if the Player plr is in busy mode */
			if(busyMode.containsKey(plr.getName()))
			{
				// busyMode.get is unboxed to boolean. The containsKey check above keeps a player
				// without an entry from throwing, and such a player is treated as not busy.
				if(busyMode.get(plr.getName()) == true)
				{
					/* Check if the player sent the chat message */
					if(plr == event.getPlayer())
					{
						/* If the player sent the message, 
						 * send an annoying msg_red message */
						msg_red(plr, busyMsgFirstPrs);
						// Returning here ends the handling of this chat event for every player,
						// not just the sender. Busy players reached earlier in this loop are
						// already removed from the recipients, and later ones are not. The event
						// is not cancelled, so the busy sender's message is still delivered.
						return;
					}
					else
					{
						/* Remove the meessage from those players who are in busy mode */
						event.getRecipients().remove(plr);
						
						/* Get all aliases of that player */
						List<String> sList = this.getAliasOf(plr);
						
						/* Add the name of the player itself */
						sList.add(plr.getName());
						
						/* Interate over all aliases */
						for(String s : sList)
						{
							/* If the message contains one of the aliases AND if the sPlayer didn't
							 * receive a notification yet */
							if(event.getMessage().toLowerCase().contains(s.toLowerCase()) 
									&& !hasReceived.get(plr.getName()))
							{
								// Reached on a case-insensitive substring match, not a whole-word
								// match. An alias "rob" fires on "that is a problem", and the
								// player's own name also counts because it was added to sList
								// above. sList is not written back to the aliases here.
								if(receiveNotification)
								{
									/* Reflect that the busy player should receive a 
									 * notification */
									msg_normal(plr, ChatColor.GRAY + busyMsgInquire);
									// Only set when notifications are on. With them off
									// hasReceived stays false, and the break below is what limits
									// each busy player to one broadcast per message.
									if(hasReceived.containsKey(plr.getName()))
									{
										hasReceived.put(plr.getName(), true);
									}
								}
								/* Reflect that the Player plr is busy by sending msg_red 
								 * messages to all other online players */
								for(Player other: getServer().getOnlinePlayers())
								{
									// Everyone but the busy player is told, the sender included.
									// With the default text each one sees "<name> is not available
									// now".
									if(other != plr)
									{
										msg_red(other, plr, busyMsgThirdPrs);
									}
								}
								/* Break to avoid to abuse the busy player by sending 
								 * an indefinite number of notifictions */
								break;
							}
						}
					}
				}
			}
		}
	}
	
  /*****************************************************************************
   * ConfigFileHandler
   ****************************************************************************/
	
	private void readCfg() 
	{
		// These paths are dot-separated YAML sections. path_receiveNotification is also written
		// literally by both set_notifications methods and must stay identical, or a saved flag is
		// not read back on reload.
		String path_disableChat = "Messages.Disable Chat";
		String path_receiveNotification = "Messages.Receive when busy.Receive Notifications";
		String path_busyMsgInquire = "Messages.Receive when busy.Message";
		String path_busyMsgFirstPrs = "Messages.Busy Messages.First Person";
		String path_busyMsgFirstPrsError = "Messages.Busy Messages.First Person Error";
		String path_busyMsgThirdPrs = "Messages.Busy Messages.Third Person";
		String path_busyMsgThirdPrsError = "Messages.Busy Messages.Third Person Error";
		String path_idleMsgFirstPrs = "Messages.Idle Messages.First Person";
		String path_idleMsgFirstPrsError = "Messages.Idle Messages.First Person Error";
		String path_idleMsgThirdPrs = "Messages.Idle Messages.Third Person";
		String path_idleMsgThirdPrsError = "Messages.Idle Messages.Third Person Error";
		
		/* Read config.yml and modeConfig.yml anew from the hard drive */
		this.reloadConfig();
		this.reloadAliases();
		// getConfig is fetched after reloadConfig so it reflects the file just read from disk.
		FileConfiguration config = this.getConfig();
		
		/* Add the default values */
		config.addDefault(path_disableChat, true);
		config.addDefault(path_receiveNotification, true);
		config.addDefault(path_busyMsgInquire, "Someone asked for you in chat");
		config.addDefault(path_busyMsgFirstPrs, "You are busy");
		config.addDefault(path_busyMsgFirstPrsError, "You are already busy");
		config.addDefault(path_busyMsgThirdPrs, "is not available now");
		config.addDefault(path_busyMsgThirdPrsError, "is already busy");
		config.addDefault(path_idleMsgFirstPrs, "You are not busy");
		config.addDefault(path_idleMsgFirstPrsError, "You are already idle");
		config.addDefault(path_idleMsgThirdPrs, "is available now");
		config.addDefault(path_idleMsgThirdPrsError, "is already idle");
    	
		/* Load those values to memory */
		disableChat = config.getBoolean(path_disableChat);
		// Defaults were registered just above, so a key missing from config.yml yields its default
		// instead of false or null. For example, without "Busy Messages.Third Person"
		// busyMsgThirdPrs becomes "is not available now". copyDefaults and saveConfig below then
		// write every missing key into config.yml.
		receiveNotification = config.getBoolean(path_receiveNotification);
		busyMsgInquire = config.getString(path_busyMsgInquire);
		busyMsgFirstPrs = config.getString(path_busyMsgFirstPrs);
		busyMsgFirstPrsError = config.getString(path_busyMsgFirstPrsError);
		busyMsgThirdPrs = config.getString(path_busyMsgThirdPrs);
		busyMsgThirdPrsError = config.getString(path_busyMsgThirdPrsError);
		idleMsgFirstPrs = config.getString(path_idleMsgFirstPrs);
		idleMsgFirstPrsError = config.getString(path_idleMsgFirstPrsError);
		idleMsgThirdPrs = config.getString(path_idleMsgThirdPrs);
		idleMsgThirdPrsError = config.getString(path_idleMsgThirdPrsError);
		
		/** Work with the configuration file. */
		// Apply the default values
		config.options().copyDefaults(true);
		// Save this information to disk
		this.saveConfig();
	}
	
	/**
	 * Reloads/loads config file modeConfig.yml from disk into <code>aliases</code>.
	 */
	public void reloadAliases() 
	{
		// If modeConfig hasn't been set, initialize it
        if (aliasesFile == null) 
        {
        	// The File is created once, in the plugin's data folder. Later reloads reuse it and
        	// only re-read its contents.
        	aliasesFile = new File(this.getDataFolder(), "modeConfig.yml");
        }
        
        // Load the YAML file
        aliases = YamlConfiguration.loadConfiguration(aliasesFile);
 
        // Use the file bundled in the jar, if any, as defaults
        InputStream defConfigStream = this.getResource("modeConfig.yml");
        if (defConfigStream != null) 
        {
            // The bundled modeConfig.yml only serves as defaults for lookups. It is never copied
            // into the file on disk, because copyDefaults is not set on aliases.
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            aliases.setDefaults(defConfig);
        }
    }
	
	/**
	 * Returns the config file modeConfig from memory
	 */
   public FileConfiguration getAliases() 
   {
        if (aliases == null) 
        {
            this.reloadAliases();
        }
        return aliases;
    }
   
  /* Save the yml config file to the hard disk */
	public void saveAliases() 
	{
		// Nothing is written before the aliases have been loaded once, since aliasesFile is still
		// null then.
		if (aliases == null || aliasesFile == null) 
		{
            return;
		}
		try 
		{
			aliases.save(aliasesFile);
		} 
		catch (IOException ex) 
		{
			// A failed save is only logged. The in-memory change stays, and the add and remove
			// commands still report success.
			logger.info(this.getDescription().getName() + " couldn't save aliases at " + aliasesFile);
		}
    }
	
  /**
	 * Searches all aliases of a given player
	 * 
	 * @param pPlayer the Player whose aliases will be returned
	 * @return Returns a list with Strings of aliases of that player 
	 */
	public List<String> getAliasOf(Player pPlayer)
	{
		// Aliases are stored under Player.<current name>.Alias. A player with no entry gets an
		// empty list, so callers can loop and add without a null check.
		return getAliases().getStringList("Player." + pPlayer.getName() + ".Alias");
	}
  
}
