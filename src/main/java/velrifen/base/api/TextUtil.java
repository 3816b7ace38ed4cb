/*
 * Builds the chat and GUI text components for the pregenerator and formats byte sizes, durations
 * and names for them. Keys go through translate, which caches no-argument components and, when
 * forceServerTranslation is on, flattens them with serverTranslate into styled literals. Disk use
 * is estimated per chunk from a per-dimension table that registerDimensionSize extends, or
 * measured by walking files on disk. findBestMemory and the shared FORMAT turn byte counts into
 * unit strings for the task messages.
 */
package velrifen.base.api;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Util;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.LanguageMap;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.PregenConfig;

public class TextUtil
{
	/**
	 * English symbols fix the separators to comma grouping and dot decimals whatever the default
	 * locale is; the three formats differ only in kept fraction digits.
	 */
	public static final DecimalFormat NUMBERS = new DecimalFormat("###,###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	public static final DecimalFormat FLOATING_NUMBERS = new DecimalFormat("###,###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	public static final DecimalFormat FLOATING_NUMBERS_EXTENDED = new DecimalFormat("###,###.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	/**
	 * Uses the default locale's symbols, and findBestMemory resets its maximum fraction digits on
	 * every call, so that setting is shared by all callers.
	 */
	private static final DecimalFormat FORMAT = new DecimalFormat("###,###.###");
	/**
	 * Unit suffixes indexed by how many times findBestMemory divided by 1024.
	 */
	private static final String[] DATA_TYPES = new String[]
	{ "B", "KB", "MB", "GB", "TB", "PB" };
	/**
	 * Estimated bytes per chunk on disk for each dimension; keys not in the map get the default
	 * 12288 rather than 0.
	 */
	private static final Object2LongMap<RegistryKey<World>> DIMENSION_SIZES = createData();
	/**
	 * One shared component per key for the no-argument translate; the synchronized wrapper lets
	 * computeIfAbsent run from several threads.
	 */
	private static final Map<String, IFormattableTextComponent> CACHE = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());

	private static Object2LongMap<RegistryKey<World>> createData()
	{
		final Object2LongMap<RegistryKey<World>> result = new Object2LongOpenHashMap<>();
		result.put(World.field_234918_g_, 10280);
		result.put(World.field_234919_h_, 5476);
		result.put(World.field_234920_i_, 925);
		result.defaultReturnValue(12288);
		return result;
	}

	/**
	 * Adds or overwrites the per-chunk estimate that later getWorldSize calls use for this
	 * dimension.
	 */
	public synchronized static void registerDimensionSize(RegistryKey<World> dimension, long bytes)
	{
		DIMENSION_SIZES.put(dimension, bytes);
	}

	private static boolean forceServerTranslate()
	{
		return PregenConfig.INSTANCE.forceServerTranslation.get();
	}

	public static IFormattableTextComponent empty()
	{
		return new StringTextComponent("");
	}

	public static IFormattableTextComponent literal(String text)
	{
		return new StringTextComponent(text);
	}

	public static IFormattableTextComponent literalPascal(String text)
	{
		return new StringTextComponent(toPascalCase(text));
	}

	/**
	 * Repeated calls with one key yield the same cached object, unless server translation is
	 * forced, where serverTranslate builds a new literal tree each call.
	 */
	public static IFormattableTextComponent translate(String text)
	{
		final IFormattableTextComponent translatable = CACHE.computeIfAbsent(text, TranslationTextComponent::new);
		return forceServerTranslate() ? serverTranslate(translatable) : translatable;
	}

	public static IFormattableTextComponent translate(String text, Object... args)
	{
		return forceServerTranslate() ? serverTranslate(new TranslationTextComponent(text, args)) : new TranslationTextComponent(text, args);
	}

	public static IFormattableTextComponent translateStyled(String text, TextFormatting style)
	{
		return translate(text).func_230531_f_().func_240699_a_(style);
	}

	public static IFormattableTextComponent translateStyled(String text, TextFormatting... style)
	{
		return translate(text).func_230531_f_().func_240701_a_(style);
	}

	/**
	 * Visits the component from the empty style and appends each non-empty text piece as a literal
	 * with its resolved style; returning Optional.empty() keeps the visit going through all
	 * pieces.
	 */
	public static IFormattableTextComponent serverTranslate(final ITextComponent input)
	{
		IFormattableTextComponent output = empty();
		input.func_230439_a_((style, text) ->
		{
			if (!text.isEmpty())
			{
				output.func_230529_a_(literal(text).func_240703_c_(validateStyle(style)));
			}
			return Optional.empty();
		}, Style.field_240709_b_);
		return output;
	}

