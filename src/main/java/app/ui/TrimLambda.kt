package app.ui

// Trims surrounding whitespace from the given text
val trimText: (String) -> String = { email: String ->
    email.trim()
}
