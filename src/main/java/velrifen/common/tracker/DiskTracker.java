/*
 * Builds a tree of disk-usage totals for the running server's save folder and serializes it for a
 * network buffer. generateStatistics lists the save root and groups its entries into dimension,
 * player-data and misc branches. countFolder sums each folder's files into a Summary. DiskEntry
 * nodes pass their totals upward only when attached with addChild, so each node must be complete
 * before it is attached. write and read carry the same tree depth-first: name and summary, then
 * the child count, then each child.
 */
package velrifen.common.tracker;

import com.google.common.base.Predicates;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.network.PacketBuffer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.base.api.TextUtil;

/**
 * Holds only static methods; the nested types carry all the data.
 */
public class DiskTracker
{

    /**
     * The save root is the parent of the folder returned for FolderName.field_237253_i_. The tree
     * is root, then dimensions, player data and misc. Any IOException from listing or sizing a
     * file passes out of this method, so one unreadable entry ends the whole scan.
     */
    public static DiskEntry generateStatistics() throws IOException
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Path mainFolder = server.func_240776_a_(FolderName.field_237253_i_).getParent();

        // Every top-level entry is listed, files as well as folders. Entries belonging to
        // dimensions or to the fixed branches are removed so they are not counted twice. The
        // linked set keeps the directory listing order for the misc children.
        Set<Path> mainFiles = new ObjectLinkedOpenHashSet<>(getFolderPaths(mainFolder));
        mainFiles.removeIf(DiskTracker::isDimensionFolder);
        mainFiles.removeIf(DiskTracker::isVanillaFolder);

        DiskEntry root = new DiskEntry(TextUtil.translate("gui.chunk_pregen.disk_screen.folder.root"));
        root.addChild(createDimensionStats(mainFolder));
        root.addChild(createPlayerStats(mainFolder));

        DiskEntry misc = new DiskEntry(TextUtil.translate("gui.chunk_pregen.disk_screen.folder.misc"));
        misc.addChild(new DiskEntry(TextUtil.translate("gui.chunk_pregen.disk_screen.folder.configs"), countFolder(mainFolder.resolve("serverconfig"))));
        misc.addChild(new DiskEntry(TextUtil.translate("gui.chunk_pregen.disk_screen.folder.datapacks"), countFolder(mainFolder.resolve("datapacks"))));

