/*
 * Bridges a world-creation screen to throwaway preview worlds: it reads the screen's name field,
 * seed field, save folder and options through mixin accessors and turns them into a seed and a
 * WorldSettings. The constructor runs loadSeed, which parses the seed text, writes the resolved
 * seed back into the field and builds the settings once. createProvider and createServer pass
 * those settings, plus generator settings and registries taken from the screen's options, to
 * static factories. These factories open a save under a fixed name, copy the screen's temporary
 * datapack folder into it and load the packs. The biome provider postpones pack loading to a
 * per-seed callback, which also pushes each new seed back into the screen through setSeed.
 */
package velrifen.client.preview.world;

import com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.yggdrasil.YggdrasilAuthenticationService;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import it.unimi.dsi.fastutil.longs.LongConsumer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.OptionalLong;
import java.util.Random;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Minecraft.PackManager;
import net.minecraft.client.gui.screen.CreateWorldScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.tileentity.SkullTileEntity;
import net.minecraft.util.Util;
import net.minecraft.util.datafix.codec.DatapackCodec;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.WorldGenSettingsExport;
import net.minecraft.util.registry.WorldSettingsImport;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.chunk.listener.ChainedChunkStatusListener;
import net.minecraft.world.chunk.listener.TrackingChunkStatusListener;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraft.world.storage.FolderName;
import net.minecraft.world.storage.IServerConfiguration;
import net.minecraft.world.storage.SaveFormat.LevelSave;
import net.minecraft.world.storage.ServerWorldInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import velrifen.base.mixins.client.CreateNewWorldMixin;
import velrifen.base.mixins.client.MinecraftMixin;
import velrifen.base.mixins.client.WorldOptionsScreenMixin;
import velrifen.client.biomeView.manager.IWorldProvider;
import velrifen.client.biomeView.utils.NoWorldProvider;
import velrifen.client.biomeView.utils.WorldStem;
import velrifen.common.manager.ServerManager;

public class WorldSeed {

	
	private static final Logger LOGGER = LogManager.getLogger("Preview Loader");
	/**
	 * The wrapped creation screen; its options sub-screen, field_238934_c_, supplies the seed
	 * field, the generator settings and the registries.
	 */
	CreateWorldScreen prev;
	Screen mainMenu;
	TextFieldWidget seedField;
	TextFieldWidget nameField;
	
	/**
	 * folder is the screen's save folder, returned by getMapName; name is re-read from the name
	 * field on every loadSeed.
	 */
	String folder,name;
	/**
	 * Kept equal to the parsed seed-field text, except that a parsed zero is replaced by a random
	 * value.
	 */
	long seed;
	/**
	 * Built on the first loadSeed only, so later seed changes keep the name captured at that
	 * point.
	 */
	WorldSettings settings;
	
	/**
	 * The fields must be assigned before loadSeed runs, because it reads nameField and seedField
	 * and builds settings from prev.
	 */
	public WorldSeed(CreateWorldScreen original) {
		this.prev = original;
		CreateNewWorldMixin mixin = (CreateNewWorldMixin)original;
		this.mainMenu = mixin.getParentScreen();
		this.nameField = mixin.getNameTextField();
		
		this.seedField = ((WorldOptionsScreenMixin)this.prev.field_238934_c_).getSeedTextField();
		this.folder = mixin.getSaveFolder();
		this.loadSeed();
	}
	
	public Path getTempPack() {
		return ((CreateNewWorldMixin)this.prev).getTempPath();
	}
	
	/**
	 * Does nothing when the text parses to the current seed, so setSeed("42") with seed 42 returns
	 * at once; otherwise it rewrites the field, re-parses it, and only then passes the resolved
	 * value to the options screen.
	 */
	public void setSeed(String seed) {
		if(this.seed == makeSeed(seed))return;
		this.seedField.func_146180_a(seed);
		this.loadSeed();
		((WorldOptionsScreenMixin)this.prev.field_238934_c_).setSeed(OptionalLong.of(this.seed));
	}
	
	public NoWorldProvider createProvider() {
		// The callback gets each seed the provider chooses and writes it back as decimal text,
		// which keeps the screen and this object in step.
		return WorldSeed.createBiomeProvider("BiomePreview", getTempPack(), settings, this.prev.field_238934_c_.func_239054_a_(this.settings.func_234954_c_()), prev.field_238934_c_.func_239055_b_(), this.settings.func_234958_g_(),this, (seed)->{
			this.setSeed(Long.toString(seed));
		});
	}

