package com.calralia.projectset.data

import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * The ProjectSetFileReader reads an Eclipse Team Project Set file (.psf) and holds one [Repository] per project listed
 * in it. A project set file holds one <provider> element per kind of repository, each holding <project> elements whose
 * "reference" attribute tells where the project comes from.
 *
 * @property repositories The projects of the file, in file order. Projects of a provider which has no [RepositoryType]
 * are left out.
 */
class ProjectSetFileReader {
  private val repositories = ArrayList<Repository>()

  /**
   * Creates a new ProjectSetFileReader and reads the given project set file.
   * @param file The .psf file to read.
   * @see ProjectSetFileReader
   */
  constructor(file: File) {
    // getElementsByTagName searches all descendants in document order, so providers keep their
    // file order wherever they are nested. Malformed XML makes parse throw, so no reader is built.
    val providers = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("provider")
    for (i in 0 until providers.length) {
      val provider = providers.item(i) as Element
      // Providers whose id has no RepositoryType are skipped whole, with none of their projects
      // added.
      val repositoryType = RepositoryType.byProvider(provider.getAttribute("id")) ?: continue
      val projects = provider.getElementsByTagName("project")
      for (j in 0 until projects.length) {
        val reference = (projects.item(j) as Element).getAttribute("reference")
        repositories.add(ProjectRepository(projectName(repositoryType, reference), repositoryType))
      }
    }
  }

  /**
   * Gets the names of the projects in the project set file.
   * @return The project names, in file order.
   */
  fun getProjectList(): List<String> {
    return repositories.map { it.projectName }
  }

  /**
   * Gets the project name from the comma-separated reference of a project, whose fields depend on the repository type:
   * CVS "1.0,repository,module path,project name[,tag]", SVN "1.0.1,url,project name,..." and Git
   * "1.0,repository url,branch,project path", where the name is the last segment of the path.
   */
  private fun projectName(repositoryType: RepositoryType, reference: String): String {
    // A reference with too few fields makes the index below throw IndexOutOfBoundsException.
    val fields = reference.split(",")
    // With no else branch, a new RepositoryType will not compile until it gets a branch here.
    return when (repositoryType) {
      RepositoryType.CVS -> fields[3]
      RepositoryType.SVN -> fields[2]
      RepositoryType.Git -> fields[3].substringAfterLast('/')
    }
  }

  /**
   * A [Repository] of a project read from the project set file.
   */
  private class ProjectRepository(projectName: String, override val repositoryType: RepositoryType) :
    Repository(projectName)
}
