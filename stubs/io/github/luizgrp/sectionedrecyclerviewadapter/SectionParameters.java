// Stand-in for SectionedRecyclerViewAdapter 3.x
// (io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters), which is not served: the
// layouts of a Section's rows; a layout left unset means the section has no such row.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {

    final Integer itemResourceId;
    final Integer headerResourceId;
    final Integer loadingResourceId;
    final Integer emptyResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
        this.loadingResourceId = builder.loadingResourceId;
        this.emptyResourceId = builder.emptyResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unlike the library's builder, this one takes no footer or failed-state layouts and has no
     * option to provide a section's own views in place of layouts.
     */
    public static final class Builder {

        private Integer itemResourceId;
        private Integer headerResourceId;
        private Integer loadingResourceId;
        private Integer emptyResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public Builder loadingResourceId(int loadingResourceId) {
            this.loadingResourceId = loadingResourceId;
            return this;
        }

        public Builder emptyResourceId(int emptyResourceId) {
            this.emptyResourceId = emptyResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
