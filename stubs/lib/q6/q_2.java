package q6;

/**
 * Stands in for Crashlytics' report model thread (CrashlyticsReport.Session.Event.Application.
 * Execution.Thread, R8 name q6.q_2): a name, an importance and its stack frames.
 */
public final class q_2 {
    public final String name;
    public final int importance;
    public final b0_2<Frame> frames;

    q_2(String name, int importance, b0_2<Frame> frames) {
        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }

    /** The thread builder: a name, b importance, c frames; a() builds. */
    public static final class b_2 {
        public String a;
        public Integer b;
        public b0_2 c;

        public b_2() {
        }

        @SuppressWarnings("unchecked")
        public q_2 a() {
            if (a == null || b == null || c == null) {
                throw new IllegalStateException("Missing required properties: name, importance, frames");
            }
            return new q_2(a, b, c);
        }
    }

    /** One stack frame of a thread. */
    public static final class Frame {
        public final long pc;
        public final String symbol;
        public final String file;
        public final long offset;
        public final int importance;

        public Frame(long pc, String symbol, String file, long offset, int importance) {
            this.pc = pc;
            this.symbol = symbol;
            this.file = file;
            this.offset = offset;
            this.importance = importance;
        }
    }
}
