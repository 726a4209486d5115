// Stand-in for Forge's network event context: the sending player on the server (null on the
// client). Handlers already run on the receiving side's thread, so queued work runs at once.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private final NetworkDirection direction;
        private boolean handled;

        public Context(ServerPlayer sender, NetworkDirection direction) {
            this.sender = sender;
            this.direction = direction;
        }

        public ServerPlayer getSender() { return sender; }
        public NetworkDirection getDirection() { return direction; }
        public void enqueueWork(Runnable work) { work.run(); }
        public void setPacketHandled(boolean handled) { this.handled = handled; }
        public boolean handled() { return handled; }
    }
}
