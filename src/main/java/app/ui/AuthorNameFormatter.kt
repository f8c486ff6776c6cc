package app.ui

import de.lordenor.buchfreund.model.Author

/** Formats the author name, followed by the role in parentheses if there is one. */
object AuthorNameFormatter : (Author) -> CharSequence {
    /**
     * Only outer whitespace is trimmed. Spaces inside the name stay.
     */
    override fun invoke(author: Author): CharSequence =
        author.role?.let { role -> "${author.name} ($role)".trim() } ?: author.name.trim()
}
