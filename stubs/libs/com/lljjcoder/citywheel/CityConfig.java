// Stand-in for CityPickerView: settings of the picker.
package com.lljjcoder.citywheel;

public class CityConfig {

    private final int visibleItems;

    private CityConfig(Builder builder) {
        this.visibleItems = builder.visibleItems;
    }

    /** Rows each list shows at once. */
    public int getVisibleItems() {
        return visibleItems;
    }

    public static class Builder {
        private int visibleItems = 5;

        public Builder visibleItemsCount(int visibleItems) {
            this.visibleItems = Math.max(1, visibleItems);
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
