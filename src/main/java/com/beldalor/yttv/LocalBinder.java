package com.beldalor.yttv;

import android.os.Binder;

/**
 * Hands RestreamService's stream URL, source URL and server to the RestreamConnection that binds
 * it.
 */
class LocalBinder extends Binder {
    final RestreamService service;

    LocalBinder(RestreamService service) {
        this.service = service;
    }

    String getStreamUrl() {
        return service.getStreamUrl();
    }

    void setSourceUrl(String url) {
        service.setUrl(url);
    }

    void start() {
        service.startServer();
    }

    void stop() {
        service.stopServer();
    }
}
