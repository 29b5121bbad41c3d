// Stand-in for the server API's PluginDescriptionFile (no registry here serves it): what plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/**
 * Name, main and version are not checked here, while Bukkit rejects a plugin.yml that lacks them
 * with InvalidDescriptionException.
 */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        this.yaml = new Yaml().load(stream);
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    /** plugin.yml's author followed by its authors. */
    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yaml.get("author") != null) authors.add(yaml.get("author").toString());
        if (yaml.get("authors") instanceof List<?> list) list.forEach(author -> authors.add(author.toString()));
        return authors;
    }

    public Set<String> getCommands() {
        return yaml.get("commands") instanceof Map<?, ?> commands ? ((Map<String, ?>) commands).keySet() : Set.of();
    }

    /** The default of a declared permission node (op when it names none), or null for an undeclared one. */
    public String getPermissionDefault(String node) {
        if (!(yaml.get("permissions") instanceof Map<?, ?> permissions) || !permissions.containsKey(node)) return null;
        return permissions.get(node) instanceof Map<?, ?> permission && permission.get("default") != null
                ? permission.get("default").toString() : "op";
    }
}
