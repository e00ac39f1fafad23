/*
 * Lists, for each generation strategy, the template names to render. ALL keeps the base list of
 * twelve, and the other three constants override it with smaller subsets. fetchTplPaths resolves a
 * code to a constant and maps each of its names to a template path.
 */
package me.kiwi.gen.ext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 生成代码的部分模板
 */
public enum GenStrategyEnum {

  ALL,
  BACK() {
    @Override
    public List<String> templates() {
      return Arrays.asList("menu.sql", "vo.java", "domain.java", "mapper.xml", "mapper.java",
          "controller.java", "service.java", "service.impl.java");

    }
  },
  MAPPER_ENTITY() {
    @Override
    public List<String> templates() {
      return Arrays
          .asList("menu.sql", "vo.java", "domain.java", "mapper.xml", "mapper.java");
    }
  },
  ENTITY() {
    @Override
    public List<String> templates() {
      return Arrays.asList("menu.sql", "vo.java", "domain.java", "mapper.xml");
    }
  };

  public List<String> templates() {
    return Arrays.asList("domain.java", "mapper.java", "mapper.xml", "vo.java", "menu.sql",
        "list.html", "form.html", "list.js", "tree.js",
        "controller.java", "service.java", "service.impl.java");
  }


  @SuppressWarnings({"SpellCheckingInspection", "unchecked"})
  static Map<String, String> fetchTplPaths(String code) {
    String prefix = "templates/gen/tpl/";

    // Matches case-insensitively. A null or unknown code falls back to ALL, while "entity" selects
    // ENTITY's four templates.
    List<String> paths = Stream.of(values())
        .filter(item -> item.name().equalsIgnoreCase(code))
        .findFirst()
        .orElse(ALL).templates();
    // Each name becomes a key mapped to its .vm path; for example, "vo.java" maps to
    // "templates/gen/tpl/vo.java.vm".
    return paths.stream()
        .map(name -> KV.createSKV(name, prefix + name + ".vm"))
        .collect(Collectors.toMap(kv -> kv.firstKey(), kv -> kv.firstEntry().getValue()));
  }
}