	private static Style validateStyle(Style style)
	{
		// A hover component for action field_230550_a_ is flattened recursively the same way and
		// set in a new hover event; other styles pass through unchanged.
		final HoverEvent event = style.func_150210_i();
		if (event != null)
		{
			final ITextComponent value = event.func_240662_a_(HoverEvent.Action.field_230550_a_);
			if (value != null)
			{
				return style.func_240716_a_(new HoverEvent(HoverEvent.Action.field_230550_a_, serverTranslate(value)));
			}
		}
		return style;
	}

	public static IFormattableTextComponent guiConstructor()
	{
		return translate("gui.chunk_pregen.unused_constructor");
	}

	public static IFormattableTextComponent dimension(RegistryKey<World> dimension)
	{
		// The key joins the "dimension" prefix with the location; without a LanguageMap entry the
		// path is shown in capitalised words instead, and biome works the same way.
		final String key = Util.func_200697_a("dimension", dimension.func_240901_a_());
		return LanguageMap.func_74808_a().func_230506_b_(key) ? translate(key) : literal(toPascalCase(dimension.func_240901_a_().func_110623_a()));
	}

	public static IFormattableTextComponent biome(ResourceLocation biome)
	{
		final String key = Util.func_200697_a("biome", biome);
		return LanguageMap.func_74808_a().func_230506_b_(key) ? translate(key) : literal(toPascalCase(biome.func_110623_a()));
	}

	public static IFormattableTextComponent dimensionMissing()
	{
		return translate("command.chunk_pregen.error.missing_dimension");
	}

	public static IFormattableTextComponent creationFailed()
	{
		return translate("command.chunk_pregen.error.creation_failed");
	}

	public static IFormattableTextComponent impossibleScenario()
	{
		return translateStyled("queue.chunk_pregen.errors.impossible", TextFormatting.RED);
	}

	public static IFormattableTextComponent minBiggerThenMax()
	{
		return translate("command.chunk_pregen.error.min_bigger_max");
	}

	public static IFormattableTextComponent radiusToBig()
	{
		return translate("command.chunk_pregen.error.radius_to_big");
	}

	public static IFormattableTextComponent taskOverflow(long taskSize)
	{
		return translate("command.chunk_pregen.error.task_overflow", "~" + findBestMemory(taskSize));
	}

	public static IFormattableTextComponent taskWarning(long taskSize, String taskId)
	{
		// Click styles running /pregen continue and /pregen clear for taskId, applied to the
		// translated fragments passed as arguments, making two clickable parts.
		final Style start = Style.field_240709_b_.func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pregen continue " + taskId));
		final Style delete = Style.field_240709_b_.func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pregen clear " + taskId));
		return translate("command.chunk_pregen.error.task_warning", "~" + findBestMemory(taskSize), translate("command.chunk_pregen.error.task_warning.start").func_230531_f_().func_240703_c_(start), translate("command.chunk_pregen.error.task_warning.delete").func_230531_f_().func_240703_c_(delete));
	}

	public static IFormattableTextComponent taskInfo(long taskSize)
	{
		return translate("command.chunk_pregen.error.task_info", "~" + findBestMemory(taskSize));
	}

	public static IFormattableTextComponent ram()
	{
		// Used heap is total minus free, shown against the heap maximum, both as whole mebibytes
		// rounded down by toMB.
		return translate("process.chunk_pregen.ram", toMB(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()), toMB(Runtime.getRuntime().maxMemory()));
	}

	public static IFormattableTextComponent ram(long used, long total)
	{
		return translate("process.chunk_pregen.ram", toMB(used), toMB(total));
	}

	public static IFormattableTextComponent getModName(String id)
	{
		return literal(ModList.get().getModContainerById(id).map(ModContainer::getModInfo).map(IModInfo::getDisplayName).orElse("Unknown"));
	}

	public static String toPascalCase(String input)
	{
		final StringBuilder builder = new StringBuilder();
		// Each piece gets its first letter raised and a trailing space that the substring drops at
		// the end: "nether wastes" becomes "Nether Wastes"; adjacent separators add extra spaces.
		for (String s : input.split("[\\s-_]"))
		{
			builder.append(firstLetterUppercase(s)).append(" ");
		}
		return builder.substring(0, builder.length() - 1);
	}

