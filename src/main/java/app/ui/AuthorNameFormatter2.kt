/*
 * Formats an author as the trimmed name, followed by the role in parentheses when a role is set.
 */
package app.ui

import de.lordenor.buchfreund.model.Author

object AuthorNameFormatter2 : (Author) -> CharSequence {

  override fun invoke(author: Author) = author.role
      ?.let { "${author.name} ($it)".trim() }
      ?: author.name.trim()
}
