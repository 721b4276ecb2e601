// Stand-in for Confluence: no part of the plug-in. Confluence's event publisher: hands each
// published event to the registered listeners, and keeps a record of what went to whom.
package standin;

import com.atlassian.confluence.event.events.cluster.ClusterEvent;
import com.atlassian.confluence.event.events.cluster.ClusterEventWrapper;
import com.atlassian.event.Event;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers an event to every method annotated @EventListener whose parameter takes it, and to
 * each legacy com.atlassian.event.EventListener that names a class taking it among its handled
 * classes. A ClusterEvent is then delivered once more wrapped in a ClusterEventWrapper, as the
 * other nodes of a cluster receive it. A listener that throws does not stop the delivery.
 */
public class HostEventPublisher implements EventPublisher {

	private final List<Object> listeners = new CopyOnWriteArrayList<>();
	private final List<String> deliveries = new ArrayList<>();

	@Override
	public void register(Object listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		for (Object registered : listeners) {
			if (registered == listener) {
				return;
			}
		}
		listeners.add(listener);
	}

	public void unregister(Object listener) {
		listeners.removeIf(registered -> registered == listener);
	}

	@Override
	public void publish(Object event) {
		if (event == null) {
			throw new IllegalArgumentException("event is null");
		}
		// Delivery here is always synchronous, on the caller's thread; Atlassian's publisher may
		// hand events marked @AsynchronousPreferred to an executor.
		deliver(event, describe(event));
		if (event instanceof ClusterEvent && event instanceof Event) {
			ClusterEventWrapper wrapper = new ClusterEventWrapper(this, (Event) event);
			deliver(wrapper, "ClusterEventWrapper(" + describe(event) + ")");
		}
	}

	/** What was delivered to whom since the last call, one line each. */
	public synchronized List<String> takeDeliveries() {
		List<String> taken = new ArrayList<>(deliveries);
		deliveries.clear();
		return taken;
	}

	private void deliver(Object event, String eventName) {
		boolean delivered = false;
		for (Object listener : listeners) {
			String listenerName = listener.getClass().getSimpleName();
			if (listener instanceof com.atlassian.event.EventListener && event instanceof Event
					&& handles((com.atlassian.event.EventListener) listener, event)) {
				delivered = true;
				record(eventName + " -> " + listenerName + ".handleEvent");
				try {
					((com.atlassian.event.EventListener) listener).handleEvent((Event) event);
				} catch (RuntimeException ex) {
					record(eventName + " -> " + listenerName + ".handleEvent failed: " + ex);
				}
			}
			for (Method method : listenerMethods(listener.getClass())) {
				if (method.getParameterTypes()[0].isInstance(event)) {
					delivered = true;
					record(eventName + " -> " + listenerName + "." + method.getName());
					try {
						method.invoke(listener, event);
					} catch (InvocationTargetException ex) {
						record(eventName + " -> " + listenerName + "." + method.getName() + " failed: " + ex.getCause());
					} catch (IllegalAccessException ex) {
						record(eventName + " -> " + listenerName + "." + method.getName() + " failed: " + ex);
					}
				}
			}
		}
		if (!delivered) {
			record(eventName + " -> no listener");
		}
	}

	private static boolean handles(com.atlassian.event.EventListener listener, Object event) {
		Class<?>[] handled = listener.getHandledEventClasses();
		if (handled != null) {
			for (Class<?> type : handled) {
				if (type != null && type.isInstance(event)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The public one-parameter methods annotated @EventListener, in a steady order. */
	private static List<Method> listenerMethods(Class<?> type) {
		List<Method> methods = new ArrayList<>();
		for (Method method : type.getMethods()) {
			if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1) {
				methods.add(method);
			}
		}
		methods.sort(Comparator.comparing(Method::getName));
		return methods;
	}

	private static String describe(Object event) {
		return event.getClass().getSimpleName();
	}

	private synchronized void record(String line) {
		deliveries.add(line);
	}
}
