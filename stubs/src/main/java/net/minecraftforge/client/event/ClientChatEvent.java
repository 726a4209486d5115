// Stand-in for Forge's event posted when the client sends a chat line; cancelling keeps it from
// reaching the server.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientChatEvent extends Event {
    private final String message;

    public ClientChatEvent(String message) { this.message = message; }

    public String getMessage() { return message; }
}