        // Leftover entries become misc children. A plain file is walked as itself, so it shows as
        // one file of its own size.
        for (Path path : mainFiles)
            misc.addChild(new DiskEntry(TextUtil.literalPascal(path.getFileName().toString()), countFolder(path)));
        // misc is attached only after all its children, so root receives its full total.
        root.addChild(misc);
        return root;
    }

    /**
     * Gathers one child per dimension under a single dimensions node.
     */
    private static DiskEntry createDimensionStats(Path mainPath) throws IOException
    {
        DiskEntry result = new DiskEntry(TextUtil.translate("gui.chunk_pregen.disk_screen.folder.dimensions"));
        // The overworld's data sits in the save root itself, so it is built from mainPath with a
        // fixed folder list instead of a listing that would also take in every other root entry.
        result.addChild(createDimensionStats(mainPath, TextUtil.dimension(World.field_234918_g_), true));
        // The nether, the end and the custom dimensions' folder are optional (a disabled nether
        // has none), so each is checked before it is listed; custom dimensions sit under
        // dimensions/<namespace>/<path>.
        if (Files.exists(mainPath.resolve("DIM-1")))
            result.addChild(createDimensionStats(mainPath.resolve("DIM-1"), TextUtil.dimension(World.field_234919_h_), false));
        if (Files.exists(mainPath.resolve("DIM1")))
            result.addChild(createDimensionStats(mainPath.resolve("DIM1"), TextUtil.dimension(World.field_234920_i_), false));

        if (Files.exists(mainPath.resolve("dimensions")))
            for (NamedEntry entry : getDimensions(mainPath.resolve("dimensions")))
                result.addChild(createDimensionStats(entry.getPath(), entry.getName(), false));

        return result;
    }

    /**
     * The overworld takes the four fixed subfolder names; any other dimension takes every entry in
     * its folder. Entries whose path is missing get a null summary and are dropped by addChild.
     */
    private static DiskEntry createDimensionStats(Path dimFolder, ITextComponent name, boolean overworld) throws IOException
    {
        DiskEntry result = new DiskEntry(name);
        for (NamedEntry entry : overworld ? getOverworldFolders(dimFolder) : getDimensionFolders(dimFolder))
            result.addChild(new DiskEntry(entry.getName(), countFolder(entry.getPath())));
        return result;
    }

    /**
     * Each of the three subfolders that doesn't exist gets a null summary and is left out, so the
     * node can end up with fewer than three children.
     */
    private static DiskEntry createPlayerStats(Path mainFolder) throws IOException
    {
        DiskEntry playerStats = new DiskEntry(TextUtil.translate("gui.chunk_pregen.disk_screen.folder.player_data"));
        playerStats.addChild(new DiskEntry(TextUtil.translate("gui.chunk_pregen.disk_screen.folder.advancements"), countFolder(mainFolder.resolve("advancements"))));
        playerStats.addChild(new DiskEntry(TextUtil.translate("gui.chunk_pregen.disk_screen.folder.data"), countFolder(mainFolder.resolve("playerdata"))));
        playerStats.addChild(new DiskEntry(TextUtil.translate("gui.chunk_pregen.disk_screen.folder.stats"), countFolder(mainFolder.resolve("stats"))));
        return playerStats;
    }

    /**
     * These are the names of the fixed branches built in generateStatistics; removing them keeps
     * misc from counting those folders a second time.
     */
    private static boolean isVanillaFolder(Path path)
    {
        String name = path.getFileName().toString();
        return name.equals("stats") || name.equals("advancements") || name.equals("playerdata") || name.equals("datapacks") || name.equals("serverconfig");
    }

    /**
     * Used both to remove dimension data from the misc list and to choose a translated label
     * inside a dimension folder. Because of the prefix test, any root entry starting with DIM,
     * DIM-1 and DIM1 among them, counts as dimension data.
     */
    private static boolean isDimensionFolder(Path path)
    {
        String name = path.getFileName().toString();
        return name.startsWith("DIM") || name.equals("dimensions") || name.equals("data") || name.equals("entities") || name.equals("poi") || name.equals("region");
    }

    /**
     * Reads a two-level layout. Each first-level name becomes the namespace and each second-level
     * name the path, so dimensions/foo/bar is labeled as the dimension foo:bar. Every second-level
     * entry is added, with no check of its type.
     */
    private static List<NamedEntry> getDimensions(Path basePath) throws IOException
    {
        List<NamedEntry> entry = new ObjectArrayList<>();
        try(DirectoryStream<Path> modFolders = Files.newDirectoryStream(basePath))
        {
            for(Path modFolder : modFolders)
            {
                String modId = modFolder.getFileName().toString();
                try(DirectoryStream<Path> dimIdFolders = Files.newDirectoryStream(modFolder))
                {
                    for(Path dimIdFolder : dimIdFolders)
                        entry.add(new NamedEntry(dimIdFolder, TextUtil.dimension(RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation(modId, dimIdFolder.getFileName().toString())))));
                }
            }
        }
        return entry;
    }

    /**
     * Returns all four names whether or not they exist; countFolder turns a missing one into null
     * and addChild skips it.
     */
    private static List<NamedEntry> getOverworldFolders(Path path)
    {
        List<NamedEntry> paths = new ObjectArrayList<>();
        for (String s : new String[]{"data", "entities", "poi", "region"})
            paths.add(new NamedEntry(path.resolve(s), TextUtil.translate("gui.chunk_pregen.disk_screen.folder.world." + s)));
        return paths;
    }

    /**
     * Entries named like dimension data (data, entities, poi, region, or a DIM prefix) get the
     * world.<name> translation key. Any other entry is labeled from its raw name through
     * TextUtil.literalPascal.
     */
    private static List<NamedEntry> getDimensionFolders(Path path) throws IOException
    {
        List<NamedEntry> paths = new ObjectArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(path))
        {
            for (Path file : files)
            {
                String name = file.getFileName().toString();
                paths.add(new NamedEntry(file, isDimensionFolder(file) ? TextUtil.translate("gui.chunk_pregen.disk_screen.folder.world." + name)
                        : TextUtil.literalPascal(name)));
            }
        }
        return paths;
    }

    /**
     * Returns only the direct entries of path, not their contents, in the order the directory
     * stream yields them.
     */
    private static List<Path> getFolderPaths(Path path) throws IOException
    {
        List<Path> paths = new ObjectArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(path))
        {
            for (Path file : files)
                paths.add(file);
        }
        return paths;
    }

    /**
     * Returns null for a missing path, and callers rely on that to drop the node. Otherwise it
     * walks the whole subtree and counts each non-directory entry once, with its size. For
     * example, three files of 10, 20 and 30 bytes give 3 files and 60 bytes. The walk is collected
     * into an array before any file is sized.
     */
    private static Summary countFolder(Path path) throws IOException
    {
        Summary statistics = new Summary();
        if (Files.notExists(path)) return null;
        try (Stream<Path> walk = Files.walk(path))
        {
            for (Path file : walk.filter(Predicates.not(p -> Files.isDirectory(p))).toArray(Path[]::new))
                statistics.add(Files.size(file));
        }
        return statistics;
    }

    /**
     * Pairs a path with its display label so the listing helpers can return both together.
     */
    private static class NamedEntry
    {
        Path path;
        ITextComponent name;

        public NamedEntry(Path path, ITextComponent name)
        {
            this.path = path;
            this.name = name;
        }

        public ITextComponent getName()
        {
            return this.name;
        }

        public Path getPath()
        {
            return this.path;
        }
    }

    /**
     * Running file count and byte total for one node. add(long) counts one file; the other add
     * methods merge totals.
     */
    public static class Summary
    {
        int fileCount;
        long bytes;

        public Summary()
        {

        }

        public Summary(int fileCount, long bytes)
        {
            this.fileCount = fileCount;
            this.bytes = bytes;
        }

        public void add(long bytes)
        {
            this.fileCount++;
            this.bytes += bytes;
        }

        public void add(int count, long bytes)
        {
            this.fileCount += count;
            this.bytes += bytes;
        }

        /**
         * Merges another summary's totals into this one without changing it; addChild uses this to
         * roll a child up into its parent.
         */
        public void add(Summary sum)
        {
            add(sum.getFileCount(), sum.getBytes());
        }

        public int getFileCount()
        {
            return this.fileCount;
        }

        public long getBytes()
        {
            return this.bytes;
        }

        /**
         * Reads the count and then the byte total, the same order write uses, so the two methods
         * must change together.
         */
        public void read(PacketBuffer buffer)
        {
            this.fileCount = buffer.func_150792_a();
            this.bytes = buffer.func_179260_f();
        }

        public void write(PacketBuffer buffer)
        {
            buffer.func_150787_b(this.fileCount);
            buffer.func_179254_b(this.bytes);
        }
    }

    /**
     * One node of the usage tree. Its Summary includes the totals of everything attached beneath
     * it, and the parent link lets percentages be taken against the parent or the root.
     */
    public static class DiskEntry
    {
        ITextComponent name;
        DiskEntry parent;
        Summary result;
        List<DiskEntry> children;

        /**
         * Used directly only by read, which fills in the name and summary from the buffer; the
         * public constructors replace the summary created here.
         */
        private DiskEntry()
        {
            this.children = new ObjectArrayList<>();
            this.result = new Summary();
        }

        public DiskEntry(ITextComponent name)
        {
            this(name, new Summary());
        }

        /**
         * result may be null, as countFolder returns for a missing path; addChild rejects such an
         * entry.
         */
        public DiskEntry(ITextComponent name, Summary result)
        {
            this();
            this.name = name;
            this.result = result;
        }

        /**
         * Adds the child's totals to this node's own summary only, as they stand at the time of
         * the call. Totals added to the child later, or any ancestor above this node, are not
         * updated, so the tree has to be built from the bottom up.
         */
        public void addChild(DiskEntry stats)
        {
            if (stats.result == null) return;
            this.result.add(stats.result);
            this.children.add(stats);
            stats.parent = this;
        }

        public List<DiskEntry> getChildren()
        {
            return this.children;
        }

        /**
         * Sorts the children in place and recurses, so every level of the subtree follows the same
         * order.
         */
        public void sort(Comparator<DiskEntry> sorter)
        {
            this.children.sort(sorter);
            for (DiskEntry entry : children)
                entry.sort(sorter);
        }

        public ITextComponent getName()
        {
            return this.name;
        }

        /**
         * Returns the node's share of the whole tree, as its bytes over the root's bytes. A
         * 250-byte node under a 1000-byte root gives 0.25. A root of zero bytes gives NaN.
         */
        public double getTotalPercentage()
        {
            DiskEntry root = this;
            while (root.parent != null) root = root.parent;
            return (double) this.result.getBytes() / (double) root.result.getBytes();
        }

        /**
         * Returns the node's share of its direct parent, and 1 for the root. A 300-byte node under
         * a 1200-byte parent gives 0.25.
         */
        public double getPercentage()
        {
            return this.parent == null ? 1 : (double) this.result.getBytes() / (double) this.parent.result.getBytes();
        }

        public long getBytes()
        {
            return this.result.getBytes();
        }

        public int getFiles()
        {
            return this.result.getFileCount();
        }

        public Summary getResult()
        {
            return this.result;
        }

        /**
         * Rebuilds a subtree in the order write emits it. Children are appended directly rather
         * than through addChild, because the summaries read from the buffer already include their
         * totals. Returns this, so a new node can be built and read in one expression.
         */
        public DiskEntry read(PacketBuffer buf)
        {
            this.name = buf.func_179258_d();
            this.result.read(buf);
            int size = buf.func_150792_a();
            for (int i = 0; i < size; i++)
            {
                DiskEntry child = new DiskEntry().read(buf);
                this.children.add(child);
                child.parent = this;
            }
            return this;
        }

        /**
         * Writes the tree depth-first in pre-order; read depends on the child count coming before
         * the children.
         */
        public void write(PacketBuffer buf)
        {
            buf.func_179256_a(this.name);
            this.result.write(buf);
            buf.func_150787_b(this.children.size());
            for (DiskEntry entry : this.children)
                entry.write(buf);
        }
    }
}
