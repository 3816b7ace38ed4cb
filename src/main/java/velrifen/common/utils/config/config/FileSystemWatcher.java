package velrifen.common.utils.config.config;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import velrifen.common.utils.config.impl.internal.ConfigLogger;

/**
 * Owns every config handler and watches the folders of their files on its own thread. A changed
 * file is handed to the listener once the folder has been quiet for a moment.
 */
public class FileSystemWatcher
{
	final ConfigLogger logger;
	final Path configDir;
	final IWatchListener listener;
	/**
	 * The watcher thread iterates this while createConfig adds to it.
	 */
	final List<ConfigHandler> configs = new CopyOnWriteArrayList<>();
	/**
	 * Guarded by this object's lock; collect() reads it from the watcher thread.
	 */
	final Map<WatchKey, Path> folders = new Object2ObjectOpenHashMap<>();
	WatchService service;
	
	public FileSystemWatcher(ConfigLogger logger, Path configDir, IWatchListener listener)
	{
		this.logger = logger;
		this.configDir = configDir;
		this.listener = listener;
	}
	
	public ConfigHandler createConfig(Config config, ConfigSettings settings)
	{
		ConfigHandler handler = new ConfigHandler(this, config, settings);
		configs.add(handler);
		return handler;
	}
	
	public Iterable<ConfigHandler> getAllConfigs()
	{
		return Collections.unmodifiableList(configs);
	}
	
	/**
	 * The handler whose name (folder/name) matches, or null.
	 */
	public ConfigHandler getConfig(String name)
	{
		for(ConfigHandler handler : configs)
		{
			if(handler.getName().equals(name))
			{
				return handler;
			}
		}
		return null;
	}
	
	public Path getConfigDir()
	{
		return configDir;
	}
	
	public ConfigLogger getLogger()
	{
		return logger;
	}
	
	/**
	 * Starts watching the folder of the handler's file; the watcher thread starts with the first
	 * folder.
	 */
	synchronized void watch(ConfigHandler handler)
	{
		Path file = handler.getFile();
		// Only an existing folder can be registered; load() calls this after save() has created
		// it.
		if(file == null || !Files.isDirectory(file.getParent()))
		{
			return;
		}
		// Absolute and normalized, so one folder reached by two paths is registered once and event
		// paths match handler files.
		Path folder = file.getParent().toAbsolutePath().normalize();
		// One registration per folder, shared by every config file in it.
		if(folders.containsValue(folder))
		{
			return;
		}
		try
		{
			if(service == null)
			{
				service = FileSystems.getDefault().newWatchService();
				Thread thread = new Thread(this::run, "Config Watcher");
				// Daemon, so the thread never keeps the JVM alive.
				thread.setDaemon(true);
				thread.start();
			}
			folders.put(folder.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY), folder);
		}
		catch(IOException e)
		{
			logger.error("Could not watch config folder " + folder, e);
		}
	}
	
	private void run()
	{
		try
		{
			while(true)
			{
				Set<Path> changed = new ObjectLinkedOpenHashSet<>();
				collect(service.take(), changed);
				// Editors write a file in several steps, so events are gathered until none came
				// for a tenth of a second.
				WatchKey key;
				while((key = service.poll(100, TimeUnit.MILLISECONDS)) != null)
				{
					collect(key, changed);
				}
				for(ConfigHandler handler : configs)
				{
					Path file = handler.getFile();
					if(file != null && changed.contains(file.toAbsolutePath().normalize()))
					{
						try
						{
							// A failing listener is logged so the watcher thread keeps running.
							listener.onConfigChanged(handler);
						}
						catch(Exception e)
						{
							logger.error("Could not reload config " + handler.getName(), e);
						}
					}
				}
			}
		}
		catch(InterruptedException | ClosedWatchServiceException e)
		{
		}
	}
	
	private void collect(WatchKey key, Set<Path> changed)
	{
		Path folder;
		synchronized(this)
		{
			folder = folders.get(key);
		}
		for(WatchEvent<?> event : key.pollEvents())
		{
			if(folder == null)
			{
				continue;
			}
			if(event.kind() == StandardWatchEventKinds.OVERFLOW)
			{
				// Events were lost, so every config file of the folder counts as changed.
				for(ConfigHandler handler : configs)
				{
					Path file = handler.getFile();
					if(file != null && folder.equals(file.getParent().toAbsolutePath().normalize()))
					{
						changed.add(file.toAbsolutePath().normalize());
					}
				}
			}
			else
			{
				// The context is the file name relative to the watched folder.
				changed.add(folder.resolve((Path)event.context()));
			}
		}
		// Without a reset the key reports no further events.
		key.reset();
	}
	
	public interface IWatchListener
	{
		/**
		 * Runs on the watcher thread.
		 */
		void onConfigChanged(ConfigHandler handler);
	}
}
