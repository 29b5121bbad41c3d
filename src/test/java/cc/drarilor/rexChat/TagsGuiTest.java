/*
 * Drives the tag menu through console lines that open it, click and close it, and print its slots.
 * The tests cover selecting, refusals and the cooldown, paging, when the button row is reserved,
 * filler panes, and reopening.
 */
package cc.drarilor.rexChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TagsGuiTest extends ServerTest {
    private static final String TO_STEVE = "[to Steve] §8[§6RexChat§8] ";

    @Test
    void clickingATagSelectsItAndRedrawsTheMenu() {
        String menu = run("join Steve", "as Steve /tags", "menu Steve");
        // Three rows give 27 slots; tags are laid out from slot 0 in order, each a name tag whose
        // lore holds the description and status.
        assertTrue(menu.startsWith("[menu of Steve] §6Select Tag (27 slots)\n"
                + "  slot 0: NAME_TAG x1 §emember §7=> [Member] [§7For everyone, §7Status: Available]\n"), menu);
        assertEquals(TO_STEVE + "§aSelected tag: §f§7[Member]\n", run("click Steve 0"));
        assertEquals("member", selection("Steve"));
        menu = run("menu Steve");
        assertTrue(menu.contains("slot 0: NAME_TAG x1 §emember §7=> [Member] [§7For everyone, §7Status: §aSelected]"), menu);
        // The click was cancelled, so the item stayed in the menu.
        assertFalse(menu.contains("on the cursor"));
    }

    @Test
    void lockedSelectedCooldownAndEmptyClicks() {
        run("join Steve", "as Steve /tags");
        // Slot 1 holds vip, which Steve may not use yet.
        assertEquals(TO_STEVE + "§cYou lack permission for this tag.\n", run("click Steve 1"));
        assertEquals("", run("click Steve 5"));
        // Clicking member starts the cooldown, so the next selection is still refused after the
        // vip permission is given.
        run("click Steve 0", "perm Steve rexchat.tag.vip");
        // Just under 3 s are left, which rounds up to 3.
        assertEquals(TO_STEVE + "§ePlease wait §c3s §ebefore selecting another tag.\n", run("click Steve 1"));
        assertEquals(TO_STEVE + "§aSelected tag: §f§6[VIP]\n", run("perm Steve rexchat.bypass", "click Steve 1"));
        assertEquals(TO_STEVE + "§eYou already have this tag selected.\n", run("click Steve 1"));
    }

    @Test
    void pagesMoveWithPreviousAndNextAndClampWhenTagsGo() {
        run("join Steve", "op Steve");
        // Twenty tags in all exceed the 18 slots above the button row, so there are two pages, and
        // t17 and t18 fall on page 2.
        for (int i = 1; i <= 18; i++) run("as Steve /tags create t" + i + " [T" + i + "]");
        // Slot 22, the middle of the bottom row, shows the page number.
        assertTrue(run("as Steve /tags", "menu Steve").contains("slot 22: PAPER x1 §7Page §f1§7/§f2\n"));
        // Slot 26 is next; the second click, already on the last page, stays on page 2.
        String page2 = run("click Steve 26", "click Steve 26", "menu Steve");
        assertTrue(page2.contains("slot 0: NAME_TAG x1 §et17 §7=> [T17]"), page2);
        assertTrue(page2.contains("§7Page §f2§7/§f2"), page2);
        assertEquals(TO_STEVE + "§aSelected tag: §f[T18]\n", run("click Steve 1"));
        assertEquals("t18", selection("Steve"));
        assertTrue(run("click Steve 18", "menu Steve").contains("§7Page §f1§7/§f2"));
        // With fewer tags the page the player is on is brought back to the last one.
        run("click Steve 26");
        // Twenty tags less five leave 15, which fit on one page.
        for (int i = 1; i <= 5; i++) config().set("tags.list.t" + i, null);
        assertTrue(run("click Steve 0", "menu Steve").contains("§7Page §f1§7/§f1"));
    }

    @Test
    void bottomRowIsReservedOnlyWithPaginationAndTwoRows() {
        // With one row, no slots are reserved for buttons.
        config().set("tags.gui.rows", 1);
        assertFalse(run("join Steve", "as Steve /tags", "menu Steve").contains("ARROW"));
        // Slot 0 would be the previous button of a one-row menu.
        assertTrue(run("click Steve 0").contains("Selected tag"));
        config().set("tags.gui.rows", 3);
        config().set("tags.gui.pagination.enabled", false);
        assertFalse(run("as Steve /tags", "menu Steve").contains("ARROW"));
    }

    @Test
    void fillerTakesTheEmptySlots() {
        // Member and vip take slots 0 and 1, so slot 2 is the first empty one; the buttons keep
        // their slots.
        config().set("tags.gui.fill.enabled", true);
        String menu = run("join Steve", "as Steve /tags", "menu Steve");
        assertTrue(menu.contains("slot 2: GRAY_STAINED_GLASS_PANE x1 \n"), menu);
        assertTrue(menu.contains("slot 18: ARROW x1 §ePrevious\n"), menu);
    }

    @Test
    void closingForgetsTheMenuButReopeningKeepsIt() {
        // Opening the menu again closes the old one, which must not forget the new one.
        run("join Steve", "as Steve /tags", "as Steve /tags");
        // The click is still handled, so the old menu's close left the new menu's state in place.
        assertEquals(TO_STEVE + "§aSelected tag: §f§7[Member]\n", run("click Steve 0"));
        run("close Steve");
        assertFalse(plugin().getTagsGuiService().isOpen(server.getPlayer("Steve")));
    }
}
