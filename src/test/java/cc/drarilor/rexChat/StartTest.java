/*
 * Checks what enabling alone does: config.yml is written, /tags gets TagsCommand as executor and
 * completer, the console is refused, and the expansion reports the version and author from
 * plugin.yml.
 */
package cc.drarilor.rexChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.drarilor.rexChat.commands.chat.TagsCommand;
import cc.drarilor.rexChat.papi.RexChatExpansion;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test
    void enablingWritesConfigAndBindsTags() throws Exception {
        assertTrue(file("config.yml").contains("list:"));
        assertInstanceOf(TagsCommand.class, plugin().getCommand("tags").getExecutor());
        assertInstanceOf(TagsCommand.class, plugin().getCommand("tags").getTabCompleter());
        // A bare /tags line comes from the console, which is not a player.
        assertEquals("[to console] §8[§6RexChat§8] §cOnly players can use this command.\n", run("/tags"));
    }

    @Test
    void expansionTakesVersionAndAuthorFromPluginYml() {
        RexChatExpansion expansion = new RexChatExpansion(plugin());
        assertEquals("1.0.0", expansion.getVersion());
        assertEquals("drarilor", expansion.getAuthor());
    }
}
