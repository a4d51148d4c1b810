package com.sollatro.app;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A server the app names, run on this machine at port 443 of a loopback address that the test
 * JVM's hosts file gives its host, with the tests' own certificate (tls/server.p12).
 */
public class TestHttpsServer {
    private final HttpsServer server;
    /** Body of the next answer; null closes the connection without one. */
    public volatile String reply = "";
    public volatile String path;
    /** The body of each request, in order. */
    public final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

    public TestHttpsServer(String address) throws Exception {
        // The password of the tests' PKCS12 file, used both to open it and to read its key.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/tls/server.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the JDK defaults; the server presents its key
        // and asks for no client certificate.
        tls.init(kmf.getKeyManagers(), null, null);
        // Binding to port 443 on a given loopback address lets several servers each serve 443 on
        // their own address; backlog 0 means the system default.
        server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // The path is set before the body is queued, so a test that reads path after taking a
            // body sees this request's path.
            path = exchange.getRequestURI().getPath();
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // Read once, so a change made during the request cannot mix two replies.
            String answer = reply;
            if (answer != null) {
                byte[] bytes = answer.getBytes(UTF_8);
                // With length -1 no body is sent at all; 0 would mean a chunked body.
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            // For a null reply, no headers were sent, so closing here drops the connection without
            // an answer.
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
