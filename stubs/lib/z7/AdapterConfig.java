/*
 * The builder keeps the row layout id, which is zero until setLayout is called.
 */
package z7;

/**
 * Stands in for the sectioned RecyclerView adapter library's section settings (R8 package z7):
 * the layout every row of a section is inflated from.
 */
public class AdapterConfig {
    public final int layout;

    private AdapterConfig(Builder builder) {
        this.layout = builder.layout;
    }

    public static class Builder {
        private int layout;

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public AdapterConfig build() {
            return new AdapterConfig(this);
        }
    }
}
