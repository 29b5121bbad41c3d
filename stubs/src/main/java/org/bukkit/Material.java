// Stand-in for the server API's Material (no registry here serves it): the materials RexChat and its
// config.yml name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    /**
     * Only four here; other Bukkit materials give null.
     */
    ARROW, GRAY_STAINED_GLASS_PANE, NAME_TAG, PAPER;

    /** Case-insensitive; null when no material has that name. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
