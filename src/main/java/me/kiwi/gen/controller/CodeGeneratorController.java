/*
 * Serves the /gen REST endpoints for listing tables, generating code, and reading or updating
 * generator settings. The generic render wraps list and update results in a KV with code 0, msg
 * "success" and the value under data. The generation endpoints pass table names to
 * GeneratorService and stream the bytes it returns as a CodeGenerated.zip download through the
 * byte-array render. Configuration rows come from ConfigService and are returned grouped by their
 * ctype value, next to every GenStrategyEnum constant.
 */
package me.kiwi.gen.controller;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import me.kiwi.gen.ext.GenConfigProp;
import me.kiwi.gen.ext.GenStrategyEnum;
import me.kiwi.gen.ext.KV;
import me.kiwi.gen.service.ConfigService;
import me.kiwi.gen.service.GeneratorService;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代码生成器
 */
@RestController
@RequestMapping("/gen")
public class CodeGeneratorController {

  private static final Logger log = LoggerFactory.getLogger(CodeGeneratorController.class);

  @Autowired
  protected GeneratorService generatorService;

  @Autowired
  protected ConfigService configService;

  @Autowired
  protected GenConfigProp codeGenProps;

  @GetMapping("/list")
  public Object list() {
    List<Map<String, Object>> list = generatorService.list();
    return render(list);
  }

  /**
   * 生成代码
   *
   * @param tableName 表名
   */
  @GetMapping("/process/{tableName}")
  public void process(
      @PathVariable String tableName, HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    log.info("{}", tableName);

    String[] tablenames = new String[] {tableName};
    byte[] data = generatorService.generate(tablenames);
    render(data, request, response);
  }


  /**
   * Spring prefers this literal pattern over /process/{tableName}, so a request for "batch" is
   * never taken as a table name. The tables query parameter is split on commas without trimming,
   * so "user, role" gives "user" and " role".
   */
  @GetMapping("/process/batch")
  public void processBatch(String tables, HttpServletRequest req, HttpServletResponse resp)
      throws IOException {
    log.info(tables);

    byte[] data = generatorService.generate(tables.split(","));
    render(data, req, resp);
  }

  @GetMapping("config")
  public Object config() {
    List<Map<String, Object>> list = configService.queryCodeGenConfig();
    // Rows are grouped by ctype into lists that keep query order. A row whose ctype is null makes
    // groupingBy throw, because it rejects null keys.
    return KV.create()
        .add("CONFIG", list.parallelStream().collect(Collectors.groupingBy(map -> map.get("ctype"))))
        .add("STRATEGY", GenStrategyEnum.values());
  }

  @PostMapping("config/update")
  public Object configUpdate(@RequestBody Map<String, String> params) {
    // An update without autoRemovePrefix is treated as "off", so the map passed to ConfigService
    // always carries that key.
    if(!params.containsKey("autoRemovePrefix")) {
      params.put("autoRemovePrefix", "off");
    }
    boolean flag = configService.update(params);
    return render(flag);
  }

  private <T> KV render(T list) {
    return KV.by("code", 0).add("msg", "success").add("data", list);
  }

  private void render(byte[] data, HttpServletRequest req, HttpServletResponse resp)
      throws IOException {
    // reset discards headers and buffered output set earlier. Content-Length is taken from the
    // full array, which IOUtils then writes in one call.
    resp.reset();
    resp.setContentType("application/octet-stream; charset=UTF-8");
    resp.setHeader("Content-Disposition", "attachment; filename=CodeGenerated.zip");
    resp.addHeader("Content-Length", "" + data.length);
    IOUtils.write(data, resp.getOutputStream());
  }
}
