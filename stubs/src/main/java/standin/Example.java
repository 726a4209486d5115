// The example run: starts the stand-in server, loads the mod as Forge would, adds a player and a
// few villagers, runs some ticks and prints what the villagers became.
package standin;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerStatsData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.registries.ForgeRegistries;

public final class Example {
    private Example() {}

    public static void main(String[] args) {
        MinecraftServer server = Host.startServer();
        System.out.println("Loaded villager_replacer; its blocks: " + ForgeRegistries.BLOCKS.getValues().stream()
                .map(ForgeRegistries.BLOCKS::getKey).filter(id -> id.getNamespace().equals("villager_replacer")).toList());
        ServerLevel level = Host.overworld(server);
        Host.addPlayer(level, "Player", 0, 64, 0);
        Villager[] villagers = new Villager[4];
        for (int i = 0; i < villagers.length; i++) villagers[i] = Host.addVillager(level, 3 + i * 2, 64, 3);
        Host.tick(server, 100);
        for (Villager villager : villagers) {
            System.out.printf("%s: race %s, job %s, combat %s, battle power %d, task '%s'%n",
                    villager.getName().getString(), VillagerCharacterData.displayRace(villager),
                    VillagerCivilizationData.getJob(villager).displayName(), VillagerCombatData.getType(villager).displayName(),
                    VillagerStatsData.battlePower(VillagerStatsData.get(villager)), villager.getPersistentData().getString("dmz_current_task"));
        }
    }
}
