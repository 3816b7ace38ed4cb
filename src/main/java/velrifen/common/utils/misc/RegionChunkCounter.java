package velrifen.common.utils.misc;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.longs.LongList;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.minecraft.world.chunk.storage.RegionFileVersion;

public class RegionChunkCounter {
    /**
     * Counts the chunks in a .mca file by reading only its header
     * @param file The region file
     * @return The amount of chunks in this region
     */
    public static long countSimple(Path file) {
        if(Files.notExists(file))return 0;
        else try (FileChannel stream=FileChannel.open(file, StandardOpenOption.READ)) {
            // The first 4096 bytes are the location table: 1024 ints, one per chunk slot.
            ByteBuffer header=ByteBuffer.allocate(4096);
            if(stream.read(header) != 4096)
                return 0;
            header.flip();

            IntBuffer intbuffer=header.asIntBuffer();
            int count=0;
            for (int i=0; i < 1024; ++i){
                int j=intbuffer.get(i);
                if(j != 0){
                    // Low byte is the sector count, upper 24 bits the sector offset.
                    int sSize=j&255;
                    int sectorOffset=j >> 8 & 16777215;
                    // Offsets 0 and 1 point into the header itself, so such entries are not real
                    // chunks.
                    if(sectorOffset<2 || sSize==0)continue;
                    count++;
                }
            }
            return count;
        }
        catch (Exception e) {e.printStackTrace();} 
        return 0;
    }
    
    /**
     * Checks the entries of the .mca file for flaws and errors to not count them.
     * The folder is used to find the external .mcc chunk files.
     * @param file The .mca file
     * @param folder The folder holding the external chunk files
     * @param chunks Receives the size of every counted chunk, may be null
     * @return An array of 2 longs where position 0 is the size in bytes and position 1 is the chunk count
     */
    public static long[] countChunks(Path file,Path folder,LongList chunks){
        if(!Files.isDirectory(folder))return new long[2];
        // CREATE and WRITE mean a missing file is created empty rather than failing; the header
        // read then comes up short and zeros are returned.
        try (FileChannel stream=FileChannel.open(file, StandardOpenOption.CREATE,StandardOpenOption.READ,StandardOpenOption.WRITE)) {
                // Reads both the 4096-byte location table and the following 4096-byte table, but
                // only the first 1024 ints are inspected.
                ByteBuffer header=ByteBuffer.allocate(8192);
                IntBuffer intbuffer=header.asIntBuffer();
                intbuffer.limit(1024);
                
                // read the header
                if(stream.read(header) != 8192)
                    return new long[2];
                int i;
                
                long fileSize=Files.size(file);
                IntList offsets=new IntArrayList();
                
                for(i=0; i < 1024; ++i){
                    int j=intbuffer.get(i);
                    if(j != 0){
                        int sectorSize=j&255;
                        int sectorOffset=j >> 8 & 16777215;
                        if(sectorOffset<2 || sectorSize==0){
                            // Zeroing the entry in the buffer only marks it skipped for the second
                            // pass; nothing is written back to the file.
                            intbuffer.put(i,0);
                        }else if(sectorOffset*4096L>fileSize){
                            intbuffer.put(i,0);
                        }else{
                            offsets.add(sectorOffset);
                        }
                    }
                }
                
                long[] out=new long[2];
                
                // Each chunk starts with a 4-byte length and a 1-byte compression type.
                ByteBuffer bSize=ByteBuffer.allocate(5);
                for(i=0; i < 1024; ++i){
                    int j=intbuffer.get(i);
                    if(j != 0){
                        int sectorOffset=j >> 8 & 16777215;
                        int sectorSize = j&255;
                        stream.read(bSize, sectorOffset*4096L);
                        bSize.flip();
                        // A short read near the end of the file leaves fewer than 5 bytes, so the
                        // entry is skipped.
                        if(bSize.remaining()!=5){
                            bSize.clear();
                            continue;
                        }
                        int length=bSize.getInt();
                        int compressionType=bSize.get();
                        // The high bit of the type flags chunk data stored in a separate .mcc
                        // file; the remaining bits must still be a known compression.
                        if ((compressionType & 128) != 0){
                            // the chunk is stored in an external .mcc file
                            if(!RegionFileVersion.func_227170_b_(compressionType & -129)){
                                bSize.clear();
                                continue;
                            }
                            // The .mcc file is named by the absolute chunk position: the region
                            // from the r.X.Z.mca name times 32 plus the slot's x = i % 32, z = i / 32.
                            String[] name=file.getFileName().toString().split("\\.");
                            Path mcc=folder.resolve("c."+ ((Integer.parseInt(name[1]) << 5) + i % 32) + "." + ((Integer.parseInt(name[2]) << 5) + i / 32) + ".mcc");
                            if(Files.isRegularFile(mcc)){
                                long size=Files.size(mcc);
                                out[0]+=size;
                                out[1]++;
                                if(chunks!=null)chunks.add(size);
                            }
                            bSize.clear();
                            continue;
                        }else if(!RegionFileVersion.func_227170_b_(compressionType)){
                            bSize.clear();
                            continue;
                        }else if(length==0){
                            bSize.clear();
                            continue;
                        }
                        // The length includes the type byte, so the payload is one byte less; it
                        // must fit in the sectors the entry claims.
                        int totalSize=length-1;
                        if(totalSize<0||totalSize>sectorSize*4096){
                            bSize.clear();
                            continue;
                        }
                        out[0]+=totalSize;
                        out[1]++;
                        if(chunks!=null)chunks.add(totalSize);
                        bSize.clear();
                    }
                }
                return out;
        }
        catch (Exception e) {e.printStackTrace();}
        return new long[2];
    }
}
