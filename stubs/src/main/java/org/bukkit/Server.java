/* Stand-in for the Bukkit server API: a plain console server. It loads the plug-in jars named on its command line
 * (plug-in folders under ./plugins), then reads standard input, one line an action:
 *   join NAME | quit NAME | NAME: /LABEL ARGS (a player's command) | NAME: TEXT (chat)
 *   LABEL ARGS or /LABEL ARGS (typed at the console) | stop (or the end of the input) */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server
{
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	
	/* Online players by their lower-case name, in the order they joined */
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	
	/* The console prints what it is told */
	private final CommandSender console = pMsg -> System.out.println(pMsg);
	
	public Server(File pPluginsFolder)
	{
		pluginsFolder = pPluginsFolder;
		Bukkit.setServer(this);
	}
	
	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new File("plugins"));
		for(String jar : args)
			server.load(new File(jar));
		
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
		{
			if(!line.isBlank())
				server.handle(line.trim());
		}
		server.stop();
	}
	
	/* Loads a plug-in jar (or classes folder) from its plugin.yml and enables it */
	public JavaPlugin load(File pJar) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] { pJar.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}
	
	public void stop()
	{
		for(JavaPlugin plugin : plugins)
			plugin.onDisable();
	}
	
	/* One line of input */
	public void handle(String pLine)
	{
		String[] words = pLine.split(" ", 2);
		Player speaker = words.length == 2 && words[0].endsWith(":") ? getPlayer(words[0].substring(0, words[0].length() - 1)) : null;
		if(words.length == 2 && words[0].equals("join"))
		{
			Player player = new Player(words[1]);
			players.put(words[1].toLowerCase(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		else if(words.length == 2 && words[0].equals("quit") && getPlayer(words[1]) != null)
		{
			pluginManager.callEvent(new PlayerQuitEvent(getPlayer(words[1])));
			players.remove(words[1].toLowerCase());
		}
		else if(speaker != null)
		{
			if(words[1].startsWith("/"))
				dispatch(speaker, words[1].substring(1));
			else
				chat(speaker, words[1]);
		}
		else
			dispatch(console, pLine.startsWith("/") ? pLine.substring(1) : pLine);
	}
	
	/* Hands a command to the plug-in whose plugin.yml declares its label */
	private void dispatch(CommandSender pSender, String pCommandLine)
	{
		String[] words = pCommandLine.trim().split("\\s+");
		for(JavaPlugin plugin : plugins)
		{
			if(plugin.getDescription().getCommands().contains(words[0].toLowerCase()))
			{
				plugin.onCommand(pSender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		pSender.sendMessage("Unknown command");
	}
	
	private void chat(Player pPlayer, String pMessage)
	{
		Set<Player> recipients = new LinkedHashSet<Player>(players.values());
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(pPlayer, pMessage, recipients);
		pluginManager.callEvent(event);
		for(Player recipient : event.getRecipients())
			recipient.sendMessage("<" + pPlayer.getName() + "> " + pMessage);
	}
	
	/* An online player by name, ignoring case; null when not online */
	public Player getPlayer(String pName)
	{
		return players.get(pName.toLowerCase());
	}
	
	public Collection<Player> getOnlinePlayers()
	{
		return players.values();
	}
	
	public PluginManager getPluginManager()
	{
		return pluginManager;
	}
}
