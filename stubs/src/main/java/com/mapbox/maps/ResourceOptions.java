// Stand-in for the Mapbox Maps SDK class ResourceOptions: options for map resources (no service is reached here).
package com.mapbox.maps;

public class ResourceOptions {

    private ResourceOptions() {
    }

    public static class Builder {

        public Builder accessToken(String accessToken) {
            return this;
        }

        public ResourceOptions build() {
            return new ResourceOptions();
        }
    }
}
