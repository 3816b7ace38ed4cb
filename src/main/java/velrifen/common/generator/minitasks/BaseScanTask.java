/*
 * Shared base for scan tasks bound to one dimension and to the UUID that started them, providing
 * messaging and region-file lookup. getRegionFiles locates the dimension's region folder under the
 * server save root and lists its .mca files. getRegionPosition recovers the region coordinates
 * from each of those file names.
 */
package velrifen.common.generator.minitasks;

import it.unimi.dsi.fastutil.objects.ObjectIterators;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.common.base.IMiniTask;
import velrifen.common.base.ProcessListener;
import velrifen.common.manager.ServerManager;

public abstract class BaseScanTask implements IMiniTask {

    protected RegistryKey<World> dimension;
    protected UUID source;

    public BaseScanTask(RegistryKey<World> dimension, UUID source) {
        this.dimension = dimension;
        this.source = source;
    }

    protected void sendMessage(ITextComponent component){
        ServerManager.INSTANCE.listen(component);
    }

    /**
     * Also sends the message straight to the source through a ProcessListener when the source is
     * not listening to the manager.
     */
    protected void sendForceMessage(ITextComponent component){
        this.sendMessage(component);
        if(!ServerManager.INSTANCE.isListening(this.source))
            ProcessListener.create(this.source).sendMessage(component);
    }

    protected boolean isRegionFile(Path path){
        return path.getFileName().toString().endsWith(".mca");
    }

    //Returns all region files of the dimension
    protected List<Path> getRegionFiles(){
        // Any IO error, such as a missing region folder, yields an empty list, and a scan over it
        // then finds nothing.
        try(DirectoryStream<Path> stream = Files.newDirectoryStream(DimensionType.func_236031_a_(this.dimension,this.getSaveFile().toFile()).toPath().resolve("region"),this::isRegionFile)){
            return ObjectIterators.pour(stream.iterator());
        }catch (IOException e) {
            return ObjectLists.emptyList();
        }
    }

    protected Path getSaveFile(){
        return ServerLifecycleHooks.getCurrentServer().func_240776_a_(FolderName.field_237253_i_).getParent();
    }

    protected ChunkPos getRegionPosition(Path regionFile){
        try{
            // A name like r.3.-2.mca splits into r, 3, -2 and mca, giving (3, -2); too few parts
            // or non-numeric parts give null.
            String[] name = regionFile.getFileName().toString().split("\\.");
            return new ChunkPos(Integer.parseInt(name[1]),Integer.parseInt(name[2]));
        }catch (Exception e){
            return null;
        }
    }
}
