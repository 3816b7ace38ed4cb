package velrifen.common.utils.config.gui.screen;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.text.ITextComponent;

import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.PregenButton;
import velrifen.base.impl.comp.PregenText;
import velrifen.common.networking.NetworkManager;
import velrifen.common.utils.config.config.ConfigEntry;
import velrifen.common.utils.config.config.ConfigHandler;
import velrifen.common.utils.config.config.ConfigSection;
import velrifen.common.utils.config.gui.api.IModConfig;
import velrifen.common.utils.config.networking.carbon.ConfigRequestPacket;
import velrifen.common.utils.config.networking.carbon.SaveConfigPacket;

/**
 * Lists a mod's configs, a config's sections and a section's sub sections and entries, a page at a
 * time. Edits are kept until Save sets them and writes the file, or, for a server config, sends
 * them to the server.
 */
public class ConfigSelectorScreen extends BasePregenScreen
{
	/**
	 * A 20-pixel widget plus a 2-pixel gap.
	 */
	static final int ROW_HEIGHT = 22;
	
	final IModConfig configs;
	final Screen parent;
	ConfigHandler handler;
	ConfigSection section;
	/**
	 * True while the server's copy of the config is shown; waiting until its values arrived.
	 */
	boolean remote;
	boolean waiting;
	/**
	 * The values shown, by entry path, and the edits made to them that are not saved yet.
	 */
	final Map<String, String> values = new Object2ObjectLinkedOpenHashMap<>();
	final Map<String, String> pending = new Object2ObjectLinkedOpenHashMap<>();
	/**
	 * Paths of the entries whose typed text does not parse; such text is not kept.
	 */
	final Set<String> invalid = new ObjectOpenHashSet<>();
	final List<Row> rows = new ObjectArrayList<>();
	int page;
	int pages;
	PregenButton save;
	
	public ConfigSelectorScreen(IModConfig configs, Screen parent)
	{
		super(TextUtil.literal(configs.getModId()));
		this.configs = configs;
		this.parent = parent;
		// With one config the list of configs is skipped.
		if(configs.getConfigs().size() == 1)
		{
			selectConfig(configs.getConfigs().get(0));
		}
	}
	
	/**
	 * Shows the section at the path of names in the first config that has it.
	 */
	public ConfigSelectorScreen openSection(String... path)
	{
		for(ConfigHandler config : configs.getConfigs())
		{
			ConfigSection result = config.getConfig().getSection(path);
			if(result != null)
			{
				if(config != handler)
				{
					selectConfig(config);
				}
				// Set after selectConfig, which clears the section.
				this.section = result;
				this.page = 0;
				break;
			}
		}
		return this;
	}
	
	/**
	 * Values of a server config from the server; replace drops the values shown before.
	 */
	public void acceptServerValues(String config, Map<String, String> newValues, boolean replace)
	{
		// Answers for another config, or arriving after switching back to local, are dropped.
		if(!remote || handler == null || !handler.getName().equals(config))
		{
			return;
		}
		if(replace)
		{
			values.clear();
		}
		values.putAll(newValues);
		this.waiting = false;
		this.func_231160_c_();
	}
	
	private void selectConfig(ConfigHandler config)
	{
		this.handler = config;
		this.section = null;
		this.page = 0;
		this.remote = false;
		this.waiting = false;
		// Switching configs drops every unsaved edit.
		pending.clear();
		values.clear();
		if(config != null)
		{
			values.putAll(config.getValues());
		}
	}
	
	/**
	 * In a world whose server has the mod, also the integrated one, whose copy is the same file.
	 */
	private boolean canUseServer()
	{
		Minecraft minecraft = Minecraft.func_71410_x();
		return handler != null && minecraft.field_71439_g != null && NetworkManager.INSTANCE.isInstalledOnServer();
	}
	
