/* Stand-in for the Bukkit server API: hands each event to the @EventHandler methods of the registered listeners */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	/* Each registration is called: a listener registered twice handles each event twice */
	private final List<Listener> listeners = new ArrayList<Listener>();
	
	/**
	 * The plugin is ignored here; Bukkit refuses a plugin that is not enabled.
	 */
	public void registerEvents(Listener pListener, JavaPlugin pPlugin)
	{
		listeners.add(pListener);
	}
	
	/* Drops every registration of the listener (HandlerList.unregisterAll) */
	public void unregisterEvents(Listener pListener)
	{
		listeners.removeAll(Collections.singleton(pListener));
	}
	
	/* Calls each @EventHandler method whose parameter type fits the event */
	public void callEvent(Object pEvent)
	{
		for(Listener listener : listeners)
		{
			for(Method method : listener.getClass().getMethods())
			{
				if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(pEvent))
				{
					try
					{
						method.invoke(listener, pEvent);
					}
					catch(ReflectiveOperationException ex)
					{
						Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass " + pEvent.getClass().getSimpleName() + " to " + method, ex);
					}
				}
			}
		}
	}
}
