// Stand-in for Forge's common setup event; queued work runs when the loader finishes setup.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) { work.add(runnable); }

    public void runQueuedWork() { work.forEach(Runnable::run); }
}
