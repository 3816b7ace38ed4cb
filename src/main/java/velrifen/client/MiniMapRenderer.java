/*
 * Keeps a client-side cache of minimap images for each server map task, stores it on disk by seed
 * and map id, and feeds chunk pixels into textures. Server replies arrive through the
 * onInfoReceived overloads. File work is queued on tasks and run by one daemon thread in process,
 * which in turn queues RenderedChunk pixel jobs on toRender. update, called every tick, drains a
 * share of toRender, and every 20 ticks sends one UpdateRequest per waiting map plus a fresh
 * InfoRequest. init must be called once to start the worker thread.
 */
package velrifen.client;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongPriorityQueue;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.LongConsumer;

import net.minecraft.block.material.MaterialColor;
import net.minecraft.client.Minecraft;
import net.minecraft.util.math.ChunkPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.client.info.MiniMapTexture;
import velrifen.client.preview.data.ChunkData;
import velrifen.common.MiniMapStorage;
import velrifen.common.MiniMapStorage.CompressedChunk;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.MiniMapPacket;
import velrifen.common.networking.packets.MiniMapPacket.MapTask;
import velrifen.common.networking.packets.MiniMapPacket.RevalidationRequest;
import velrifen.common.networking.packets.MiniMapPacket.UpdateRequest;

public class MiniMapRenderer {

    /**
     * Hash received with the last task list; null until then. A different hash discards all maps
     * and reloads them from that hash's cache folder.
     */
    Integer seed = null;
    /**
     * Maps by task id in insertion order; maps loaded from disk have no texture until the server
     * lists them again.
     */
    Map<UUID, MiniMap> data = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Maps with queued positions still to request; each pass of update sends one request per map
     * and drops a map once its queue is empty.
     */
    List<MiniMap> newMaps = new ObjectArrayList<>();
    int ticker = 0;
    /**
     * tasks is consumed by the worker thread, while toRender is filled by that thread and drained
     * in update, so both are concurrent deques.
     */
    Deque<Runnable> tasks = new ConcurrentLinkedDeque<>();
    Deque<Runnable> toRender = new ConcurrentLinkedDeque<>();
    /**
     * Not started here; init marks it daemon so the endless loop does not keep the JVM alive.
     */
    Thread thread = new Thread(this::process, "Pregen MiniMap Builder");

