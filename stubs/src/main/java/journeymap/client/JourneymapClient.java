// Stand-in for the JourneyMap client API: mapping state, one-off tasks and the chunk renderer.
package journeymap.client;

import java.util.ArrayDeque;
import java.util.Queue;

import journeymap.client.properties.CoreProperties;
import journeymap.client.render.ChunkRenderController;

public class JourneymapClient {
	private static final JourneymapClient INSTANCE = new JourneymapClient();
	private final CoreProperties coreProperties = new CoreProperties();
	private final ChunkRenderController renderController = new ChunkRenderController();
	private final Queue<Runnable> oneOffs = new ArrayDeque<>();
	private boolean mapping;

	public static JourneymapClient getInstance() {
		return INSTANCE;
	}

	public boolean isMapping() {
		return mapping;
	}

	public void startMapping() {
		mapping = true;
	}

	/** queues a task, run by runQueued on the mapping thread */
	public synchronized void queueOneOff(Runnable task) {
		oneOffs.add(task);
	}

	public synchronized void runQueued() {
		Runnable task;
		while ((task = oneOffs.poll()) != null)
			task.run();
	}

	public CoreProperties getCoreProperties() {
		return coreProperties;
	}

	public ChunkRenderController getChunkRenderController() {
		return renderController;
	}
}