	public CustomServer createServer() {
		return WorldSeed.createCustomServer("Preview", getTempPack(), settings, this.prev.field_238934_c_.func_239054_a_(this.settings.func_234954_c_()), prev.field_238934_c_.func_239055_b_(), this.settings.func_234958_g_());
	}
	
	
	/**
	 * True for null, for empty text or for text made only of whitespace: "  \t" gives true, while
	 * " a " gives false at its first non-whitespace character.
	 */
	public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if(!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * The save directory is opened at once, and a failure throws; pack loading waits until the
	 * returned creator is called with a seed.
	 */
	public static NoWorldProvider createBiomeProvider(String mapName, Path datapacks, WorldSettings settings, DimensionGeneratorSettings generator, DynamicRegistries.Impl registries, DatapackCodec dataCodec, WorldSeed previewSeed, LongConsumer seed) {
		LevelSave world = WorldSeed.createNewWorldDirectory(mapName, datapacks);
		if (world == null) throw new NoSuchElementException("Couldn't create pack");
		IWorldProvider.SeedCreator<WorldStem> creator = (newSeed)->{
			// The consumer is told the new seed before the pack is built, so the screen already
			// shows it while loading runs.
			seed.accept(newSeed);
			PackManager pack = WorldSeed.createPack(Minecraft.func_71410_x(), world, settings, generator.func_236220_a_(settings.func_234954_c_(), OptionalLong.of(newSeed)), registries, dataCodec);
			if (pack == null) throw new NoSuchElementException("Couldn't create pack");
			world.func_237287_a_(registries, pack.func_238226_c_());
			pack.func_238225_b_().func_240971_i_();
			return new WorldStem(registries, world, pack);
		};
		// The same opened save is reused for every seed the creator builds.
		return new NoWorldProvider(creator, previewSeed, generator.func_236221_b_(), world);
	}
	
	/**
	 * Returns null if the save cannot be opened, if packs fail to load, or if the server stops
	 * during start-up. Along the way it installs a session service and a profile cache as static
	 * state on SkullTileEntity.
	 */
	public static CustomServer createCustomServer(String mapName, Path datapacks, WorldSettings settings, DimensionGeneratorSettings generator, DynamicRegistries.Impl registries, DatapackCodec dataCodec) {
		Minecraft minecraft = Minecraft.func_71410_x();
        LevelSave world = WorldSeed.createNewWorldDirectory(mapName, datapacks);
        
        // createNewWorldDirectory has already released the save on failure, so there is nothing to
        // close here.
        if (world == null) return null;
		PackManager pack = WorldSeed.createPack(minecraft, world, settings, generator, registries, dataCodec);

        // createPack closes the save itself before it returns null.
        if (pack == null) return null;
        IServerConfiguration config = pack.func_238226_c_();
        world.func_237287_a_(registries, config);
        pack.func_238225_b_().func_240971_i_();
        YggdrasilAuthenticationService yggdrasilauthenticationservice = new YggdrasilAuthenticationService(minecraft.func_110437_J());
		MinecraftSessionService minecraftsessionservice = yggdrasilauthenticationservice.createMinecraftSessionService();
		GameProfileRepository gameprofilerepository = yggdrasilauthenticationservice.createProfileRepository();
		// The profile cache file sits in the client's field_71412_D directory, named after
		// MinecraftServer.field_152367_a.
		PlayerProfileCache playerprofilecache = new PlayerProfileCache(gameprofilerepository, new File(minecraft.field_71412_D, MinecraftServer.field_152367_a.getName()));
		SkullTileEntity.func_184293_a(playerprofilecache);
		SkullTileEntity.func_184294_a(minecraftsessionservice);
		PlayerProfileCache.func_187320_a(false);
		CustomServer server = MinecraftServer.func_240784_a_((sink)->
			new CustomServer(sink, minecraft, registries, world, pack.func_238224_a_(), pack.func_238225_b_(), config, minecraftsessionservice, gameprofilerepository, playerprofilecache, (radius)->{
				TrackingChunkStatusListener trackingchunkstatuslistener;
	            trackingchunkstatuslistener = new TrackingChunkStatusListener(radius + 0);
	            trackingchunkstatuslistener.func_219521_a();
	            return new ChainedChunkStatusListener(trackingchunkstatuslistener, (listener) -> {
	            });
			})
		);
		((MinecraftMixin)minecraft).setIntegratedServer(server);
		// Wait until the server has finished starting up; one that stopped during start-up failed
		try {
			// Each round sleeps 5 ms; on the stopped branch the integrated-server reference set
			// above is cleared before null is returned.
			while(!server.func_71200_ad()) {
				if(server.func_71241_aa()) {
					((MinecraftMixin)minecraft).setIntegratedServer(null);
					return null;
				}
				Thread.sleep(5);
			}
		}catch (Exception e) {
			
		}
		return server;
	}
	

    /**
     * The codec function ignores its argument and always yields dataCodec. On any exception the
     * save is closed here, so a caller that receives null no longer owns it.
     */
    private static PackManager createPack(Minecraft minecraft, LevelSave world, WorldSettings settings, DimensionGeneratorSettings generator, DynamicRegistries.Impl dynamicregistries, DatapackCodec dataCodec) {
       PackManager pack;
       try {
          pack = minecraft.func_238189_a_(dynamicregistries, (newCodec)->{
             return dataCodec;
          }, (save, dynamic, manager, codec) -> {
        	  DynamicOps<JsonElement> ops = WorldGenSettingsExport.func_240896_a_(JsonOps.INSTANCE, dynamic);
             DynamicOps<JsonElement> withLoader = WorldSettingsImport.func_244335_a(JsonOps.INSTANCE, manager, dynamic);
             // The generator settings are encoded with the export ops and parsed back with ops
             // built from the loaded packs, so they are re-read against the registries as the
             // datapacks leave them.
             DataResult<DimensionGeneratorSettings> loadedGenerator = DimensionGeneratorSettings.field_236201_a_.encodeStart(ops, generator).setLifecycle(Lifecycle.stable()).flatMap((sub) -> {
                return DimensionGeneratorSettings.field_236201_a_.parse(withLoader, sub);
             });
             // When the round trip fails, the error is logged with this prefix; a partial result
             // is used if there is one, and otherwise the generator that was passed in.
             DimensionGeneratorSettings settingsGenerator = loadedGenerator.resultOrPartial(Util.func_240982_a_("Error reading worldgen settings after loading data packs: ", LOGGER::error)).orElse(generator);
             // The lifecycle of the round-trip result goes into the world info.
             return new ServerWorldInfo(settings, settingsGenerator, loadedGenerator.lifecycle());
          }, false, world);
       } catch (Exception exception) {
          LOGGER.warn("Failed to load datapacks, can't proceed with server load", exception);

          try {
             world.close();
          } catch (IOException ioexception) {
             LOGGER.warn("Failed to unlock access to level {}", "Preview", ioexception);
          }
          return null;
       }
       return pack;
    }

	/**
	 * Opens the named save through the client's save format and, when dataPath is given, copies
	 * its contents into the folder given by FolderName.field_237251_g_. Returns the open save,
	 * which the caller then owns, or null after releasing it on any exception.
	 */
	private static LevelSave createNewWorldDirectory(String mapName, Path dataPath) {
	      LevelSave world = null;
	      try {
	         world = Minecraft.func_71410_x().func_71359_d().func_237274_c_(mapName);
	         
	         if (dataPath != null) {
	            // Files.walk yields the root first and each directory before its contents, so
	            // parent directories exist before their files are copied; the root is filtered out
	            // because the target already exists.
	            Stream<Path> stream = Files.walk(dataPath);
	            
	            try {
	               Path targetPath = world.func_237285_a_(FolderName.field_237251_g_);
	               // An existing target is resolved to its real path first; createDirectories
	               // leaves an existing directory as it is.
	               Files.createDirectories(Files.exists(targetPath) ? targetPath.toRealPath() : targetPath);
	               stream.filter((nextPath) -> {
	                  return !nextPath.equals(dataPath);
	               }).forEach((nextPath) -> {
	                  WorldSeed.copyBetweenDirs(dataPath, targetPath, nextPath);
	               });
	            } catch (Throwable failure) {
	               try {
	                  stream.close();
	               } catch (Throwable throwable) {
	                  failure.addSuppressed(throwable);
	               }
	               throw failure;
	            }
	            stream.close();
	         }
	         return world;
	      } catch (Exception exception) {
	         // A failed copy releases the opened save, so the folder is not left locked.
	         if (world != null) {
	            try {
	               world.close();
	            } catch (IOException ioexception) {
	               LOGGER.warn("Failed to unlock access to level {}", mapName, ioexception);
	            }
	         }
	         return null;
	      }
	   }

	   /**
	    * Null is ignored. Reverse ordering sorts "a/b" before "a", so children are deleted before
	    * their parents; a failed delete is logged and the rest continue.
	    */
	   public static void removeTempDataPackDir(Path path) {
	      if (path != null) {
	         try {
	            Stream<Path> stream = Files.walk(path);

	            try {
	               stream.sorted(Comparator.reverseOrder()).forEach((nextPath) -> {
	                  try {
	                     Files.delete(nextPath);
	                  } catch (IOException ioexception) {
	                     LOGGER.warn("Failed to remove temporary file {}", nextPath, ioexception);
	                  }
	               });
	            } catch (Throwable failure) {
	               try {
	                  stream.close();
	               } catch (Throwable throwable) {
	                  failure.addSuppressed(throwable);
	               }
	               throw failure;
	            }
	            stream.close();
	         } catch (IOException ioexception) {
	            LOGGER.warn("Failed to list temporary dir {}", path);
	         }

	      }
	   }
	

	   /**
	    * The IOException is wrapped so it can leave the forEach lambda; this stops the remaining
	    * copies, and createNewWorldDirectory turns the result into null.
	    */
	   private static void copyBetweenDirs(Path sourcePath, Path targetPath, Path file) {
	      try {
	         Util.func_240984_a_(sourcePath, targetPath, file);
	      } catch (IOException ioexception) {
	         LOGGER.warn("Failed to copy datapack file from {} to {}", file, targetPath);
	         throw new UncheckedIOException(ioexception);
	      }
	   }
	
	/**
	 * A null server is skipped, and so is one for which func_71241_aa already holds, the same
	 * check as the start-up loop. A running ServerManager gets removeTask first, then the server
	 * is stopped and the client's integrated server cleared.
	 */
	public void destroyServer(CustomServer server) {
		if(server == null || server.func_71241_aa())return;
        if(ServerManager.INSTANCE.isRunning()) {
        	ServerManager.INSTANCE.removeTask(null, e->{});
        }
        server.func_71263_m(true);
        ((MinecraftMixin)Minecraft.func_71410_x()).setIntegratedServer(null);
	}
	
	private void loadSeed() {
		this.name = this.nameField.func_146179_b();

		long seed = makeSeed(this.seedField.func_146179_b());
		// Empty text or "0" parses to 0 and is replaced by a random seed; writing the result back
		// makes the field show the seed actually used.
		this.seed = seed == 0 ? new Random().nextLong() : seed;
		this.seedField.func_146180_a(Long.toString(this.seed));
		
		if(this.settings == null) {
			this.createSettings();
		}
	}
	
	/**
	 * Commands are allowed only when the screen permits them and prev.field_146337_w is false;
	 * that same flag is also the third constructor argument.
	 */
	private void createSettings() {
		CreateNewWorldMixin mixin = (CreateNewWorldMixin)prev;
		this.settings = new WorldSettings(
				this.name,
				mixin.getGameMode().field_228218_f_,
				this.prev.field_146337_w, 
				mixin.getDifficulty(), 
				mixin.areCommandsAllowed() && !this.prev.field_146337_w,
				mixin.getGameRules(), 
				mixin.getDataPacks());
	}
	
	/**
	 * "123" gives 123. Non-numeric or out-of-range text such as "abc", " 12" or
	 * "99999999999999999999" throws and falls back to String.hashCode. Null or empty gives 0,
	 * which loadSeed then replaces with a random value.
	 */
	public static long makeSeed(String str) {
		try {
			return !Strings.isNullOrEmpty(str)?Long.parseLong(str):0L;
		}catch (NumberFormatException e) {
			return str.hashCode();
		}
	}
	
	public static File getPreviewFolder() {
		// The folder names match the map names that createServer ("Preview") and createProvider
		// ("BiomePreview") pass in.
		return new File(Minecraft.func_71410_x().field_71412_D,"saves/Preview");
	}
	
	public static File getBiomeFolder() {
		return new File(Minecraft.func_71410_x().field_71412_D,"saves/BiomePreview");
	}
	
	public static File getMapFolder() {
		return new File(getPreviewFolder(),"previewData");
	}
	
	public static void removePreview() {
		// Empties the Preview folder but keeps the folder itself, because self is false.
		remove(getPreviewFolder(), false);
	}
	
	/**
	 * Depth-first: every child is removed before its parent, so a directory is empty when its own
	 * delete runs; the delete results are ignored, and a path that does not exist is left alone.
	 */
	public static void remove(File file, boolean self) {
		if(file.exists()) {
			if(file.isDirectory()) {
				for(File f : file.listFiles())
					remove(f, true);
			}
			if(self)
				file.delete();
		}
	}
	
	public Screen getPrevScreen() {
		return this.prev;
	}
	
	public Screen getMainMenu() {
		return this.mainMenu;
	}
	
	public String getSeedString() {
		// Returns the live field text, which can differ from getSeed if the field was edited after
		// the last loadSeed.
		return this.seedField.func_146179_b();
	}
	
	public long getSeed() {
		return this.seed;
	}
	
	public String getMapName() {
		// The creation screen's save folder, not the fixed preview save names.
		return this.folder;
	}
}
