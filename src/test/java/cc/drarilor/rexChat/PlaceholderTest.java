/*
 * Checks that %rexchat_tag% and TagUtils.getTagFor pick the same tag. The order is the stored
 * selection (an id or older stored text), then the first permitted tag, then the default, with
 * empty text when tags are off. tagOf asserts that both routes agree, so each case it checks
 * covers both.
 */
package cc.drarilor.rexChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.drarilor.rexChat.utils.TagUtils;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTest {
    @Test
    void storedIdOrTextGivesTheTagAndTextIsMigratedToTheId() throws Exception {
        run("join Steve", "as Steve /tags", "click Steve 0");
        assertEquals("[papi] &7[Member]\n", run("papi Steve %rexchat_tag%"));
        // Older data holds the tag text.
        plugin().getDataManager().getData().set("tags." + server.getPlayer("Steve").getUniqueId(), "&6[VIP]");
        assertEquals("[papi] &6[VIP]\n", run("papi Steve %rexchat_tag%"));
        // Reading the placeholder rewrote the stored text to the id whose tag matches it.
        assertEquals("vip", selection("Steve"));
        // The rewrite was saved to disk, not only kept in memory.
        assertTrue(file("data.yml").contains(": vip"));
    }

    @Test
    void withoutASelectionOnlinePlayersGetTheFirstPermittedTagAndGonePlayersTheDefault() {
        // Order 0 puts vip before member, so Steve, who holds its permission, gets VIP, and Alex
        // gets member.
        config().set("tags.list.vip.order", 0);
        assertEquals("[papi] &6[VIP]\n", run("join Steve", "perm Steve rexchat.tag.vip", "papi Steve %rexchat_tag%"));
        assertEquals("[papi] &7[Member]\n", run("join Alex", "papi Alex %rexchat_tag%"));
        // After quitting, Steve is no longer online, so he gets the default tag instead of the
        // permitted VIP.
        assertEquals("[papi] &7[Player]\n", run("quit Steve", "papi Steve %rexchat_tag%"));
    }

    @Test
    void disabledTagsGiveEmptyTextAndOtherParametersStay() {
        // The expansion gives null for an unknown parameter, so %rexchat_other% stays as written.
        assertEquals("[papi] <&7[Member]> %rexchat_other%\n", run("join Steve", "papi Steve <%rexchat_tag%> %rexchat_other%"));
        config().set("tags.enabled", false);
        assertEquals("[papi] <>\n", run("papi Steve <%rexchat_tag%>"));
    }

    @Test
    void getTagForGivesTheSelectionElseThePermittedTagElseTheDefault() {
        run("join Steve");
        Player steve = server.getPlayer("Steve");
        assertEquals("&7[Member]", TagUtils.getTagFor(steve, plugin()));
        // Without member, Steve has no permitted tag, so tags.default is used.
        config().set("tags.list.member", null);
        assertEquals("&7[Player]", TagUtils.getTagFor(steve, plugin()));
        config().set("tags.default", null);
        // With tags.default gone, the older features.tags.default key is read instead.
        config().set("features.tags.default", "&8[Guest]");
        assertEquals("&8[Guest]", TagUtils.getTagFor(steve, plugin()));
        run("perm Steve rexchat.tag.vip", "as Steve /tags set vip");
        assertEquals("&6[VIP]", TagUtils.getTagFor(steve, plugin()));
        assertEquals("vip", selection("Steve"));
        assertEquals("&6[VIP]", TagUtils.getTagFor(steve, plugin()));
        config().set("tags.enabled", false);
        assertEquals("", TagUtils.getTagFor(steve, plugin()));
    }

    /** Rules that the placeholder and TagUtils share: both must give the same tag. */
    @Test
    void listFallbackEmptyTagsAndUnmatchedSelections() {
        run("join Steve", "perm Steve rexchat.tag.vip");
        // A member tag with empty text is skipped, so the next permitted one, vip, is used.
        config().set("tags.list.member.tag", "");
        assertEquals("&6[VIP]", tagOf("Steve"));
        config().set("tags.list", null);
        config().set("features.tags.list.old.tag", "&9[Old]");
        assertEquals("&9[Old]", tagOf("Steve"));
        // Any tags.list entry stops features.tags.list from being read.
        config().set("tags.list.new.tag", "&1[New]");
        assertEquals("&1[New]", tagOf("Steve"));
        plugin().getDataManager().getData().set("tags." + server.getPlayer("Steve").getUniqueId(), "&5[Gone]");
        assertEquals("&5[Gone]", tagOf("Steve"));
    }

    private String tagOf(String player) {
        String placeholder = run("papi " + player + " %rexchat_tag%").replace("[papi] ", "").strip();
        assertEquals(placeholder, TagUtils.getTagFor(server.getPlayer(player), plugin()));
        return placeholder;
    }
}
