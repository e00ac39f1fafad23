/*
 * Dumps any object to YAML text through one shared SnakeYAML instance.
 */
package me.kiwi.gen.kit;

import org.yaml.snakeyaml.Yaml;

public class Yamls {

    private static Yaml yaml = new Yaml();

    public static String dump(Object object) {
        return yaml.dump(object);
    }

}
