// Backend stand-in (test/dev only): one group of endpoints that registers its paths on the server.
package server;

public interface Module {
    void register(BackendServer server);
}
