package com.calralia.projectset.data

/**
 * The Repository object represents the target repository, from which the projects in a project set file are obtained.
 * If projects in the project set are from different repositories (eg. from both SVN and Git), then there will exist
 * one object of this class per each relevant repository.
 *
 * @property projectName The name of the project in the project set, which is associated by this repository.
 * @property repositoryType Type of the repository, which is representable by the enum [RepositoryType]. The type is
 * determined by examining the provider for a project in the project set file.
 */
abstract class Repository {
  val projectName: String

  /**
   * Each subclass supplies its own type, so a Repository cannot exist without one.
   */
  abstract val repositoryType: RepositoryType

  /**
   * Creates a new Repository object for the given project name.
   * @param projectName The name of the project, which holds the information about the target repository.
   * @see Repository
   */
  protected constructor(projectName: String) {
    // Set once at construction and never reassigned, so the name stays fixed for the life of the
    // object.
    this.projectName = projectName
  }
}
