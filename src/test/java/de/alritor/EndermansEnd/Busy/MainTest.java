/*
 * Drives the Busy plug-in end to end through Server: each test types lines such as "join Alice" or
 * "Bob: /setidle Alice", captures everything printed to standard output, and compares it with the
 * expected replies. A player's messages carry a "[NAME] " prefix and the console's carry none.
 * Each test gets an empty plugins folder and a freshly loaded plug-in, so config.yml and
 * modeConfig.yml start from their defaults.
 */
package de.alritor.EndermansEnd.Busy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* Busy on the stand-in server: players and the console type lines, the tests read what the server prints */
class MainTest
{
	/**
	 * JUnit creates a new empty directory for each test, so the plug-in's data folder under it
	 * never carries files over from another test.
	 */
	@TempDir
	File pluginsFolder;
	
	/**
	 * Collects all printed output; type() clears it first, so its result holds only the output of
	 * that call.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Kept before start() swaps in the capture, so restore() can put the real stream back.
	 */
	private final PrintStream stdout = System.out;
	private Server server;
	
	@BeforeEach
	void start() throws Exception
	{
		// Autoflush and UTF-8 let the "§" colour codes come back intact when type() decodes the
		// bytes with the same charset.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		// The constructor also stores itself in Bukkit, so each test replaces the server the
		// plug-in reaches through Bukkit.getServer().
		server = new Server(pluginsFolder);
		// Reads plugin.yml from the compiled classes, creates the main class and enables it, which
		// writes the configuration files.
		server.load(new File("target/classes"));
		// Every test starts with these two players online; what joining prints is dropped by the
		// next reset.
		type("join Alice", "join Bob");
	}
	
	@AfterEach
	void restore()
	{
		System.setOut(stdout);
	}
	
	/* Types the lines into the server and returns what it printed */
	private String type(String... pLines)
	{
		out.reset();
		for(String line : pLines)
			server.handle(line);
		return out.toString(StandardCharsets.UTF_8);
	}
	
	private String file(String pName) throws IOException
	{
		// The plug-in's data folder is named after the name in its plugin.yml, here "Busy".
		return Files.readString(new File(pluginsFolder, "Busy/" + pName).toPath());
	}
	
	private void write(String pName, String pText) throws IOException
	{
		Files.writeString(new File(pluginsFolder, "Busy/" + pName).toPath(), pText);
	}
	
	@Test
	void enableWritesTheDefaultsAndDisableIsLogged() throws IOException
	{
		assertTrue(file("config.yml").contains("Disable Chat: true"));
		assertTrue(file("config.yml").contains("First Person: You are busy"));
		assertTrue(file("config.yml").contains("Message: Someone asked for you in chat"));
		
		List<String> log = new ArrayList<String>();
		// The handler is added only now, so the one record expected is the one logged while
		// disabling.
		Logger.getLogger("Minecraft").addHandler(new Handler()
		{
			public void publish(LogRecord pRecord)
			{
				log.add(pRecord.getMessage());
			}
			
			public void flush()
			{
			}
			
			public void close()
			{
			}
		});
		// Calls onDisable() of each loaded plug-in.
		server.stop();
		assertEquals(List.of("Busy has been disabled."), log);
	}
	
	@Test
	void busyListsTheCommandsToPlayersOnly()
	{
		String help = type("Alice: /busy");
		assertTrue(help.startsWith("[Alice] §7Below is a list of all Busy commands:"));
		assertTrue(help.contains("[Alice] §6/busymode: §fChecks if you are busy"));
		// The help is exactly ten printed lines, header included.
		assertEquals(10, help.lines().count());
		// A console sender prints without a "[NAME]" prefix.
		assertEquals("This command can only be run by a player\n", type("busy"));
	}
	
