/* Stand-in for the Bukkit server API: a plug-in's plugin.yml */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile
{
	private final String name;
	private final String version;
	private final String main;
	private final Set<?> commands;
	
	public PluginDescriptionFile(InputStream pStream)
	{
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(pStream);
		// A missing name, version or main gives null here, where Bukkit rejects the plugin.yml
		// with an InvalidDescriptionException.
		name = yml.getString("name");
		version = yml.getString("version");
		main = yml.getString("main");
		Object declared = yml.get("commands");
		commands = declared instanceof Map ? ((Map<?, ?>) declared).keySet() : Set.of();
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public String getMain()
	{
		return main;
	}
	
	/* The labels of the commands the plug-in declares */
	public Set<?> getCommands()
	{
		return commands;
	}
}
