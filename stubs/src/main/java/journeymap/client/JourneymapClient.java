// Stand-in for the JourneyMap client API: mapping state, one-off tasks and the chunk renderer.
package journeymap.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import journeymap.client.properties.CoreProperties;
import journeymap.client.render.ChunkRenderController;

public class JourneymapClient {
	private static final JourneymapClient INSTANCE = new JourneymapClient();
	private final CoreProperties coreProperties = new CoreProperties();
	private final ChunkRenderController renderController = new ChunkRenderController();
	private final ExecutorService oneOffs = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "JourneyMap mapping");
		thread.setDaemon(true);
		return thread;
	});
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

	/** queues a task for the mapping thread, which runs the tasks one after another */
	public void queueOneOff(Runnable task) {
		oneOffs.execute(task);
	}

	public CoreProperties getCoreProperties() {
		return coreProperties;
	}

	public ChunkRenderController getChunkRenderController() {
		return renderController;
	}
}
