package com.telritec;

import com.telritec.stubs.UpdateServer;

import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.nio.file.Path;

/** The stand-in update site over a folder of the test, reached through the JVM's HTTP proxy until the test ends. */
public class UpdateSite extends TemporaryFolder {
    private UpdateServer server;

    /** Writes a file of the site, starting the site with the first one. */
    public void publish(String path, byte[] body) throws Exception {
        if (server == null) {
            server = UpdateServer.start(getRoot().toPath(), 0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getPort());
        }
        Path file = getRoot().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, body);
    }

    @Override
    protected void after() {
        if (server != null) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
        super.after();
    }
}
