/*
 * Checks that the two screen paths forward to their static pages and set a ctx cookie holding the
 * context path. It also checks that each page's HTML references the API endpoint it uses.
 */
package me.kiwi.gen.controller;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import me.kiwi.gen.SampleDbTest;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CodeGeneratorViewControllerTest extends SampleDbTest {

    @ParameterizedTest
    @CsvSource({"/generator, gen.html, gen/process/", "/codegen, codegen.html, gen/config/update"})
    void screenForwardsToItsPageWithTheCtxCookie(String path, String page, String endpoint) throws Exception {
        // With an empty context path the forwarded URL carries an empty ctx parameter and the
        // cookie value is empty. The cookie is scoped to / so both pages can read it.
        mvc.perform(get(path).contextPath(""))
                .andExpect(forwardedUrl(page + "?ctx="))
                .andExpect(cookie().value("ctx", ""))
                .andExpect(cookie().path("ctx", "/"));

        // This is a second plain request for the forwarded page itself, since the forward in
        // MockMvc is only recorded and not executed.
        mvc.perform(get("/" + page))
                .andExpect(status().isOk())
                .andExpect(content().string(containsString(endpoint)));
    }
}
