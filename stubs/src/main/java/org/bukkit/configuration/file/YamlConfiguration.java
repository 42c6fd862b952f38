/* Stand-in for the Bukkit server API: a configuration read from and written to YAML (by SnakeYAML) */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration
{
	protected String saveToString()
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(root);
	}
	
	/* Empty when the file is missing */
	public static YamlConfiguration loadConfiguration(File pFile)
	{
		try
		{
			return loadConfiguration(pFile.exists() ? new FileInputStream(pFile) : InputStream.nullInputStream());
		}
		catch(IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(InputStream pStream)
	{
		YamlConfiguration config = new YamlConfiguration();
		try(InputStream stream = pStream)
		{
			// Malformed YAML or an I/O failure is thrown out of here, where Bukkit's
			// loadConfiguration(File) logs it and returns an empty configuration.
			Object data = new Yaml().load(stream);
			if(data instanceof Map)
				config.root = (Map<Object, Object>) data;
		}
		catch(IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
		return config;
	}
}
