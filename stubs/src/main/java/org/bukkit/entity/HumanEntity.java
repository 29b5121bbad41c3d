// Stand-in for the server API's HumanEntity (no registry here serves it): who clicks or closes a menu.
package org.bukkit.entity;

public interface HumanEntity {
}
