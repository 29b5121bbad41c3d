// Stand-in for the server API's Listener (no registry here serves it): marks a class of event handlers.
package org.bukkit.event;

public interface Listener {
}
