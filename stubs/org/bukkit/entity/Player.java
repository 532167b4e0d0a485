// Stand-in for Paper's org.bukkit.entity.Player: a named player whose messages are kept in order and printed.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataContainer;

public class Player extends HumanEntity {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        // Kept and printed to stdout here; Paper sends the message to the player's client.
        messages.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
