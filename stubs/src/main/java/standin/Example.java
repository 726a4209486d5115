// The example run: starts the stand-in server, loads the mod as Forge would, connects the client
// as a player, adds a few villagers, runs some ticks, has the player right-click each villager (its
// HUD asks the server for the villager's state) and prints what the villagers became as the
// client's copies show them.
package standin;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerStatsData;

import net.minecraft.client.Minecraft;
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
        Minecraft client = Host.connect(Host.addPlayer(level, "Player", 0, 64, 0));
        Villager[] villagers = new Villager[5];
        for (int i = 0; i < villagers.length; i++) villagers[i] = Host.addVillager(level, 4 * Math.cos(i * 1.2), 64, 4 * Math.sin(i * 1.2));
        Host.tick(server, 400);
        for (Villager villager : villagers) {
            Host.rightClick(villager);
            client.m_91152_(null);
        }
        Host.tick(server, 1);
        for (Villager villager : villagers) {
            Villager copy = (Villager) client.f_91073_.m_6815_(villager.getId());
            System.out.printf("%s #%d: %s %s, job %s, combat %s, battle power %d, %d techniques, task '%s'%n",
                    copy.getName().getString(), copy.getId(), VillagerCharacterData.get(copy).getGender(), VillagerCharacterData.displayRace(copy),
                    VillagerCivilizationData.getJob(copy).displayName(), VillagerCombatData.getType(copy).displayName(),
                    VillagerStatsData.battlePower(VillagerStatsData.get(copy)), copy.getPersistentData().getList("dmz_trained_skills", 10).size(),
                    copy.getPersistentData().getString("dmz_current_task"));
        }
    }
}
