package app.diagnostics;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools.SimplePool;

import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Holds either the data of a throwable and its cause chain, or the node pool,
 * edge map, result list and temporary set of a graph that is sorted by {@link #visit}.
 */
public final class DependencyGraph {
    public final Object messageOrPool;
    public final Object classNameOrGraph;
    public final Object stackTraceOrList;
    public final Object causeOrSet;

    /**
     * Builds the cause chain recursively, one node per cause. It ends where getCause returns null,
     * and getCause also returns null for a throwable that is its own cause.
     */
    public DependencyGraph(Throwable throwable, StackTraceTrimmingStrategy trimmingStrategy) {
        this.messageOrPool = throwable.getLocalizedMessage();
        this.classNameOrGraph = throwable.getClass().getName();
        this.stackTraceOrList = trimmingStrategy.getTrimmedStackTrace(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        this.causeOrSet = cause != null ? new DependencyGraph(cause, trimmingStrategy) : null;
    }

    public DependencyGraph() {
        this.messageOrPool = new SimplePool<>(10);
        this.classNameOrGraph = new SimpleArrayMap<>();
        this.stackTraceOrList = new ArrayList<>();
        this.causeOrSet = new HashSet<>();
    }

    // depth-first visit that appends each node after all nodes it points to
    public final void visit(Object obj, ArrayList sorted, HashSet visited) {

        // Nodes already in sorted are skipped, so a child shared by several parents is emitted
        // only once.
        if (!sorted.contains(obj)) {

            // visited holds only the nodes on the current path. Meeting one of them again means a
            // cycle such as a→b→a.
            if (visited.contains(obj)) {

                throw new RuntimeException("This graph contains cyclic dependencies");
            }


            visited.add(obj);
            // A node with no entry in the map is treated as having no children.
            ArrayList children = (ArrayList) ((SimpleArrayMap) this.classNameOrGraph).getOrDefault(obj, null);
            if (children != null) {
                int size = children.size();
                for (int i = 0; i < size; ++i) {
                    Object item = children.get(i);
                    visit(item, sorted, visited);
                }
            }
            // The node leaves the path before it is appended. For a→b the order is b, then a.
            visited.remove(obj);
            sorted.add(obj);


        }
    }
}
