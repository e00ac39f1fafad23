/*
 * Forwards /generator to gen.html and /codegen to codegen.html. It hands the servlet context path
 * to the page three ways: as the ctx query parameter on the forward, as a ctx response header and
 * as a ctx cookie.
 */
package me.kiwi.gen.controller;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class CodeGeneratorViewController {

  private static final Logger log = LoggerFactory.getLogger(CodeGeneratorViewController.class);

  @GetMapping("/generator")
  public String generator(
      HttpServletRequest request, HttpServletResponse response, Model model) {
    String ctx = addCtx(request, response);
    // At the root context ctx is empty, which gives "forward:gen.html?ctx=".
    return "forward:gen.html?ctx=" + ctx;
  }

  @GetMapping("/codegen")
  public String codeGen(
      HttpServletRequest request, HttpServletResponse response, Model model) {
    String ctx = addCtx(request, response);
    return "forward:codegen.html?ctx=" + ctx;
  }

  private String addCtx(HttpServletRequest request, HttpServletResponse response) {
    String ctx = request.getContextPath();
    log.info("ctx: [{}]", ctx);
    response.setHeader("ctx", ctx);
    addCookie(response, "ctx", ctx);
    return ctx;
  }

  private void addCookie(HttpServletResponse response, String key, String val) {
    Cookie cookie = new Cookie(key, val);
    // 60 * 60 is 3600 seconds, one hour. Path "/" sends the cookie with every request to the host.
    cookie.setMaxAge(60 * 60);
    cookie.setPath("/");
    response.addCookie(cookie);
  }
}
