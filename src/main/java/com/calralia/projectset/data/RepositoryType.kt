package com.calralia.projectset.data

/**
 * The types of repositories, which can currently be represented and handled by this plugin.
 * @property provider specifies the value, which is to be found in the .project file within element
 * <natures>, with relevant repository type as the parent element.
 */
enum class RepositoryType
/**
 * Creates a RepositoryType object, which corresponds to the given provider string.
 * @param provider A provider which is to be found from a project file in <natures> element, with relevant
 * repository type as parent element.
 * @see RepositoryType
 */(
  /**
   * Gets the provider value represented by this type.
   * @return String provider value, which the current RepositoryType specifies.
   */
  val provider: String
) {
    /**
     * Represents a CVS repository, and specifies CVS-related provider, which is to be found in the .project file.
     */
    CVS("org.eclipse.team.cvs.core.cvsnature"),
    /**
     * Represents an SVN repository, and specifies SVN-related provider, which is to be found in the .project file.
     */
    SVN("org.eclipse.team.svn.core.svnnature"),
    /**
     * Represents a Git repository, and specifies Git-related provider, which is to be found in the .project file.
     */
    Git("org.eclipse.egit.core.GitProvider");

    companion object {

      /**
       * Gets the RepositoryType for the given provider string by iterating through all enum constants and finding a
       * RepositoryType which has the submitted provider.
       * @param provider A string matching one of the enum constants.
       * @return The RepositoryType, which corresponds to the given provider. If none, returns null.
       */
        fun byProvider(provider: String): RepositoryType? {
            // Scans the constants in declaration order and returns the first whose provider equals
            // the argument exactly, so matching is case-sensitive and an empty or unknown string
            // falls through to null.
            for (repositoryType in values()) {
                if (repositoryType.provider == provider) {
                    // Providers are distinct across constants, so at most one can match and the
                    // order of the scan does not change the result.
                    return repositoryType
                }
            }
            // Callers must handle null; a project whose provider is not CVS, SVN or Git has no
            // RepositoryType here.
            return null
        }
    }
}