	public static String findBestMemory(long input)
	{
		return findBestMemory(input, 1000);
	}

	public static String findBestMemory(long input, int threshold)
	{
		// The absolute value picks the unit, while the sign survives in the formatted input. For
		// 1,500,000: one shift gives 1464, two give 1, so the unit is MB and 1500000 / 1048576
		// prints as 1.43MB.
		long actual = Math.abs(input);
		int layersFound = 0;
		for (int i = 0; i < DATA_TYPES.length; i++)
		{
			if (actual >= threshold)
			{
				actual >>= 10;
				layersFound++;
				continue;
			}
			break;
		}
		// About three significant figures: no fraction digits from 100 up, one from 10 up,
		// otherwise two.
		FORMAT.setMaximumFractionDigits(Math.max(0, actual >= 100 ? 0 : actual >= 10 ? 1 : 2));
		return FORMAT.format(input * (1D / (1L << (10 * layersFound)))) + DATA_TYPES[Math.min(DATA_TYPES.length - 1, layersFound)];
	}

	public static String getTime(long time)
	{
		// Days appear only for at least one whole day: 90,000,000 ms gives "1:01:00:00", 3,600,000
		// ms gives "01:00:00".
		return DurationFormatUtils.formatDuration(Math.abs(time), TimeUnit.MILLISECONDS.toDays(time) > 0 ? "d:HH:mm:ss" : "HH:mm:ss");
	}

	private static long toMB(long base)
	{
		return base >> 20;
	}

	public static String firstLetterUppercase(String string)
	{
		if (string == null || string.isEmpty())
		{
			return string;
		}
		final String first = Character.toString(string.charAt(0));
		// replaceFirst treats the first character as a regular expression and swaps its first
		// match for the uppercase form.
		return string.replaceFirst(first, first.toUpperCase());
	}

	public static long getWorldSize(long chunks, RegistryKey<World> dimension)
	{
		// Adding 0xFFF and clearing the low 12 bits rounds up to a multiple of 4096: 10280 becomes
		// 12288, so 100 chunks give 1,228,800 bytes.
		final long base = (DIMENSION_SIZES.getLong(dimension) + 0xFFF) >> 12 << 12;
		return chunks * base;
	}

	public static long getUsedMemory(RegistryKey<World> dimension)
	{
		// The dimension's region folder under the folder the server returns for
		// FolderName.field_237253_i_; none means 0.
		final Path path = DimensionType.func_236031_a_(dimension, ServerLifecycleHooks.getCurrentServer().func_240776_a_(FolderName.field_237253_i_).toFile()).toPath().resolve("region");
		if (Files.notExists(path))
		{
			return 0;
		}
		final Predicate<Path> isSymbolic = Files::isSymbolicLink;
		// Sums regular files at any depth, skipping symbolic links; a failed walk makes the result
		// 0, while fileSize turns one unreadable file into 0.
		try (Stream<Path> walk = Files.walk(path))
		{
			return walk.filter(file -> Files.isRegularFile(file)).filter(isSymbolic.negate()).mapToLong(TextUtil::fileSize).sum();
		}
		catch (Exception exception)
		{
			return 0;
		}
	}

	/**
	 * Same sum over the whole server folder.
	 */
	public static long getUsedMemory()
	{
		final Predicate<Path> isSymbolic = Files::isSymbolicLink;
		try (Stream<Path> walk = Files.walk(ServerLifecycleHooks.getCurrentServer().func_240776_a_(FolderName.field_237253_i_)))
		{
			return walk.filter(file -> Files.isRegularFile(file)).filter(isSymbolic.negate()).mapToLong(TextUtil::fileSize).sum();
		}
		catch (Exception exception)
		{
			return 0;
		}
	}

	private static long fileSize(Path path)
	{
		try
		{
			return Files.size(path);
		}
		catch (IOException exception)
		{
			return 0;
		}
	}

	public static long getFreeMemory()
	{
		try
		{
			return Files.getFileStore(FMLPaths.GAMEDIR.get()).getUsableSpace();
		}
		catch (IOException exception)
		{
			// Unreadable free space counts as unlimited.
			return Long.MAX_VALUE;
		}
	}
}
