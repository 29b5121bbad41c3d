/*
 * Drives /tags through console lines as players: set, clear and create, the printed list when the
 * menu is off, the permission and enabled gates, and tab completion. Messages are checked as the
 * exact text sent, with colours and prefix, and start() restarts show what reached disk.
 */
package cc.drarilor.rexChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TagsCommandTest extends ServerTest {
    private static final String TO_STEVE = "[to Steve] §8[§6RexChat§8] ";

    @Test
    void setSelectsPermittedTagsAndKeepsThemAcrossARestart() throws Exception {
        assertEquals(TO_STEVE + "§eUsage: /tags set <id>\n", run("join Steve", "as Steve /tags set"));
        assertEquals(TO_STEVE + "§cTag not found.\n", run("as Steve /tags set nope"));
        // Ids match without regard to case: VIP finds vip, which Steve may not use yet.
        assertEquals(TO_STEVE + "§cYou lack permission for this tag.\n", run("as Steve /tags set VIP"));
        assertEquals(TO_STEVE + "§aSelected tag: §f§6[VIP]\n", run("perm Steve rexchat.tag.vip", "as Steve /tags set VIP"));
        // start() builds a new server over the same folder, so the selection must have been saved
        // to data.yml.
        start();
        run("join Steve");
        assertEquals("vip", selection("Steve"));
    }

    @Test
    void clearRemovesTheSelectionWithTheConfiguredPrefix() throws Exception {
        run("join Steve", "as Steve /tags set member");
        // The prefix is read as each message is sent, so the new one applies at once.
        config().set("messages.prefix", "&d>> ");
        assertEquals("[to Steve] §d>> §aYour tag has been cleared.\n", run("as Steve /tags clear"));
        assertNull(selection("Steve"));
        assertFalse(file("data.yml").contains("Member"));
    }

    @Test
    void createAddsATagThatSurvivesARestart() throws Exception {
        // The id Staff is stored in lower case, and the rest of the line, space included, becomes
        // the tag text.
        assertEquals(TO_STEVE + "§aCreated tag §fstaff §7=> §c[Staff] Team\n",
                run("join Steve", "op Steve", "as Steve /tags create Staff &c[Staff] Team"));
        start();
        // The tag got the highest order already in use plus one, 3, and config.yml was saved,
        // since the restarted server reads it back.
        assertEquals(3, config().getInt("tags.list.staff.order", 0));
        assertEquals(TO_STEVE + "§aSelected tag: §f§c[Staff] Team\n", run("join Steve", "as Steve /tags set staff"));
    }

    @Test
    void createNeedsAdminRightsAndAValidId() {
        assertEquals(TO_STEVE + "§cYou do not have permission.\n", run("join Steve", "as Steve /tags create staff x"));
        run("perm Steve rexchat.tags.admin");
        assertEquals(TO_STEVE + "§eUsage: /tags create <id> <tag>\n", run("as Steve /tags create staff"));
        String invalid = TO_STEVE + "§cInvalid id. Use a-z, 0-9, - or _ (max 32).\n";
        assertEquals(invalid, run("as Steve /tags create a.b x"));
        // 33 characters fail and exactly 32 pass, so the limit includes 32.
        assertEquals(invalid, run("as Steve /tags create " + "a".repeat(33) + " x"));
        assertTrue(run("as Steve /tags create " + "a".repeat(32) + " x").contains("Created tag"));
    }

    @Test
    void createTakesTheHighestOrderPlusOne() {
        // The highest order is member's 7, so the next tag gets 7 + 1 = 8.
        config().set("tags.list.member.order", 7);
        config().set("tags.list.vip.order", 3);
        run("join Steve", "op Steve", "as Steve /tags create next x");
        assertEquals(8, config().getInt("tags.list.next.order", 0));
        // With no tags listed, the highest order counts as 0, so first gets 0 + 1 = 1.
        config().set("tags.list", null);
        run("as Steve /tags create first x");
        assertEquals(1, config().getInt("tags.list.first.order", 0));
    }

    @Test
    void withTheMenuOffTagsAndUnknownSubcommandsPrintTheList() {
        config().set("tags.gui.enabled", false);
        // Steve selects vip and then loses its permission, so his vip line could show either
        // status.
        run("join Steve", "join Alex", "perm Steve rexchat.tag.vip", "as Steve /tags set vip", "perm Steve rexchat.tag.vip false");
        String header = TO_STEVE + "§7Available tags:\n";
        String footer = "[to Steve] §7Use §f/tags set <id> §7to select.\n";
        // Selected wins over no permission.
        assertEquals(header
                + "[to Steve] §7- §fmember §7=> §7[Member] §8- §7For everyone \n"
                + "[to Steve] §7- §fvip §7=> §6[VIP] §8- §7For VIPs §a(selected)\n" + footer, run("as Steve /tags"));
        assertTrue(run("as Alex /tags other").contains("[to Alex] §7- §fvip §7=> §6[VIP] §8- §7For VIPs §c(no permission)\n"));
    }

    @Test
    void featuresListIsReadOnlyWhenTagsListIsAbsent() {
        config().set("tags.list", null);
        config().set("features.tags.list.old.tag", "&9[Old]");
        assertEquals(TO_STEVE + "§aSelected tag: §f§9[Old]\n", run("join Steve", "as Steve /tags set old"));
        // create adds to the list in use and does not hide it.
        run("op Steve", "as Steve /tags create staff x");
        assertEquals(TO_STEVE + "§aSelected tag: §f§9[Old]\n", run("as Steve /tags set old"));
        // Once tags.list has any entry, features.tags.list is no longer read, so old is not found.
        config().set("tags.list.new.tag", "&1[New]");
        assertEquals(TO_STEVE + "§cTag not found.\n", run("as Steve /tags set old"));
    }

    @Test
    void gatesRefuseWithoutPermissionAndWhenDisabled() {
        // Denying rexchat.tags blocks even the bare command.
        assertEquals(TO_STEVE + "§cYou do not have permission.\n", run("join Steve", "perm Steve rexchat.tags false", "as Steve /tags"));
        assertTrue(run("op Steve", "as Steve /tags gui", "menu Steve").contains("[menu of Steve]"));
        config().set("tags.enabled", false);
        assertEquals(TO_STEVE + "§eTags feature is currently disabled.\n", run("as Steve /tags set member"));
        // The console gets the disabled message rather than the players-only one, so the enabled
        // check comes first.
        assertEquals("[to console] §8[§6RexChat§8] §eTags feature is currently disabled.\n", run("/tags"));
    }

    @Test
    void tabCompletesSubcommandsPermittedIdsAndTheIdToken() {
        assertEquals("[tab] [gui, set, clear, create]\n", run("join Steve", "tab Steve /tags "));
        assertEquals("[tab] [member]\n", run("tab Steve /tags set "));
        assertEquals("[tab] [member, vip]\n", run("perm Steve rexchat.tag.vip", "tab Steve /tags set "));
        // create offers a literal <id> hint instead of existing ids.
        assertEquals("[tab] [<id>]\n", run("tab Steve /tags create "));
    }
}
