// Stand-in for Minecraft's ITextComponent: a piece of chat text with a style and appended siblings.
package net.minecraft.util.text;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mojang.brigadier.Message;

import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

public interface ITextComponent extends Message, ITextProperties {
	@Override
	default String getString() {
		return ITextProperties.super.getString();
	}

	/** getStyle */
	Style func_150256_b();

	/** getUnformattedComponentText: this component's own text, without siblings */
	String func_150261_e();

	/** getSiblings: the live list of appended components */
	List<ITextComponent> func_150253_a();

	/** copyRaw: this component without siblings and style */
	IFormattableTextComponent func_230532_e_();

	/** deepCopy: a copy with copied siblings and the same style */
	default IFormattableTextComponent func_230531_f_() {
		IFormattableTextComponent copy = func_230532_e_();
		copy.func_240703_c_(func_150256_b());
		for (ITextComponent sibling : func_150253_a())
			copy.func_230529_a_(sibling.func_230531_f_());
		return copy;
	}

	/** visit: own text with this style applied over the parent style, then every sibling */
	@Override
	default <T> Optional<T> func_230439_a_(IStyledTextAcceptor<T> acceptor, Style parent) {
		Style style = func_150256_b().func_240717_a_(parent);
		Optional<T> result = visitSelf(acceptor, style);
		if (result.isPresent())
			return result;
		for (ITextComponent sibling : func_150253_a()) {
			result = sibling.func_230439_a_(acceptor, style);
			if (result.isPresent())
				return result;
		}
		return Optional.empty();
	}

	/** Visits this component's own text only, already styled. */
	default <T> Optional<T> visitSelf(IStyledTextAcceptor<T> acceptor, Style style) {
		String text = func_150261_e();
		return text.isEmpty() ? Optional.empty() : acceptor.accept(style, text);
	}

	/** func_241878_f: the text as a character sequence, each code point with its style */
	default IReorderingProcessor func_241878_f() {
		return consumer -> {
			int[] index = { 0 };
			return !func_230439_a_((style, text) -> {
				for (int i = 0; i < text.length(); ) {
					int codePoint = text.codePointAt(i);
					if (!consumer.accept(index[0]++, style, codePoint))
						return Optional.of(Boolean.FALSE);
					i += Character.charCount(codePoint);
				}
				return Optional.<Boolean>empty();
			}, Style.field_240709_b_).isPresent();
		};
	}

	/** Converts components to and from Minecraft's chat JSON. */
	class Serializer implements JsonSerializer<ITextComponent>, JsonDeserializer<IFormattableTextComponent> {
		/**
		 * No insertion or font key is written or read by this stub's serializer, though
		 * Minecraft's style serializer handles both.
		 */
		private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().registerTypeHierarchyAdapter(ITextComponent.class, new Serializer()).create();

		/** toJson */
		public static String func_150696_a(ITextComponent component) {
			return GSON.toJson(component, ITextComponent.class);
		}

		/** getComponentFromJson */
		public static IFormattableTextComponent func_240643_a_(String json) {
			return GSON.fromJson(json, IFormattableTextComponent.class);
		}

		@Override
		public JsonElement serialize(ITextComponent component, Type type, JsonSerializationContext context) {
			JsonObject json = new JsonObject();
			if (component instanceof TranslationTextComponent) {
				TranslationTextComponent translation = (TranslationTextComponent) component;
				json.addProperty("translate", translation.func_150268_i());
				if (translation.func_150271_j().length > 0) {
					JsonArray with = new JsonArray();
					for (Object arg : translation.func_150271_j())
						with.add(arg instanceof ITextComponent ? serialize((ITextComponent) arg, type, context) : new JsonPrimitive(String.valueOf(arg)));
					json.add("with", with);
				}
			} else {
				json.addProperty("text", component.func_150261_e());
			}
			Style style = component.func_150256_b();
			if (style.func_240711_a_() != null)
				json.addProperty("color", style.func_240711_a_().func_240747_b_());
			addFlag(json, "bold", style.bold);
			addFlag(json, "italic", style.italic);
			addFlag(json, "underlined", style.underlined);
			addFlag(json, "strikethrough", style.strikethrough);
			addFlag(json, "obfuscated", style.obfuscated);
			if (style.clickEvent != null) {
				JsonObject click = new JsonObject();
				click.addProperty("action", style.clickEvent.func_150669_a().name().toLowerCase());
				click.addProperty("value", style.clickEvent.func_150668_b());
				json.add("clickEvent", click);
			}
			if (style.hoverEvent != null) {
				JsonObject hover = new JsonObject();
				hover.addProperty("action", "show_text");
				hover.add("contents", serialize(style.hoverEvent.func_240662_a_(HoverEvent.Action.field_230550_a_), type, context));
				json.add("hoverEvent", hover);
			}
			if (!component.func_150253_a().isEmpty()) {
				JsonArray extra = new JsonArray();
				for (ITextComponent sibling : component.func_150253_a())
					extra.add(serialize(sibling, type, context));
				json.add("extra", extra);
			}
			return json;
		}