	@Test
	void setBusyAndSetIdleTellEveryone()
	{
		String busy = type("Alice: /setbusy");
		assertTrue(busy.contains("[Bob] §cAlice is not available now"));
		assertTrue(busy.contains("[Alice] §cYou are busy"));
		// A repeated /setbusy only refuses in dark red and tells Bob nothing.
		assertEquals("[Alice] §4You are already busy\n", type("Alice: /setbusy"));
		// getPlayer ignores case, and the reply uses the name the player joined with.
		assertEquals("Alice is already busy\n", type("setbusy alice"));
		
		String idle = type("Bob: /setidle Alice");
		assertTrue(idle.contains("[Bob] §aAlice is available now"));
		assertTrue(idle.contains("[Alice] §aYou are not busy"));
		assertEquals("[Bob] §4Alice is already idle\n", type("Bob: /setidle Alice"));
		assertEquals("[Alice] §4You are already idle\n", type("Alice: /setidle"));
		// The console can set another player busy, and that player gets the first-person message.
		assertTrue(type("setbusy Bob").contains("[Bob] §cYou are busy"));
	}
	
	@Test
	void busyModeTellsWhetherAPlayerIsBusy()
	{
		type("Alice: /setbusy");
		assertEquals("[Alice] §cYou are busy\n", type("Alice: /busymode"));
		assertEquals("[Bob] §cAlice is not available now\n", type("Bob: /busymode alice"));
		assertEquals("Bob is available now\n", type("busymode Bob"));
	}
	
	@Test
	void aliasesAreAddedToldAndRemoved() throws IOException
	{
		assertEquals("[Alice] §a'§2Ali§a' has been added as an Alias for Alice\n", type("Alice: /addalias Ali"));
		assertEquals("'Bobby' has been added as an Alias for Bob\n", type("addalias Bob Bobby"));
		assertTrue(file("modeConfig.yml").contains("- Ali\n"));
		// "ALI" is refused against the stored "Ali", so aliases clash regardless of case.
		assertEquals("[Bob] §4Alias already exists\n", type("Bob: /addalias Alice ALI"));
		// Each alias is followed by a space, so the line ends with one.
		assertEquals("[Bob] Aliases of Alice: Ali \n", type("Bob: /getalias alice"));
		assertEquals("Aliases of Bob: Bobby \n", type("getalias Bob"));
		
		// The reply echoes the alias as typed, "ali", although "Ali" was stored.
		assertEquals("[Alice] §a'§2ali§a' has been removed as an Alias for Alice\n", type("Alice: /removealias ali"));
		assertFalse(file("modeConfig.yml").contains("- Ali\n"));
		assertEquals("Alias Ali not found for Alice\n", type("removealias Alice Ali"));
		assertEquals("[Bob] §4Alias Ali not found for Alice\n", type("Bob: /removealias Alice Ali"));
		assertEquals("'Bobby' has been removed as an Alias for Bob\n", type("removealias Bob Bobby"));
		// With no aliases left only the header and its trailing space remain.
		assertEquals("[Bob] Aliases of Bob: \n", type("Bob: /getalias"));
	}
	
	@Test
	void rcnotesFalseStopsTheNotifications() throws IOException
	{
		assertEquals("[Bob] §aFlag set to false\n", type("Bob: /rcnotes false"));
		assertTrue(file("config.yml").contains("Receive Notifications: false"));
		// The flag argument is matched regardless of case.
		assertEquals("Flag already set to false\n", type("rcnotes FALSE"));
		assertEquals("Flag maybe couldn't be resolved\n", type("rcnotes maybe"));
		
		type("Alice: /setbusy");
		String chat = type("Bob: alice?");
		// Busy Alice gets neither the chat line nor the mention notice, yet Bob is still told she
		// is not available.
		assertFalse(chat.contains("[Alice]"));
		assertTrue(chat.contains("[Bob] §cAlice is not available now"));
	}
	
