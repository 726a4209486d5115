// Stand-in for Forge's input events. InteractionKeyMappingTriggered is posted on the client when
// the attack (button 0) or use (button 1) key acts, once for each hand, before anything is sent;
// cancelling it stops the action, and the hand then swings only if the listener leaves it on.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button) { this.button = button; }

        public boolean isUseItem() { return button == 1; }
        public boolean shouldSwingHand() { return swingHand; }
        public void setSwingHand(boolean value) { swingHand = value; }
    }
}
