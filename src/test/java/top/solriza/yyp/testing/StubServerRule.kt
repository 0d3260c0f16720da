package top.solriza.yyp.testing

import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.rules.ExternalResource

/**
 * Starts stubs/api-server.js on a free port for a test class (use it as a @ClassRule, or a @Rule for
 * a fresh server per test) and points the app at it through the yyp.apiBaseUrl and
 * yyp.staticBaseUrl system properties. [seedFolder] is a folder under src/test/resources whose JSON
 * files replace the stub's seed files of the same name.
 */
class StubServerRule(private val seedFolder: String? = null) : ExternalResource() {
    private var process: Process? = null

    lateinit var baseUrl: String
        private set

    override fun before() {
        val root = File(System.getProperty("user.dir"))
        val command = mutableListOf("node", File(root, "stubs/api-server.js").path, "--port", "0")
        if (seedFolder != null) {
            command += listOf("--data", File(root, "src/test/resources/$seedFolder").path)
        }
        val started = ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        process = started
        baseUrl = started.inputStream.bufferedReader().readLine()
            ?: error("stubs/api-server.js printed no base URL")
        System.setProperty("yyp.apiBaseUrl", baseUrl)
        System.setProperty("yyp.staticBaseUrl", "$baseUrl/files")
    }

    override fun after() {
        System.clearProperty("yyp.apiBaseUrl")
        System.clearProperty("yyp.staticBaseUrl")
        process?.let {
            it.destroy()
            it.waitFor(5, TimeUnit.SECONDS)
        }
    }
}
