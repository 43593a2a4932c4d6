/*
 * Tests ProjectSetPlugin against a Settings built as a dynamic proxy, which answers only the root
 * folder, start parameter, root project and include calls, and records every included path in call
 * order. Each test lays out folders, gradle.properties or .psf files under a temporary root, then
 * compares what the plugin includes. The cases cover which packages setting wins, the default
 * folder named after the root project, failure when no package is given, and crawling of project
 * set files.
 */
package com.calralia.projectset.gradle.plugin

import java.io.File
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import org.gradle.StartParameter
import org.gradle.api.GradleException
import org.gradle.api.initialization.ProjectDescriptor
import org.gradle.api.initialization.Settings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ProjectSetPluginTest {

    @TempDir
    lateinit var root: File

    private fun write(path: String, text: String = "") {
        File(root, path).apply { parentFile.mkdirs() }.writeText(text)
    }

    private fun folder(path: String) = File(root, path).mkdirs()

    /**
     * The SVN provider puts the name in the third reference field, so each given name is read back
     * as that project's name.
     */
    private fun psf(path: String, vararg projects: String) = write(path, projects.joinToString("",
        "<psf version=\"2.0\"><provider id=\"org.eclipse.team.svn.core.svnnature\">", "</provider></psf>") {
        "<project reference=\"1.0.1,https://svn.example.org/$it,$it\"/>"
    })

    /**
     * Routes every interface call to answer; for calls without parameters, args arrives as null.
     */
    private fun <T> proxy(type: Class<T>, answer: (Method, Array<Any?>?) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args -> answer(method, args) })

    /** Applies the plugin to settings of a root project named "core", returning what it includes. */
    private fun apply(projectProperties: Map<String, String> = emptyMap()): List<String> {
        val included = ArrayList<String>()
        // Project properties stand in for -P values given on the command line.
        val startParameter = StartParameter().apply { setProjectProperties(projectProperties) }
        // Every method of the root project answers "core", so its name is "core".
        val rootProject = proxy(ProjectDescriptor::class.java) { _, _ -> "core" }
        // Any other Settings method hits the else branch and throws with the method's name, so the
        // test fails if the plugin calls it.
        val settings = proxy(Settings::class.java) { method, args ->
            when (method.name) {
                "getRootDir" -> root
                "getStartParameter" -> startParameter
                "getRootProject" -> rootProject
                "include" -> (args!![0] as Array<*>).forEach { included.add("$it") }
                else -> throw UnsupportedOperationException(method.name)
            }
        }
        ProjectSetPlugin().apply(settings)
        return included
    }

    @Test
    fun startParameterWinsOverGradleProperties() {
        write("gradle.properties", "packages=c")
        listOf("a", "b").forEach { folder(it) }
        // gradle.properties names c, but the start parameter's a,b is what gets included.
        assertEquals(listOf("a", "b"), apply(mapOf("packages" to "a,b")))
    }

    @Test
    fun packagesFromGradleProperties() {
        write("gradle.properties", "packages=c")
        folder("c")
        assertEquals(listOf("c"), apply())
    }

    @Test
    fun defaultPackagesFolderOfRootProject() {
        // No packages are set, so the root name "core" plus "-packages" is used.
        folder("core-packages")
        assertEquals(listOf("core-packages"), apply())
    }

    @Test
    fun failsWithoutPackages() {
        val e = assertThrows(GradleException::class.java) { apply() }
        assertEquals("You have to specify at least one package", e.message)
    }

    @Test
    fun crawlsSubfoldersAndListedProjects() {
        // The file lies two levels below package p, so subfolders must be searched; "missing" has
        // no folder and is left out. Includes come depth first: one's own list comes before two.
        psf("p/sub/team.psf", "one", "missing", "two")
        psf("one/one.psf", "three")
        psf("three/three.psf", "one")
        folder("two")
        // "three" lists "one" back, which is included again but not crawled again; "absent" is no folder.
        assertEquals(listOf("p", "one", "three", "one", "two", "absent"), apply(mapOf("packages" to "p,absent")))
    }
}
