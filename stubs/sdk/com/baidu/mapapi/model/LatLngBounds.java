// Stand-in for the Baidu map SDK's com.baidu.mapapi.model.LatLngBounds: the box around a set of
// points (for fitting the map to its markers). The stand-in map draws nothing, so the box keeps
// no corners; building it from no points gives null.
package com.baidu.mapapi.model;

public class LatLngBounds {
    LatLngBounds() {
    }

    public static class Builder {
        private boolean empty = true;

        public Builder include(LatLng point) {
            empty = false;
            return this;
        }

        public LatLngBounds build() {
            return empty ? null : new LatLngBounds();
        }
    }
}
