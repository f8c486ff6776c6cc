package app.scheduling

/** Debug mode of the job machinery, on with -Dapp.scheduling.debug=true. */
public val DEBUG: Boolean = java.lang.Boolean.getBoolean("app.scheduling.debug")
