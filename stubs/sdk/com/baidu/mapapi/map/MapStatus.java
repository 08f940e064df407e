// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatus: where the map looks. The app
// only makes a Builder and uses none of it.
package com.baidu.mapapi.map;

public class MapStatus {
    public static class Builder {
        public Builder() {
        }
    }
}