	@Override
	protected void func_231160_c_()
	{
		super.func_231160_c_();
		rows.clear();
		// Rebuilt fields show the last valid text again.
		invalid.clear();
		List<Object> items = items();
		// E.g. field_230709_l_ of 240 gives (240 - 75) / 22 = 7 rows, never fewer than 1; 15 items
		// then make 3 pages.
		int perPage = Math.max(1, (field_230709_l_ - 75) / ROW_HEIGHT);
		this.pages = Math.max(1, (items.size() + perPage - 1) / perPage);
		// Clamped so a shorter list or smaller window keeps the page in range.
		this.page = Math.max(0, Math.min(page, pages - 1));
		for(int i = page * perPage, m = Math.min(items.size(), (page + 1) * perPage); i < m; i++)
		{
			int y = 30 + (i - page * perPage) * ROW_HEIGHT;
			Object item = items.get(i);
			if(item instanceof ConfigHandler)
			{
				ConfigHandler config = (ConfigHandler) item;
				this.button(centerX - 100, y, 200, 20, TextUtil.literal(config.getName()), b -> {
					selectConfig(config);
					this.func_231160_c_();
				});
			}
			else if(item instanceof ConfigSection)
			{
				ConfigSection child = (ConfigSection) item;
				this.button(centerX - 100, y, 200, 20, TextUtil.literal(child.getName() + " >"), b -> open(child));
			}
			else
			{
				addEditor((ConfigEntry) item, y);
			}
		}
		this.button(-170, -30, 80, 20, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.retrogen_selector.back"), b -> back());
		this.save = this.button(-85, -30, 80, 20, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.config.save"), b -> save());
		this.save.field_230693_o_ = !pending.isEmpty();
		this.button(5, -30, 20, 20, Align.CENTER, Align.END, TextUtil.literal("<"), b -> turnPage(-1)).field_230693_o_ = page > 0;
		this.button(65, -30, 20, 20, Align.CENTER, Align.END, TextUtil.literal(">"), b -> turnPage(1)).field_230693_o_ = page < pages - 1;
		if(canUseServer())
		{
			this.button(90, -30, 80, 20, Align.CENTER, Align.END, TextUtil.translate(remote ? "gui.chunk_pregen.config.local" : "gui.chunk_pregen.config.server"), b -> toggleRemote());
		}
	}
	
	/**
	 * The configs while none is picked, else the sub sections and then the entries of the current
	 * section (the top sections at the config's root). A server config shows only the entries
	 * the server sent.
	 */
	private List<Object> items()
	{
		List<Object> result = new ObjectArrayList<>();
		if(handler == null)
		{
			result.addAll(configs.getConfigs());
			return result;
		}
		if(waiting)
		{
			return result;
		}
		if(section == null)
		{
			result.addAll(handler.getConfig().getSections());
			return result;
		}
		result.addAll(section.getSubSections());
		for(ConfigEntry entry : section.getEntries())
		{
			// Entries without a shown value are hidden; for a server config, the ones the server
			// did not send.
			if(values.containsKey(entry.getPath()))
			{
				result.add(entry);
			}
		}
		return result;
	}
	
	private void addEditor(ConfigEntry entry, int y)
	{
		rows.add(new Row(entry, y));
		String current = getValue(entry);
		List<String> options = entry.getOptions();
		if(options != null && !options.isEmpty())
		{
			List<String> list = new ObjectArrayList<>(options);
			// A value not among the options, such as one typed into the file, is put first so the
			// button can show it.
			if(!list.contains(current))
			{
				list.add(0, current);
			}
			this.cycleButton(centerX + 10, y, 150, 20, list, current, TextUtil::literal, b -> edit(entry, b.getValue())).withSelectScreen();
		}
		else
		{
			Consumer<String> listener = text -> edit(entry, text);
			this.text(centerX + 10, y + 3, 150, 14, new PregenText.TextState(current, entry.getDefault()).setCallback(listener));
		}
	}
	
	private String getValue(ConfigEntry entry)
	{
		String path = entry.getPath();
		String value = pending.get(path);
		// An unsaved edit wins over the shown value, which wins over the entry's own value.
		return value != null ? value : values.getOrDefault(path, entry.serialize());
	}
	
	private void edit(ConfigEntry entry, String text)
	{
		String path = entry.getPath();
		// Rejected text only turns the name red; pending keeps the last valid edit.
		if(!entry.isValid(text))
		{
			invalid.add(path);
			return;
		}
		invalid.remove(path);
		// Editing back to the shown value removes the edit, so Save can turn off again.
		if(text.trim().equals(values.get(path)))
		{
			pending.remove(path);
		}
		else
		{
			pending.put(path, text.trim());
		}
		// Only the button changes here; a rebuild would recreate the field being typed in.
		this.save.field_230693_o_ = !pending.isEmpty();
	}
	
	private void open(ConfigSection child)
	{
		this.section = child;
		this.page = 0;
		this.func_231160_c_();
	}
	
	private void turnPage(int offset)
	{
		this.page += offset;
		this.func_231160_c_();
	}
	
	/**
	 * Up one section, then to the list of configs when there are several, then to the parent
	 * screen. Edits stay until the config is left.
	 */
	private void back()
	{
		if(handler != null && section != null)
		{
			// The parent of a top section is null, which shows the config's sections.
			open(section.getParent());
		}
		else if(handler != null && configs.getConfigs().size() > 1)
		{
			selectConfig(null);
			this.func_231160_c_();
		}
		else
		{
			this.func_231175_as__();
		}
	}
	
	private void save()
	{
		if(handler == null || pending.isEmpty())
		{
			return;
		}
		if(remote)
		{
			this.sendToServer(new SaveConfigPacket(handler.getName(), pending));
			// The server sends no reply, so the sent edits are shown as the new values.
			values.putAll(pending);
		}
		else
		{
			handler.applyValues(pending);
			handler.save();
			values.clear();
			// Read back from the entries, so the list shows values as serialized after parsing.
			values.putAll(handler.getValues());
		}
		pending.clear();
		this.func_231160_c_();
	}
	
	private void toggleRemote()
	{
		boolean server = !remote;
		ConfigSection current = section;
		// Toggling keeps the open section but drops unsaved edits and shows local values again.
		selectConfig(handler);
		this.section = current;
		if(server)
		{
			this.remote = true;
			this.waiting = true;
			// Nothing is listed until the server answers, since items() is empty while waiting.
			values.clear();
			this.sendToServer(new ConfigRequestPacket(handler.getName()));
		}
		this.func_231160_c_();
	}
	
	public void func_231175_as__()
	{
		this.setScreen(parent);
	}
	
	/**
	 * Inside a world the world stays visible behind the screen unless ingame-background is set;
	 * otherwise the custom-background texture is tiled and darkened.
	 */
	@Override
	public void renderBackground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks)
	{
		if(field_230706_i_.field_71441_e != null && !PregenConfig.INSTANCE.ingame_background.get())
		{
			this.func_230446_a_(matrix);
			return;
		}
		field_230706_i_.func_110434_K().func_110577_a(PregenConfig.INSTANCE.backgrounds.get().getTexture());
		drawTextureRegion(matrix, 0, 0, 0, 0, field_230708_k_, field_230709_l_, field_230708_k_, field_230709_l_, 32, 32);
		drawColorRegion(matrix, 0, 0, field_230708_k_, field_230709_l_, 0xA0000000);
	}
	
	@Override
	public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks)
	{
		drawUnalignedText(matrix, getHeader(), centerX, 12, Align.CENTER, -1);
		if(waiting)
		{
			drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.config.waiting"), centerX, 40, Align.CENTER, -1);
		}
		for(Row row : rows)
		{
			String path = row.entry.getPath();
			// Red for rejected text, yellow for an unsaved edit; -1 is 0xFFFFFFFF, opaque white.
			int color = invalid.contains(path) ? 0xFFFF5555 : pending.containsKey(path) ? 0xFFFFFF55 : -1;
			drawUnalignedScrollText(matrix, TextUtil.literal(row.entry.getKey()), centerX - 160, row.y + 6, 165, 12, Align.START, color, row.y);
		}
		drawUnalignedText(matrix, TextUtil.literal((page + 1) + "/" + pages), centerX + 45, field_230709_l_ - 24, Align.CENTER, -1);
	}
	
