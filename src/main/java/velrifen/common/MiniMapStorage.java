/*
 * Records a small per-chunk image for each pregeneration task into region files on disk, and
 * streams those images to players who listen. Event handlers create a MapData for a task on its
 * first generated chunk. They queue StoreTask writes on a shared deque and push each new chunk
 * straight to listening players. A single daemon worker drains that deque, so StoreTask,
 * FetchInfoTask and LoadTask run one at a time in queue order. Their callbacks fire on that worker
 * thread, while taskMaps itself is only read and changed by the event and query methods.
 */
package velrifen.common;

import it.unimi.dsi.fastutil.HashCommon;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.ObjLongConsumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.common.base.PregenEvent;
import velrifen.common.base.PregenTaskEvent;
import velrifen.common.base.TaskStorage;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.MiniMapPacket;
import velrifen.common.utils.MiniMapGenerator;

public class MiniMapStorage {

    /**
     * Size of one chunk slot in a region file. LoadTask treats a zero first byte as an empty slot
     * and copies the remaining BYTE_OFFSET - 1 bytes as the chunk's data.
     */
    public static final int BYTE_OFFSET = 337;
    /**
     * Creating the singleton runs the constructor, so the worker thread starts as soon as this
     * class is initialised.
     */
    public static final MiniMapStorage INSTANCE = new MiniMapStorage();

    /**
     * Keyed by task id. The linked map keeps insertion order, so getActiveTasks lists tasks in the
     * order their first chunk arrived.
     */
    private Map<UUID, MapData> taskMaps = new Object2ObjectLinkedOpenHashMap<>();

    /**
     * Concurrent because event handlers add to it on their own thread while the worker thread
     * polls it.
     */
    Deque<Runnable> tasks = new ConcurrentLinkedDeque<>();
    Thread thread = new Thread(this::update, "Pregen MiniMap Storage");


    /**
     * The thread is a daemon so a blocked or idle worker never keeps the JVM alive after the
     * server stops.
     */
    public MiniMapStorage() {
        thread.setDaemon(true);
        thread.start();
    }

