/* Stand-in for the Bukkit server API: hands each event to the @EventHandler methods of the registered listeners */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	/* A listener registered again is still called once */
	private final Set<Listener> listeners = new LinkedHashSet<Listener>();
	
	public void registerEvents(Listener pListener, JavaPlugin pPlugin)
	{
		listeners.add(pListener);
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
