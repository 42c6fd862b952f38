/* Stand-in for the Bukkit server API: the base of a plug-in, set up by the server that loads it */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin
{
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private FileConfiguration config = null;
	
	/* Called by the server before onEnable() */
	public void init(Server pServer, PluginDescriptionFile pDescription, File pDataFolder)
	{
		server = pServer;
		description = pDescription;
		dataFolder = pDataFolder;
	}
	
	public Server getServer()
	{
		return server;
	}
	
	public PluginDescriptionFile getDescription()
	{
		return description;
	}
	
	public File getDataFolder()
	{
		return dataFolder;
	}
	
	/* config.yml in the data folder, loaded on first use and then kept */
	public FileConfiguration getConfig()
	{
		if(config == null)
			reloadConfig();
		return config;
	}
	
	/* Reads config.yml anew from the data folder */
	public void reloadConfig()
	{
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
	}
	
	public void saveConfig()
	{
		try
		{
			getConfig().save(new File(dataFolder, "config.yml"));
		}
		catch(IOException ex)
		{
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not save config.yml of " + description.getName(), ex);
		}
	}
	
	/* A file inside the plug-in's own jar, or null */
	public InputStream getResource(String pName)
	{
		return getClass().getClassLoader().getResourceAsStream(pName);
	}
	
	public void onEnable()
	{
	}
	
	public void onDisable()
	{
	}
	
	public boolean onCommand(CommandSender pSender, Command pCmd, String pCommandLabel, String[] args)
	{
		return false;
	}
}
