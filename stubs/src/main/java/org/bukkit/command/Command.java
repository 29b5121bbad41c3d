// Stand-in for the server API's Command (no registry here serves it): what an executor is handed.
package org.bukkit.command;

public abstract class Command {
}