    public void init() {
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /**
     * Drops queued work and releases every texture, but keeps map folders on disk; seed is kept,
     * so maps listed again under the same hash are built as new ones.
     */
    public void onWorldDisabled() {
        if (!this.tasks.isEmpty()) {
            this.toRender.clear();
            this.tasks.clear();
        }
        if (this.data.size() > 0) {
            this.data.values().forEach(MiniMap::cleanup);
            this.newMaps.clear();
            this.data.clear();
            this.ticker++;
        }
    }

    /**
     * Runs one queued task at a time and sleeps 1 ms when idle. An interrupt ends the thread; any
     * other exception is printed and the loop goes on, so one bad region file does not stop later
     * tasks.
     */
    private void process() {
        while (true) {
            try {
                if (!this.tasks.isEmpty()) {
                    this.tasks.poll().run();
                } else {
                    Thread.sleep(1);
                }
            } catch (InterruptedException ignored) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void update() {
        // Every 20 ticks, each map in newMaps either sends one UpdateRequest for the head of its
        // queue or, with an empty queue, is removed.
        if (++this.ticker % 20 == 0) {
            for (int i = 0, l = this.newMaps.size(); i < l; i++) {
                if (this.newMaps.get(i).sendPacket()) {
                    // i-- and l-- keep the index on the element that shifted into slot i after
                    // removal.
                    this.newMaps.remove(i--);
                    l--;
                }
            }
            NetworkManager.INSTANCE.sendToServer(new MiniMapPacket.InfoRequest());
        }
        // Runs at least 10 pixel jobs per tick, or a tenth of the backlog when larger: 500 queued
        // gives 50, 30 queued gives 10. The isEmpty check stops early when fewer remain.
        for (int i = 0, l = Math.max(10, this.toRender.size() / 10); i < l && !this.toRender.isEmpty(); i++) {
            this.toRender.poll().run();
        }
    }

    @OnlyIn(Dist.CLIENT)
    public MiniMapTexture getTexture(UUID id) {
        MiniMap map = this.data.get(id);
        return map == null ? null : map.texture;
    }

    /**
     * Hands a batch of compressed chunks to a known map; batches for unknown ids are dropped.
     */
    public void onInfoReceived(UUID id, long time, List<CompressedChunk> result) {
        MiniMap map = this.data.get(id);
        if (map == null) {
            return;
        }
        map.storeData(time, result);
    }

    /**
     * A known map loses its texture and folder; for an unknown id the folder of that name under
     * the current seed's cache is still deleted. With no seed yet, no folder is touched.
     */
    public void onInfoReceived(Set<UUID> removed) {
        File folder = this.seed != null ? getCache(this.seed) : null;
        for (UUID id : removed) {
            MiniMap map = this.data.remove(id);
            if (map != null) {
                this.newMaps.remove(map);
                map.remove();
            } else {
                if (folder != null) {
                    MiniMapStorage.remove(new File(folder, id.toString()), true);
                }
            }
        }
    }

    /**
     * A map joins newMaps when its queue was empty before these positions were added, since a
     * non-empty queue means update is still sending for it.
     */
    public void onInfoReceived(UUID id, LongSet set) {
        MiniMap map = this.data.get(id);
        if (map != null && map.addQueued(set)) {
            this.newMaps.add(map);
        }
    }

    /**
     * missing starts as every known id and loses each listed one. Listed maps without a texture
     * are built from the task and their stored time goes into validation, -1 when no time file
     * exists. Maps left in missing only release their textures. A RevalidationRequest carries both
     * sets when either is non-empty.
     */
    public void onInfoReceived(int hash, List<MapTask> ids) {
        // Must run before the loop so data already holds this hash's cached maps and they count as
        // known.
        if (this.seed == null || this.seed != hash) {
            this.seed = hash;
            loadData(hash);
        }
        File cache = getCache(hash);
        Set<UUID> missing = new ObjectLinkedOpenHashSet<>(this.data.keySet());
        Object2LongMap<UUID> validation = new Object2LongOpenHashMap<>();
        for (MapTask task : ids) {
            UUID id = task.getId();
            missing.remove(id);
            MiniMap map = this.data.get(id);
            if (map == null) {
                File file = new File(cache, id.toString());
                // Created up front so time.txt and region files can be written into it.
                if (!file.exists()) {
                    file.mkdirs();
                }
                map = new MiniMap(id, file, this.tasks, this.toRender);
                this.data.put(id, map);
                map.addData(task);
                validation.put(id, map.time);
            } else if (map.needsInit()) {
                map.addData(task);
                validation.put(id, map.time);
            }
        }
        for (UUID id : missing) {
            MiniMap map = this.data.get(id);
            if (map != null) {
                map.cleanup();
            }
        }
        if (!missing.isEmpty() || !validation.isEmpty()) {
            NetworkManager.INSTANCE.sendToServer(new RevalidationRequest(missing, validation));
        }
    }

    /**
     * Textures are released first. Each subfolder whose name parses as a UUID becomes a map; any
     * other subfolder is printed and deleted. No cache folder leaves the map set empty.
     */
    private void loadData(int seed) {
        this.data.values().forEach(MiniMap::cleanup);
        this.data.clear();
        File cache = getCache(seed);
        if (!cache.exists()) {
            return;
        }
        for (File data : cache.listFiles(File::isDirectory)) {
            try {
                UUID id = UUID.fromString(data.getName());
                this.data.put(id, new MiniMap(id, data, this.tasks, this.toRender));
            } catch (Exception e) {
                e.printStackTrace();
                data.delete();
            }
        }
    }

    /**
     * Layout is <cache root>/<seed>/<map id>/, holding time.txt and r.X.Z.dat region files.
     */
    private static File getCache(int seed) {
        return new File(getCache(), Integer.toString(seed));
    }

    @OnlyIn(Dist.CLIENT)
    private static File getCache() {
        return new File(Minecraft.func_71410_x().field_71412_D, "pregen/minimap_cache");
    }

    /**
     * One map's state: centre, radius and scale from the server task, the last data time,
     * positions still to request, and the texture drawn into.
     */
    private static class MiniMap {

        UUID id;
        File folder;
        File timeFile;
        /**
         * -1 until read from time.txt or set by storeData.
         */
        long time = -1;
        long pos = 0;
        int maxRadius = 0;
        int scale = 0;
        Deque<Runnable> tasks;
        Deque<Runnable> toRender;
        /**
         * FIFO of packed longs filled by addQueued; sendPacket takes one per call.
         */
        LongPriorityQueue queue = new LongArrayFIFOQueue();
        MiniMapTexture texture;

        public MiniMap(UUID id, File folder, Deque<Runnable> tasks, Deque<Runnable> toRender) {
            this.id = id;
            this.folder = folder;
            this.tasks = tasks;
            this.toRender = toRender;
            this.timeFile = new File(folder, "time.txt");
            if (this.timeFile.exists()) {
                loadTime();
            }
        }

        /**
         * Returns whether the queue was empty before the positions were added.
         */
        public boolean addQueued(LongSet sets) {
            boolean wasEmpty = this.queue.isEmpty();
            sets.forEach((LongConsumer) this.queue::enqueue);
            return wasEmpty;
        }

        /**
         * Returns true when nothing is left, telling update to drop this map from newMaps.
         */
        public boolean sendPacket() {
            if (this.queue.isEmpty()) {
                return true;
            }
            NetworkManager.INSTANCE.sendToServer(new UpdateRequest(this.id, this.queue.dequeueLong()));
            return false;
        }

        /**
         * A map has no texture after cleanup or when only loaded from disk, and then needs
         * addData.
         */
        public boolean needsInit() {
            return this.texture == null;
        }

        /**
         * Releases the texture but keeps files on disk, unlike remove.
         */
        public void cleanup() {
            if (this.texture != null) {
                this.texture.removeTexture();
                this.texture = null;
            }
        }

        public void remove() {
            if (this.texture != null) {
                this.texture.removeTexture();
                this.texture = null;
            }
            MiniMapStorage.remove(this.folder, true);
        }

        /**
         * Reads time, pos and maxRadius in the order saveTime writes them; scale is not stored and
         * only comes from addData. A failed read is printed and leaves the defaults.
         */
        private void loadTime() {
            try (DataInputStream stream = new DataInputStream(new FileInputStream(this.timeFile))) {
                this.time = stream.readLong();
                this.pos = stream.readLong();
                this.maxRadius = stream.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Rewrites time.txt whole, recreating the folder if it was deleted.
         */
        private void saveTime() {
            if (!this.folder.exists()) {
                this.folder.mkdirs();
            }
            try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(this.timeFile))) {
                stream.writeLong(this.time);
                stream.writeLong(this.pos);
                stream.writeInt(this.maxRadius);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores centre, radius and scale, saves them, makes a square texture of maxRadius*2
         * chunks at 16>>scale pixels per chunk side, then queues a reload of stored regions into
         * it. Radius 10 at scale 1 gives 10*2*8 = 160 pixels per side.
         */
        public void addData(MapTask task) {
            this.pos = task.getChunkPos();
            this.maxRadius = task.getMaxRadius();
            this.scale = task.calculateScale();
            saveTime();
            int dia = this.maxRadius * 2 * (16 >> this.scale);
            this.texture = new MiniMapTexture(dia, dia);
            loadData();
        }

        /**
         * Texture, pos, radius and scale are read when the worker runs the task, not when it is
         * queued.
         */
        public void loadData() {
            this.tasks.add(() -> {
                for (File file : this.folder.listFiles(this::isFileValid)) {
                    try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
                        // "r.3.-2.dat" splits into r, 3, -2, dat, so name[1] and name[2] are the
                        // region coordinates.
                        String[] name = file.getName().split("\\.");
                        int x = Integer.parseInt(name[1]);
                        int z = Integer.parseInt(name[2]);
                        // 32x32 chunks per region, each stored as a presence byte followed by 336 data bytes
                        ByteBuffer buffer = ByteBuffer.allocate(MiniMapStorage.BYTE_OFFSET * 1024);
                        channel.read(buffer, 0);
                        // Slot i holds local x = i % 32 and z = i / 32: slot 33 is local (1, 1),
                        // so in region (2, 0) it is chunk (65, 1).
                        for (int i = 0; i < 1024; i++) {
                            int index = i * MiniMapStorage.BYTE_OFFSET;
                            buffer.position(index);
                            if (buffer.get() == 0) {
                                continue;
                            }
                            // 336 = 256 + 64 + 16, one section per scale as RenderedChunk reads
                            // them; offset false marks data with no leading presence byte.
                            byte[] data = new byte[336];
                            buffer.get(data);
                            this.toRender.add(new RenderedChunk(new CompressedChunk(x * 32 + i % 32, z * 32 + i / 32, data, false), this.texture, this.pos, this.maxRadius, this.scale));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * An empty batch changes nothing, not even the time. Otherwise the worker saves the time
         * first, then writes chunks grouped by region so each file is opened once.
         */
        public void storeData(long time, List<CompressedChunk> chunks) {
            if (chunks.isEmpty()) {
                return;
            }
            this.tasks.add(() -> {
                this.time = time;
                saveTime();
                Long2ObjectMap<List<CompressedChunk>> mappedChunks = new Long2ObjectLinkedOpenHashMap<>();
                for (int i = 0; i < chunks.size(); i++) {
                    CompressedChunk chunk = chunks.get(i);
                    mappedChunks.computeIfAbsent(chunk.asRegionPos(), k -> new ObjectArrayList<>()).add(chunk);
                }
                for (Long2ObjectMap.Entry<List<CompressedChunk>> entry : Long2ObjectMaps.fastIterable(mappedChunks)) {
                    long pos = entry.getLongKey();
                    try (FileChannel channel = FileChannel.open(new File(this.folder, "r." + ChunkPos.func_212578_a(pos) + "." + ChunkPos.func_212579_b(pos) + ".dat").toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
                        for (CompressedChunk chunk : entry.getValue()) {
                            // Slot position is ((z & 31) * 32 + (x & 31)) * BYTE_OFFSET, and & 31
                            // maps negatives into 0..31, so x = -1 gives 31. Chunks with offset
                            // set already carry their presence byte; others get a 1 prepended, and
                            // flip rewinds so the write starts at it. The cast is needed where
                            // flip is declared to return Buffer.
                            channel.write(chunk.offset ? ByteBuffer.wrap(chunk.data) : (ByteBuffer) ByteBuffer.allocate(MiniMapStorage.BYTE_OFFSET).put((byte) 1).put(chunk.data).flip(), (((chunk.z & 31) * 32) + (chunk.x & 31)) * MiniMapStorage.BYTE_OFFSET);
                            // Without a texture the chunk is still saved, and loadData draws it
                            // once addData runs.
                            if (this.texture == null) {
                                continue;
                            }
                            this.toRender.add(new RenderedChunk(chunk, this.texture, this.pos, this.maxRadius, this.scale));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Takes only region files; the folder also holds time.txt.
         */
        private boolean isFileValid(File file, String name) {
            return name.endsWith(".dat");
        }

    }

    /**
     * Turns one chunk's colour bytes for the map's scale into pixels at construction, so run only
     * copies them into the texture.
     */
    private static class RenderedChunk implements Runnable {

        private static final int[] OFFSETS = new int[] {0, 256, 320};
        private static final int[] SIZES = new int[] {256, 64, 16};

        int scale;
        int x, z;
        int[] pixelData;
        MiniMapTexture texture;

        public RenderedChunk(CompressedChunk chunk, MiniMapTexture texture, long center, int radius, int scale) {
            this.texture = texture;
            this.scale = scale;
            // Position is chunk.x minus the value func_212578_a takes from center, shifted by
            // radius so the left edge is 0, times pixels per side: 5, 3, radius 10, scale 1 gives
            // (5 - 3 + 10) * 8 = 96.
            this.x = (chunk.x - ChunkPos.func_212578_a(center) + radius) * (16 >> scale);
            this.z = (chunk.z - ChunkPos.func_212579_b(center) + radius) * (16 >> scale);
            int size = SIZES[scale];
            // With offset true the data begins with the presence byte, so reading starts one
            // later.
            int offset = OFFSETS[scale] + (chunk.offset ? 1 : 0);
            this.pixelData = new int[size];
            for (int i = 0; i < size; i++) {
                int data = chunk.data[offset + i];
                // Low two bits are a shade and the rest index MaterialColor; & 0xFF undoes sign
                // extension, so byte -127 gives index 129 >> 2 = 32 with shade 1.
                int height = data & 0x3;
                MaterialColor material = MaterialColor.field_76281_a[(data & 0xFF) >> 2];
                // Entries whose field_76290_q is 0 give pixel 0; shade 1 darkens and 2 brightens
                // by 0.8, while 0 and 3 keep the colour.
                if (material.field_76290_q != 0) {
                    int color = material.func_151643_b(0);
                    if (height == 1) {
                        color = ChunkData.darker(color, 0.8F);
                    } else if (height == 2) {
                        color = ChunkData.brighter(color, 0.8F);
                    }
                    this.pixelData[i] = color;
                } else {
                    this.pixelData[i] = 0;
                }
            }
        }

        @Override
        public void run() {
            this.texture.addPixels(this.x, this.z, this.pixelData, this.scale);
        }

    }

}
