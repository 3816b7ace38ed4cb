// Stand-in for Forge's EventBus: listeners by @SubscribeEvent parameter type or method reference, posts reach the event's class and superclasses.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.jodah.typetools.TypeResolver;

public class EventBus implements IEventBus {
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	private static class Listener {
		final Object owner;
		final Class<?> type;
		final Consumer<Event> call;

		Listener(Object owner, Class<?> type, Consumer<Event> call) {
			this.owner = owner;
			this.type = type;
			this.call = call;
		}
	}

	/**
	 * Registers every @SubscribeEvent method of an object (instance methods) or of a class (static methods).
	 */
	@Override
	public void register(Object target) {
		boolean isClass = target instanceof Class;
		Class<?> type = isClass ? (Class<?>) target : target.getClass();
		for (Method method : type.getMethods()) {
			if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != isClass)
				continue;
			if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
				throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
			Object receiver = isClass ? null : target;
			listeners.add(new Listener(target, method.getParameterTypes()[0], event -> {
				try {
					method.invoke(receiver, event);
				} catch (ReflectiveOperationException e) {
					// A listener's exception reaches post wrapped in a RuntimeException here;
					// Forge's bus rethrows the original throwable.
					throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
				}
			}));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Event> void addListener(Consumer<T> consumer) {
		Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
		if (type == TypeResolver.Unknown.class)
			throw new IllegalArgumentException("Could not resolve the event type of " + consumer);
		listeners.add(new Listener(consumer, type, event -> consumer.accept((T) event)));
	}

	@Override
	public void unregister(Object target) {
		listeners.removeIf(listener -> listener.owner == target);
	}

	/**
	 * @return true when the event was canceled
	 */
	@Override
	public boolean post(Event event) {
		// Listeners run in registration order and a canceled event skips all later ones; Forge
		// orders listeners by EventPriority and still calls those marked receiveCanceled.
		for (Listener listener : listeners) {
			if (listener.type.isInstance(event) && !event.isCanceled())
				listener.call.accept(event);
		}
		return event.isCanceled();
	}
}
