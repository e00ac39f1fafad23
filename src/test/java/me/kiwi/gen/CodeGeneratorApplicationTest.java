/*
 * Starts the whole application through its main method and checks the captured console output for
 * the database version line, a MariaDB version string and the served URL.
 */
package me.kiwi.gen;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class CodeGeneratorApplicationTest {

    @Test
    void mainConnectsAndLogsTheDatabaseVersionAndUrl(CapturedOutput output) {
        CodeGeneratorApplication.main(new String[]{"--server.port=0"});

        // The argument asks for any free port, yet the assertion expects the URL to show the
        // configured value 0 rather than a bound port.
        assertThat(output).contains("DB version: ", "-MariaDB", "run at http://localhost:0");
    }
}
