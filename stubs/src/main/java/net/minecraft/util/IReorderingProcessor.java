// Stand-in for Minecraft's IReorderingProcessor: a line of styled characters handed to a consumer.
package net.minecraft.util;

@FunctionalInterface
public interface IReorderingProcessor {
	/** accept: feeds every character to the consumer, false if it stopped early */
	boolean accept(ICharacterConsumer consumer);
}
