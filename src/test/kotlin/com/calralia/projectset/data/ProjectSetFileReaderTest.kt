/*
 * Checks that ProjectSetFileReader turns a project set file, written to a temporary folder, into
 * project names in file order across providers, and drops the project whose provider id matches no
 * repository type.
 */
package com.calralia.projectset.data

import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ProjectSetFileReaderTest {

  @TempDir
  lateinit var dir: Path

  @Test
  fun readsProjectNamesOfKnownProvidersInFileOrder() {
    val psf = File(dir.toFile(), "team.psf")
    // trimIndent matters here: the XML declaration must be the very first text of the document,
    // and leading whitespace before it would make parsing fail.
    psf.writeText("""
      <?xml version="1.0" encoding="UTF-8"?>
      <psf version="2.0">
        <provider id="org.eclipse.team.cvs.core.cvsnature">
          <project reference="1.0,:pserver:cvs.example.org:/cvsroot,modules/core,core-cvs,HEAD"/>
        </provider>
        <provider id="org.example.unknown">
          <project reference="1.0,x,y,unknown"/>
        </provider>
        <provider id="org.eclipse.team.svn.core.svnnature">
          <project reference="1.0.1,https://svn.example.org/trunk/a,svn-a,id;a"/>
          <project reference="1.0.1,https://svn.example.org/trunk/b,svn-b,id;b"/>
        </provider>
        <provider id="org.eclipse.egit.core.GitProvider">
          <project reference="1.0,https://git.example.org/repo.git,master,libs/git-lib"/>
        </provider>
      </psf>
    """.trimIndent())

    // Tracing the references: CVS gives its fourth field, SVN its third, and Git the last segment
    // of "libs/git-lib".
    assertEquals(listOf("core-cvs", "svn-a", "svn-b", "git-lib"), ProjectSetFileReader(psf).getProjectList())
  }
}
