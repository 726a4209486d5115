/*
 * Checks lookup rules of the skill catalog, the form catalog and custom race profiles against the
 * data the test world provides. Skills are found by id, or by a skill name or phrase inside a chat
 * line. Forms are listed per race, ordered and priced by unlock level, and race, group and form
 * names match without regard to case. The last test writes a profile after NpcRaceConfig.get() has
 * made the profile folder, and the form list must follow that profile at once.
 */
package com.example.villagerreplacer.data;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CatalogRulesTest {
    private final TestWorld world = new TestWorld();

    @Test
    void skillCatalogAddsConfiguredIdsOnceAndFindsNamedSkills() {
        List<NpcSkillCatalog.Entry> all = NpcSkillCatalog.all();
        // An id that is configured and also present elsewhere must be listed only once.
        assertEquals(1, all.stream().filter(entry -> entry.id().equals("ki_blast")).count());
        // A configured id gets a display name with its first letter upper-cased and a power, here
        // 40.
        NpcSkillCatalog.Entry control = all.stream().filter(entry -> entry.id().equals("kicontrol")).findFirst().orElseThrow();
        assertEquals("Kicontrol", control.name());
        assertEquals(40, control.power());
        // Matching ignores case and reads "Galick-Gun" as galick_gun. A looser phrase such as "ki
        // attack" maps to ki_blast, and a line naming no skill gives null.
        assertEquals("galick_gun", NpcSkillCatalog.mentioned("I can teach you the Galick-Gun").id());
        assertEquals("ki_blast", NpcSkillCatalog.mentioned("want to learn a ki attack?").id());
        assertNull(NpcSkillCatalog.mentioned("nice weather"));
        // A phrase such as "want to learn" counts as an offer in any case, while a player's "teach
        // me" does not.
        assertTrue(NpcSkillCatalog.isTeachingOffer("Do you WANT TO LEARN something"));
        assertFalse(NpcSkillCatalog.isTeachingOffer("teach me"));
    }

    @Test
    void formCatalogListsARacesFormsSortedAndPricedByUnlockLevel() {
        List<DmzFormCatalog.Entry> forms = DmzFormCatalog.forRace("Saiyan");
        // Saiyan forms come back in unlock-level order, and the first, kaioken, is marked as
        // stackable.
        assertEquals(List.of("kaioken", "oozaru", "ssj1", "ssj2", "ssj3"), forms.stream().map(DmzFormCatalog.Entry::id).toList());
        assertTrue(forms.get(0).stack());
        // find ignores case in race, group and form. A race without that group gives null.
        assertEquals(120, DmzFormCatalog.find("saiyan", "SSGRADES", "SSJ2").cost());
        assertEquals("Ssj2", DmzFormCatalog.find("saiyan", "ssgrades", "ssj2").name());
        assertNull(DmzFormCatalog.find("human", "ssgrades", "ssj2"));
        // A form with no animation of its own falls back to transf.generic.
        assertEquals("transf.ssj", DmzFormCatalog.animation("saiyan", "ssgrades", "ssj1"));
        assertEquals("transf.generic", DmzFormCatalog.animation("human", "humanforms", "fullpower"));
    }

    @Test
    void customRaceProfileWhitelistsFormsAndSetsTheirPrice() throws Exception {
        Path folder = TestWorld.CONFIG.resolve("villager_replacer").resolve("dragonminez_CUSTOM_races");
        // get() runs first so that the custom races folder exists before the profile is written
        // into it.
        NpcRaceConfig.get();
        Files.writeString(folder.resolve("frost.json"), "{\"Race\": \"FrostDemon\", \"Enabled\": true, \"Gender\": \"female\","
                + " \"Forms\": [{\"Group\": \"frostforms\", \"Form\": \"final\", \"Cost\": 7}, {\"Group\": \"frostforms\", \"Form\": \"third\", \"Enabled\": false}]}");
        // "frost_demon" finds the FrostDemon profile. Its disabled "third" form is dropped, and
        // "final" takes the profile's cost of 7 instead of its unlock price.
        List<DmzFormCatalog.Entry> forms = DmzFormCatalog.forRace("frost_demon");
        assertEquals(List.of("final"), forms.stream().map(DmzFormCatalog.Entry::id).toList());
        assertEquals(7, forms.get(0).cost());
        // A profile's Gender becomes the player rule, and a race without one reads "both".
        assertEquals("female", NpcRaceConfig.playerGenderRule("frostdemon"));
        assertEquals("both", NpcRaceConfig.playerGenderRule("majin"));
    }
}
