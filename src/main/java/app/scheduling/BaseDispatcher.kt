package app.scheduling

/**
 * The base of the app's dispatchers and event loops: a kotlinx.coroutines dispatcher.
 */
public typealias BaseDispatcher = kotlinx.coroutines.CoroutineDispatcher
