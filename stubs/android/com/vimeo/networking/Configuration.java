// Small replacement of vimeo-networking (served, but it can only be pointed elsewhere by a call
// the app does not make, so it would reach Vimeo's servers): the client's settings.
// Members: Builder(clientId, clientSecret, scope), setCacheDirectory, setGsonDeserializer, build.
package com.vimeo.networking;

import java.io.File;

public class Configuration {
    final String clientId;
    final String clientSecret;
    final String scope;
    final File cacheDirectory;
    final GsonDeserializer deserializer;

    private Configuration(Builder builder) {
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        scope = builder.scope;
        cacheDirectory = builder.cacheDirectory;
        deserializer = builder.deserializer;
    }

    public static class Builder {
        private final String clientId;
        private final String clientSecret;
        private final String scope;
        private File cacheDirectory;
        private GsonDeserializer deserializer = new GsonDeserializer();

        public Builder(String clientId, String clientSecret, String scope) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.scope = scope;
        }

        public Builder setCacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public Builder setGsonDeserializer(GsonDeserializer deserializer) {
            this.deserializer = deserializer;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
