package app.scheduling;

public final class InitRunnable implements Runnable {
    /**
     * Stateless, so the one shared instance can be reused anywhere.
     */
    public static final InitRunnable INSTANCE = new InitRunnable();

    @Override // java.lang.Runnable
    public final void run() {
        // Only touches the singleton so that its class gets initialized.
        TaskScheduler scheduler = TaskScheduler.INSTANCE;
    }
}