	@Test
	void busyPlayersAreSparedTheChatAndNotifiedOfMentions()
	{
		type("Alice: /setbusy", "Alice: /addalias Ali");
		// Busy Alice is removed from the recipients, so only Bob sees the line.
		assertEquals("[Bob] <Bob> hello\n", type("Bob: hello"));
		// A mention by alias in any case alerts Alice and answers Bob before Server delivers the
		// chat line itself.
		assertEquals("[Alice] §7Someone asked for you in chat\n[Bob] §cAlice is not available now\n[Bob] <Bob> where is ALI\n",
				type("Bob: where is ALI"));
		// A busy player who chats is reminded of it first.
		assertTrue(type("Alice: hi").startsWith("[Alice] §cYou are busy\n"));
	}
	
	@Test
	void aPlayerWhoQuitsAndJoinsAgainIsIdle()
	{
		// Joining again creates a new Player, so the busy state is not kept.
		type("Alice: /setbusy", "quit Alice", "join Alice");
		assertEquals("[Alice] §aYou are not busy\n", type("Alice: /busymode"));
		// With nobody online, a console /busymode asks for a reload instead.
		assertEquals("No players were found, try /busyreload\n", type("quit Alice", "quit Bob", "busymode Alice"));
	}
	
	@Test
	void busyReloadReadsTheFilesOnDisk() throws IOException
	{
		// Reloads from the console and from a player leave the defaults in force.
		type("busyreload", "Alice: /busyreload", "Alice: /setbusy");
		assertEquals("[Alice] §7Someone asked for you in chat\n[Bob] §cAlice is not available now\n[Bob] <Bob> hi alice\n",
				type("Bob: hi alice"));
		
		// The rewritten files turn chat hiding off, change the first-person text and keep only the
		// alias Ali.
		write("config.yml", "Messages:\n  Disable Chat: false\n  Busy Messages:\n    First Person: Do not disturb\n");
		write("modeConfig.yml", "Player:\n  Alice:\n    Alias:\n    - Ali\n");
		assertEquals("Busy reloaded\n", type("busyreload"));
		
		assertTrue(type("Alice: /setbusy").contains("[Alice] §cDo not disturb"));
		assertEquals("[Bob] Aliases of Alice: Ali \n", type("Bob: /getalias Alice"));
		// Busy Alice now receives the chat line, and no notice is printed for the mention.
		assertEquals("[Alice] <Bob> hi ali\n[Bob] <Bob> hi ali\n", type("Bob: hi ali"));
		// Keys missing from the rewritten config.yml are filled in from the defaults again.
		assertTrue(file("config.yml").contains("Third Person: is not available now"));
	}
	
	@Test
	void eachCommandRefusesAMistake()
	{
		// Each pair is a typed line and the single reply it must print.
		String[][] mistakes = {
			{ "Alice: /busy help", "[Alice] §4Too many arguments" },
			{ "busyreload now", "Too many arguments" },
			{ "Alice: /busyreload now", "[Alice] §4Too many arguments" },
			{ "rcnotes", "Not enough arguments" },
			{ "Alice: /rcnotes yes", "[Alice] §4Flag yes couldn't be resolved" },
			{ "getalias", "Not enough arguments" },
			{ "Alice: /getalias Carl", "[Alice] §4Carl is not online" },
			{ "addalias Alice", "Not enough arguments" },
			{ "Alice: /addalias Carl Ca", "[Alice] §4Carl is not online" },
			{ "removealias Carl Ca", "Carl is not online" },
			{ "Alice: /removealias Alice Ali Al", "[Alice] §4Too many arguments" },
			{ "setbusy", "Not enough arguments" },
			{ "Alice: /setbusy Bob Carl", "[Alice] §4Too many arguments" },
			{ "setidle Carl", "Carl is not online" },
			{ "Alice: /setidle Carl", "[Alice] §4Carl is not online" },
			{ "busymode Alice Bob", "Too many arguments" },
			{ "Alice: /busymode Carl", "[Alice] §4Carl is not online" } };
		// The typed line is the assertion message, so a failure names its case.
		for(String[] mistake : mistakes)
			assertEquals(mistake[1] + "\n", type(mistake[0]), mistake[0]);
	}
}