		private static void addFlag(JsonObject json, String name, Boolean value) {
			if (value != null)
				json.addProperty(name, value);
		}

		@Override
		public IFormattableTextComponent deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
			if (element.isJsonPrimitive())
				return new StringTextComponent(element.getAsString());
			if (element.isJsonArray()) {
				IFormattableTextComponent result = null;
				for (JsonElement part : element.getAsJsonArray()) {
					IFormattableTextComponent component = deserialize(part, type, context);
					if (result == null)
						result = component;
					else
						result.func_230529_a_(component);
				}
				// An empty array gives empty text in this stub, while Minecraft's deserializer
				// throws a JsonParseException for it.
				return result == null ? new StringTextComponent("") : result;
			}
			if (!element.isJsonObject())
				throw new JsonParseException("Don't know how to turn " + element + " into a Component");
			JsonObject json = element.getAsJsonObject();
			IFormattableTextComponent component;
			// Only text and translate objects are read in this stub; Minecraft's deserializer also
			// turns score, selector, keybind and nbt objects into components, where this one
			// throws.
			if (json.has("text")) {
				component = new StringTextComponent(json.get("text").getAsString());
			} else if (json.has("translate")) {
				Object[] args = new Object[0];
				if (json.has("with")) {
					JsonArray with = json.getAsJsonArray("with");
					args = new Object[with.size()];
					for (int i = 0; i < args.length; i++)
						args[i] = with.get(i).isJsonPrimitive() ? with.get(i).getAsString() : deserialize(with.get(i), type, context);
				}
				component = new TranslationTextComponent(json.get("translate").getAsString(), args);
			} else {
				throw new JsonParseException("Don't know how to turn " + element + " into a Component");
			}
			Style style = Style.field_240709_b_;
			if (json.has("color")) {
				Color color = Color.func_240745_a_(json.get("color").getAsString());
				if (color == null)
					throw new JsonParseException("Invalid color " + json.get("color"));
				style = style.func_240718_a_(color);
			}
			style = style.with(flag(json, "bold"), flag(json, "italic"), flag(json, "underlined"), flag(json, "strikethrough"), flag(json, "obfuscated"));
			if (json.has("clickEvent")) {
				JsonObject click = json.getAsJsonObject("clickEvent");
				// An action outside the three stub constants, such as change_page or
				// copy_to_clipboard, makes valueOf throw IllegalArgumentException here, while
				// Minecraft accepts those and skips a click event whose action it does not know.
				style = style.func_240715_a_(new ClickEvent(ClickEvent.Action.valueOf(click.get("action").getAsString().toUpperCase()), click.get("value").getAsString()));
			}
			if (json.has("hoverEvent")) {
				JsonObject hover = json.getAsJsonObject("hoverEvent");
				// Hover events other than show_text are dropped in this stub; Minecraft also reads
				// show_item and show_entity.
				if ("show_text".equals(hover.get("action").getAsString()))
					style = style.func_240716_a_(new HoverEvent(HoverEvent.Action.field_230550_a_, deserialize(hover.get("contents"), type, context)));
			}
			component.func_240703_c_(style);
			if (json.has("extra"))
				for (JsonElement sibling : json.getAsJsonArray("extra"))
					component.func_230529_a_(deserialize(sibling, type, context));
			return component;
		}

		private static Boolean flag(JsonObject json, String name) {
			return json.has(name) ? json.get(name).getAsBoolean() : null;
		}
	}
}