    @SubscribeEvent
    public void onPregenTask(PregenEvent.Generated event) {
        ChunkPos pos = event.getChunk().func_76632_l();
        // create returns null when the task name is not found in TaskStorage; computeIfAbsent then
        // records no entry, so the lookup is retried on the task's next chunk.
        MapData map = this.taskMaps.computeIfAbsent(event.getTaskId(), (s) -> create(s, event.getTaskName()));
        // Chunks outside the capped radius are dropped and are neither stored nor sent.
        if (map != null && map.isInRange(pos.field_77276_a, pos.field_77275_b)) {
            map.store(pos.field_77276_a, pos.field_77275_b, MiniMapGenerator.toBytes(event.getWorld(), event.getChunk()), event.getWorld().func_82737_E());
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player from every task's listener list so no packets are sent to a player who
        // has left.
        for (MapData map : this.taskMaps.values()) {
            map.removePlayer(event.getPlayer());
        }
    }

    @SubscribeEvent
    public void onCleared(PregenTaskEvent.Cleared event) {
        // A cleared task list also deletes every map folder on disk.
        this.clearTasks(true);
    }


    @SubscribeEvent
    public void onAllStopped(PregenTaskEvent.StoppedAll event) {
        // Stopping all tasks only forgets them in memory; their files stay on disk.
        this.clearTasks(false);
    }

    @SubscribeEvent
    public void onStopped(PregenTaskEvent.Stopped event) {
        // Only the in-memory entry is dropped; the task's region files are kept.
        this.taskMaps.remove(event.getTaskId());
    }

    @SubscribeEvent
    public void onRemoved(PregenTaskEvent.Removed event) {
        this.onTaskRemoved(event.getTask().getTaskId());
    }

    @SubscribeEvent
    public void onServerStopped(FMLServerStoppingEvent event) {
        this.taskMaps.clear();
    }

    /**
     * Subscribes the player to every task map that exists now and always returns true. Tasks
     * created afterwards do not pick the player up until this is called again.
     */
    public boolean canListen(PlayerEntity player) {
        for (MapData value : this.taskMaps.values()) {
            if (!value.isListening(player)) {
                value.addPlayer(player);
            }
        }
        return true;
    }


    /**
     * times maps a task id to the last header tick the caller already has. Unknown ids are skipped
     * with no callback. A listening player gets the answer later on the worker thread; a
     * non-listener gets an empty set at once.
     */
    public void fetchInfo(PlayerEntity player, Object2LongMap<UUID> times, BiConsumer<UUID, LongSet> callback) {
        for (Object2LongMap.Entry<UUID> entry : Object2LongMaps.fastIterable(times)) {
            UUID id = entry.getKey();
            MapData data = this.taskMaps.get(id);
            if (data == null) {
                continue;
            }
            data.fetch(player, entry.getLongValue(), set -> callback.accept(id, set));
        }
    }

    /**
     * x and z are region coordinates, as LoadTask turns them into the r.x.z.dat file name. An
     * unknown task answers at once with an empty list and time 0.
     */
    public void loadInfo(UUID taskId, int x, int z, ObjLongConsumer<List<CompressedChunk>> callback) {
        MapData data = this.taskMaps.get(taskId);
        if (data == null) {
            callback.accept(ObjectLists.emptyList(), 0);
            return;
        }
        data.load(x, z, callback);
    }

    public List<MiniMapPacket.MapTask> getActiveTasks() {
        List<MiniMapPacket.MapTask> tasks = new ObjectArrayList<>();
        for (MapData taskMap : this.taskMaps.values()) {
            tasks.add(taskMap.createTask());
        }
        return tasks;
    }

    public int getMapSeed() {
        // Folds the long from the server's level into an int with Long.hashCode, then scrambles it
        // with murmurHash3 so nearby inputs give unrelated results.
        return HashCommon.murmurHash3(Long.hashCode(ServerLifecycleHooks.getCurrentServer().func_241755_D_().func_72905_C()));
    }

    /**
     * Runs forever on the worker thread. An interrupt ends the loop, while any other exception is
     * printed and the loop goes on, so one failing task does not stop later ones.
     */
    private void update() {
        while (true) {
            try {
                if (!this.tasks.isEmpty()) {
                    // add() appends at the tail and poll() takes from the head, so tasks run in
                    // the order they were queued. Callbacks run on this worker thread, not the
                    // server thread.
                    this.tasks.poll().run();
                } else {
                    // Sleeps briefly when idle rather than spinning on an empty deque.
                    Thread.sleep(1);
                }
            } catch (InterruptedException ignore) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void clearTasks(boolean delete) {
        this.taskMaps.clear();
        if (delete) {
            // Passing false deletes everything inside the maps folder but keeps the folder itself.
            remove(getFolderName(), false);
        }
    }

    /**
     * Deletes a task's files whether or not it is still held in memory. Without a MapData, the
     * folder is found by the id's string form under the maps folder.
     */
    public void onTaskRemoved(UUID taskId) {
        MapData data = this.taskMaps.remove(taskId);
        if (data != null)
            data.remove();
        else {
            File folder = new File(getFolderName(), taskId.toString());
            if (folder.exists()) {
                remove(folder, true);
            }
        }
    }

    /**
     * Returns null when no task of that name exists.
     */
    private MapData create(UUID taskId, String taskName) {
        ITask task = TaskStorage.getGenStorage().getTask(taskName);
        if (task == null) {
            return null;
        }
        return new MapData(taskId, getFolderName(), task, this.tasks);
    }

    private static File getFolderName() {
        // Resolves pregen/maps under the parent directory of the server path returned for that
        // folder name.
        return new File(ServerLifecycleHooks.getCurrentServer().func_240776_a_(FolderName.field_237253_i_).getParent().toFile(), "pregen/maps");
    }

    /**
     * Deletes depth-first, so files are removed before their directory, since a directory must be
     * empty to be deleted. The root is deleted only when removeFolder is true.
     */
    public static void remove(File folder, boolean removeFolder) {
        if (folder.exists()) {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                for (File file : files) {
                    remove(file, true);
                }
            }
            if (removeFolder) {
                folder.delete();
            }
        }
    }

    /**
     * Holds one task's map state: its folder, range and listening players. Disk work is queued
     * onto the shared deque rather than done here.
     */
    private static class MapData {
        UUID id;
        File folder;
        ChunkPos pos;
        /**
         * Half-width of the stored square in chunks, capped at 1000.
         */
        int maxRadius;
        Deque<Runnable> tasks;
        /**
         * Only server-side players are ever added, because packets are sent to them directly.
         */
        List<ServerPlayerEntity> listeners = new ObjectArrayList<>();

        public MapData(UUID id, File folder, ITask task, Deque<Runnable> tasks) {
            this.id = id;
            this.folder = new File(folder, id.toString());
            this.tasks = tasks;
            this.pos = task.getCenter();
            this.maxRadius = Math.min(1000, task.getMaxRadius());
        }

        public MiniMapPacket.MapTask createTask() {
            return new MiniMapPacket.MapTask(this.id, this.pos.func_201841_a(), this.maxRadius);
        }

        /**
         * The square is half-open around the centre. For centre (10, -4) and radius 1000, x is
         * accepted from -990 to 1009 and z from -1004 to 995.
         */
        public boolean isInRange(int x, int z) {
            x -= this.pos.field_77276_a;
            z -= this.pos.field_77275_b;
            return x >= -this.maxRadius && x < this.maxRadius && z >= -this.maxRadius && z < this.maxRadius;
        }

        /**
         * The disk write is queued before the live packet, so a later fetch finds the stored tick.
         * Live chunks carry the bytes exactly as written to a slot, marked offset true, whereas
         * LoadTask strips the slot's first byte and marks them false.
         */
        public void store(int x, int z, byte[] data, long gameTick) {
            this.tasks.add(new StoreTask(this.folder, x, z, data, gameTick));
            if (this.listeners.isEmpty()) {
                return;
            }
            this.sendPacket(new MiniMapPacket.UpdateAnswer(this.id, gameTick, ObjectLists.singleton(new CompressedChunk(x, z, data, true))));
        }

        /**
         * Only listeners get real answers; anyone else gets an empty set at once, without touching
         * disk.
         */
        public void fetch(PlayerEntity player, long last, Consumer<LongSet> callback) {
            if (!this.listeners.contains(player)) {
                callback.accept(LongSets.EMPTY_SET);
                return;
            }
            this.tasks.add(new FetchInfoTask(this.folder, last, callback));
        }

        public void load(int x, int z, ObjLongConsumer<List<CompressedChunk>> consumer) {
            this.tasks.add(new LoadTask(this.folder, x, z, consumer));
        }

        public void sendPacket(IPregenPacket packet) {
            for (ServerPlayerEntity listener : this.listeners) {
                NetworkManager.INSTANCE.sendToPlayer(packet, listener);
            }
        }

        public boolean isListening(PlayerEntity player) {
            return this.listeners.contains(player);
        }

        /**
         * Adds without a duplicate check; canListen guards this with isListening.
         */
        public void addPlayer(PlayerEntity player) {
            if (!(player instanceof ServerPlayerEntity)) {
                return;
            }
            this.listeners.add((ServerPlayerEntity) player);
        }

        public void removePlayer(PlayerEntity player) {
            this.listeners.remove(player);
        }

        public void remove() {
            MiniMapStorage.remove(this.folder, true);
        }
    }

    public static class CompressedChunk {
        public final int x;
        public final int z;
        public final byte[] data;
        public final boolean offset;

        public CompressedChunk(int x, int z, byte[] data, boolean offset) {
            this.x = x;
            this.z = z;
            this.data = data;
            this.offset = offset;
        }

        /**
         * Shifting by 5 is a floor division by 32, so chunk x -1 maps to region -1 and x 33 to
         * region 1.
         */
        public long asRegionPos() {
            return ChunkPos.func_77272_a(this.x >> 5, this.z >> 5);
        }

        /**
         * The count is written as a short, so lists must stay below 32768 entries. Closing the
         * stream in try-with-resources finishes the GZIP trailer before toByteArray is read. On an
         * error, whatever bytes were produced so far are returned.
         */
        public static byte[] writeAll(List<CompressedChunk> chunks) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(outputStream))) {
                output.writeShort(chunks.size());
                for (CompressedChunk chunk : chunks) {
                    chunk.write(output);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return outputStream.toByteArray();
        }

        /**
         * On an error, the chunks read before the failure stay in the list, and the exception is
         * only printed.
         */
        public static void readAll(List<CompressedChunk> chunks, byte[] data) {
            try (DataInputStream input = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(data)))) {
                short length = input.readShort();
                for (int i = 0; i < length; i++) {
                    chunks.add(read(input));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Field order must mirror write exactly: x, z, a short length, the bytes, then the offset
         * flag.
         */
        public static CompressedChunk read(DataInputStream input) throws IOException {
            int x = input.readInt();
            int z = input.readInt();
            byte[] data = new byte[input.readShort()];
            input.readFully(data);
            return new CompressedChunk(x, z, data, input.readBoolean());
        }

        public void write(DataOutputStream output) throws IOException {
            output.writeInt(this.x);
            output.writeInt(this.z);
            output.writeShort(this.data.length);
            output.write(this.data);
            output.writeBoolean(this.offset);
        }
    }

    /**
     * Reports which region files have a header tick at or after lastTime, as packed region
     * coordinates. The consumer is called on the worker thread.
     */
    private static class FetchInfoTask implements Runnable {
        File folder;
        long lastTime;
        Consumer<LongSet> info;

        public FetchInfoTask(File folder, long lastTime, Consumer<LongSet> info) {
            this.folder = folder;
            this.lastTime = lastTime;
            this.info = info;
        }

        @Override
        public void run() {
            if (!this.folder.exists()) {
                this.info.accept(LongSets.EMPTY_SET);
                return;
            }
            LongSet map = new LongLinkedOpenHashSet();
            for (File file : this.folder.listFiles(this::isFileValid)) {
                try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
                    ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
                    // A file too short to hold the 8-byte header is skipped.
                    if (channel.read(buffer, 0) != Long.BYTES) {
                        continue;
                    }
                    long time = buffer.getLong(0);
                    // Equal ticks are kept, so a region written in the same tick the client last
                    // saw is reported again.
                    if (time < this.lastTime) {
                        continue;
                    }
                    // A name such as r.-1.2.dat splits into r, -1, 2 and dat, giving region (-1,
                    // 2).
                    String[] splits = file.getName().split("\\.");
                    map.add(ChunkPos.func_77272_a(Integer.parseInt(splits[1]), Integer.parseInt(splits[2])));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.info.accept(map);
        }

        private boolean isFileValid(File file, String name) {
            return name.endsWith(".dat");
        }
    }

    /**
     * Reads one region file's filled slots as CompressedChunks with absolute chunk coordinates,
     * then reports them with the file's header tick.
     */
    private static class LoadTask implements Runnable {
        File folder;
        int x;
        int z;
        ObjLongConsumer<List<CompressedChunk>> results;

        public LoadTask(File folder, int x, int z, ObjLongConsumer<List<CompressedChunk>> results) {
            this.folder = folder;
            this.x = x;
            this.z = z;
            this.results = results;
        }

        @Override
        public void run() {
            File file = new File(this.folder, "r." + this.x + "." + this.z + ".dat");
            if (!file.exists()) {
                this.results.accept(ObjectLists.emptyList(), 0);
                return;
            }
            try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
                // The buffer starts zeroed, so slots past the end of a short file read as empty.
                ByteBuffer buffer = ByteBuffer.allocate(32 * 32 * BYTE_OFFSET);
                channel.read(buffer, Long.BYTES);
                List<CompressedChunk> chunks = new ObjectArrayList<>();
                for (int i = 0; i < 32 * 32; i++) {
                    int offset = i * BYTE_OFFSET;
                    buffer.position(offset);
                    if (buffer.get() == 0) {
                        continue;
                    }
                    byte[] data = new byte[BYTE_OFFSET - 1];
                    buffer.get(data);
                    // Slot i holds local x = i % 32 and z = i / 32, matching StoreTask's z * 32 +
                    // x. For example, i = 33 in region (1, 0) gives chunk (33, 1).
                    chunks.add(new CompressedChunk(this.x * 32 + ((i) % 32), this.z * 32 + ((i) / 32), data, false));
                }
                // The header tick is read after the slots and passed to the callback with them.
                buffer = ByteBuffer.allocate(Long.BYTES);
                channel.read(buffer, 0);
                this.results.accept(chunks, buffer.getLong(0));
            } catch (Exception e) {
                e.printStackTrace();
                this.results.accept(ObjectLists.emptyList(), 0);
            }
        }
    }

    /**
     * Writes one chunk's bytes into its slot in the region file and updates the file's tick
     * header.
     */
    private static class StoreTask implements Runnable {
        File folder;
        int x;
        int z;
        byte[] data;
        long gameTick;

        public StoreTask(File folder, int x, int z, byte[] data, long gameTick) {
            this.folder = folder;
            this.x = x;
            this.z = z;
            this.data = data;
            this.gameTick = gameTick;
        }

        @Override
        public void run() {
            // Creates the task folder on first write, because FileChannel.open with CREATE makes
            // the file but not missing parent directories.
            if (!this.folder.exists()) {
                try {
                    this.folder.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Region file: last game tick header, then 32x32 chunk slots of BYTE_OFFSET bytes each
            try (FileChannel channel = FileChannel.open(new File(this.folder, "r." + (this.x >> 5) + "." + (this.z >> 5) + ".dat").toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
                ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
                // The header is overwritten on every store, so it holds the tick of the last store
                // run in queue order.
                buffer.putLong(0, this.gameTick);
                channel.write(buffer, 0);
                // For chunk (-1, 34) the file is r.-1.1.dat, the slot is 2 * 32 + 31 = 95, and the
                // write starts at 95 * 337 + 8 = 32023.
                channel.write(ByteBuffer.wrap(this.data), (((this.z & 0x1F) * 32) + (this.x & 0x1F)) * BYTE_OFFSET + Long.BYTES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
