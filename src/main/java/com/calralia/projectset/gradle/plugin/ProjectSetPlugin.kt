/*
 * A Gradle settings plugin that decides which projects the build includes. It reads a
 * comma-separated package list from the "packages" start-parameter property, then from the
 * "packages" key in the root gradle.properties, then from a "<root project name>-packages" file,
 * and stops the build if all three give nothing. Each package is included, and its directory is
 * then searched for .psf files. Each existing directory those files list is also included and
 * crawled in turn.
 */
package com.calralia.projectset.gradle.plugin

import com.calralia.projectset.data.ProjectSetFileReader
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.IOException
import java.util.Properties
import org.gradle.api.GradleException
import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class ProjectSetPlugin: Plugin<Settings> {

    private val logger: Logger = Logging.getLogger(ProjectSetPlugin::class.java)

    /**
     * Accepts only regular files whose names end in ".psf", so a directory named that way is
     * skipped.
     */
    private val psfFilter: FileFilter = object : FileFilter{
        override fun accept(file: File): Boolean {
            if(!file.isFile) return false
            return file.name.endsWith(".psf")
        }
    }

    private class DirectoryFilter: FileFilter{
        override fun accept(f: File): Boolean {
            return f.isDirectory
        }
    }

    override fun apply(settings: Settings) {

        logger.trace("ProjectSet plugin")
        
        val packages = loadPackages(settings)

	    // An empty list from every source ends configuration with a GradleException.
	    if(packages.isEmpty()) throw GradleException("You have to specify at least one package")

	    for(p in packages){
		    logger.trace("Including project $p")
		    settings.include(p)
		    // The crawl starts at the package directory resolved against rootDir, and every name
		    // it returns is included, repeats as well.
		    for(c in crawl(settings, File(settings.rootDir, p))){
			    logger.trace("Including project $c")
			    settings.include(c)
		    }
	    }
    }

    private fun loadPackages(settings: Settings): List<String>{

	    // 1. start parameters
	    if(settings.startParameter.projectProperties.keys.contains("packages")) {
		    // The raw value is split on commas as written, e.g. "a,b" gives [a, b].
		    val packages = settings.startParameter.projectProperties.getValue("packages").split(",")
            logger.trace("Found packages property in start parameters with value $packages.")
		    return packages
	    }

        // 2. gradle.properties
        var packages = readGradleProperties(settings)

        // 3. ROOT + "-packages" file
        if(packages.isEmpty()){
            packages = defaultPackages(settings)
        }

        return packages
    }

    private fun readGradleProperties(settings: Settings): List<String> {

        val gradleProps = File(settings.rootDir, "gradle.properties")

        // A missing or unreadable file yields an empty list, which makes loadPackages fall back to
        // defaultPackages.
        if(!gradleProps.exists()) return emptyList()

        val p = Properties()
        try {
            FileInputStream(gradleProps).use { p.load(it) }
        } catch (e: IOException){
            return emptyList()
        }

        val packages = p.getProperty("packages")?.split(",")?: emptyList()

        logger.trace("Found packages property in gradle.properties with value $packages")

        return packages
    }

    private fun defaultPackages(settings: Settings): List<String> {
	    val name = settings.rootProject.name

	    val packageFile = File(settings.rootDir, "$name-packages")

        if(!packageFile.exists()) return emptyList()

        // The package is the file's path relative to the root, e.g. root project "app" gives
        // ["app-packages"].
        return listOf(packageFile.toRelativeString(settings.rootDir))
    }

    /**
     * Collects matches depth-first, with this directory's files before those of its
     * subdirectories; a null listFiles result counts as empty.
     */
    private fun listFilesRecursively(directory: File, filter: FileFilter): List<File>{
        val returnValue = ArrayList<File>()
        for(f in directory.listFiles(filter).orEmpty()) returnValue.add(f)
        for(d in directory.listFiles(DirectoryFilter()).orEmpty()){
            returnValue.addAll(listFilesRecursively(d, filter))
        }
        return returnValue
    }

    /**
     * Returns each project that a .psf file lists and that exists as a directory under the root,
     * each followed by the projects found by crawling that directory. Duplicates are not removed,
     * but a directory that is already being crawled further up, [ancestors], is not crawled again.
     */
    private fun crawl(settings: Settings, current: File, ancestors: Set<File> = emptySet()): List<String>{
        logger.trace("Crawling $current")
        // Canonical paths of the directories on the current crawl chain; a project already on it
        // is still returned but not crawled again, which ends cycles.
        val path = ancestors + current.canonicalFile
        val returnValue = ArrayList<String>()
        for(f in listFilesRecursively(current, psfFilter)){
            logger.trace("Reading PSF file $f")
            val reader = ProjectSetFileReader(f)
            for(p in reader.getProjectList()){
                val pRelative = File(settings.rootDir, p)
                if(pRelative.isDirectory) {
                    returnValue.add(p)
                    if(pRelative.canonicalFile !in path) returnValue.addAll(crawl(settings, pRelative, path))
                }
            }
        }
        logger.trace("Crawled list of projects $returnValue")
        return returnValue
    }
}
