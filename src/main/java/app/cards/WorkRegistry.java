package app.cards;

import java.util.HashMap;
import java.util.Map;

/**
 * Which background loaders are running now, by their work tag.
 */
public class WorkRegistry {

    private static final WorkRegistry instance = new WorkRegistry();

    private final Map<String, Integer> running = new HashMap<>();

    public static WorkRegistry getInstance() {
        return instance;
    }

    public synchronized void onStarted(String tag) {
        Integer count = running.get(tag);
        running.put(tag, count == null ? 1 : count + 1);
    }

    public synchronized void onFinished(String tag) {
        Integer count = running.get(tag);
        if (count == null || count <= 1) {
            running.remove(tag);
        } else {
            running.put(tag, count - 1);
        }
    }

    public synchronized boolean isRunning(String tag) {
        return running.containsKey(tag);
    }
}
