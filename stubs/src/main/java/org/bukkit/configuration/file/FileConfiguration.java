/* Stand-in for the Bukkit server API: a configuration of nested sections, read and written with dotted paths
 * ("Messages.Busy Messages.First Person"), falling back to its defaults */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration
{
	protected Map<Object, Object> root = new LinkedHashMap<Object, Object>();
	private Map<Object, Object> defaults = new LinkedHashMap<Object, Object>();
	private boolean copyDefaults = false;
	
	/* The text of the file that save() writes */
	protected abstract String saveToString();
	
	public void set(String pPath, Object pValue)
	{
		set(root, pPath, pValue);
	}
	
	public void addDefault(String pPath, Object pValue)
	{
		set(defaults, pPath, pValue);
	}
	
	public void setDefaults(FileConfiguration pDefaults)
	{
		defaults = pDefaults.root;
	}
	
	/* The value at the path, else its default, else null */
	public Object get(String pPath)
	{
		Object value = get(root, pPath);
		return value != null ? value : get(defaults, pPath);
	}
	
	public boolean getBoolean(String pPath)
	{
		return Boolean.TRUE.equals(get(pPath));
	}
	
	public String getString(String pPath)
	{
		Object value = get(pPath);
		return value == null ? null : value.toString();
	}
	
	/* A new list on every call: changing it changes nothing stored */
	public List<String> getStringList(String pPath)
	{
		List<String> list = new ArrayList<String>();
		Object value = get(pPath);
		if(value instanceof List)
		{
			for(Object o : (List<?>) value)
				list.add(String.valueOf(o));
		}
		return list;
	}
	
	/* The options are set on the configuration itself */
	public FileConfiguration options()
	{
		return this;
	}
	
	/* Whether save() writes the defaults that the configuration lacks */
	public FileConfiguration copyDefaults(boolean pCopyDefaults)
	{
		copyDefaults = pCopyDefaults;
		return this;
	}
	
	public void save(File pFile) throws IOException
	{
		if(copyDefaults)
			copy(defaults, root);
		pFile.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(pFile.toPath(), saveToString());
	}
	
	private static void copy(Map<?, ?> pFrom, Map<Object, Object> pTo)
	{
		for(Map.Entry<?, ?> entry : pFrom.entrySet())
		{
			if(!(entry.getValue() instanceof Map))
				pTo.putIfAbsent(entry.getKey(), entry.getValue());
			else if(pTo.computeIfAbsent(entry.getKey(), k -> new LinkedHashMap<Object, Object>()) instanceof Map)
				copy((Map<?, ?>) entry.getValue(), section(pTo, entry.getKey()));
		}
	}
	
	@SuppressWarnings("unchecked")
	private static Map<Object, Object> section(Map<Object, Object> pParent, Object pKey)
	{
		return (Map<Object, Object>) pParent.get(pKey);
	}
	
	private static Object get(Map<Object, Object> pSection, String pPath)
	{
		String[] keys = pPath.split("\\.");
		for(int i = 0; i < keys.length - 1; i++)
		{
			if(!(pSection.get(keys[i]) instanceof Map))
				return null;
			pSection = section(pSection, keys[i]);
		}
		return pSection.get(keys[keys.length - 1]);
	}
	
	private static void set(Map<Object, Object> pSection, String pPath, Object pValue)
	{
		String[] keys = pPath.split("\\.");
		for(int i = 0; i < keys.length - 1; i++)
		{
			if(!(pSection.get(keys[i]) instanceof Map))
				pSection.put(keys[i], new LinkedHashMap<Object, Object>());
			pSection = section(pSection, keys[i]);
		}
		pSection.put(keys[keys.length - 1], pValue);
	}
}