	private ITextComponent getHeader()
	{
		StringBuilder builder = new StringBuilder(configs.getModId());
		if(handler != null)
		{
			builder.append(" - ").append(handler.getName());
			if(section != null)
			{
				builder.append(" / ").append(section.getPath());
			}
		}
		return TextUtil.literal(builder.toString()).func_230529_a_(remote ? TextUtil.literal(" (").func_230529_a_(TextUtil.translate("gui.chunk_pregen.config.server")).func_230529_a_(TextUtil.literal(")")) : TextUtil.empty());
	}
	
	/**
	 * An entry's comment, its default and the edit not yet saved, while the mouse is on its name.
	 */
	@Override
	public void collectTooltips(MatrixStack matrix, int mouseX, int mouseY, float partialTicks, Consumer<ITextComponent> tooltips)
	{
		for(Row row : rows)
		{
			// The hover area is the name column, centerX - 160 to centerX + 5, one 20-pixel widget
			// high.
			if(mouseX >= centerX - 160 && mouseX < centerX + 5 && mouseY >= row.y && mouseY < row.y + 20)
			{
				for(String line : row.entry.getComment())
				{
					tooltips.accept(TextUtil.literal(line));
				}
				tooltips.accept(TextUtil.translate("gui.chunk_pregen.config.default", row.entry.getDefault()));
			}
		}
	}
	
	static class Row
	{
		final ConfigEntry entry;
		final int y;
		
		Row(ConfigEntry entry, int y)
		{
			this.entry = entry;
			this.y = y;
		}
	}
}
