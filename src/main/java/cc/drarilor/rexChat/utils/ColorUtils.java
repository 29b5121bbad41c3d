/*
 * Turns text with & codes into an Adventure Component, for callers that send components rather
 * than strings.
 */
package cc.drarilor.rexChat.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ColorUtils {
    /**
     * Parses &amp; colour and format codes and &amp;#rrggbb hex colours.
     */
    public static Component parseComponent(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }
}
