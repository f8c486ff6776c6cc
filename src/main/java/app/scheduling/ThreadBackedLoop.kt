/*
 * EventLoop bound to the Thread passed to its constructor.
 */
package app.scheduling

public class ThreadBackedLoop(override val thread : Thread) : EventLoop()
