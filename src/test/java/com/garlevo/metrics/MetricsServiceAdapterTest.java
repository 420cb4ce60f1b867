package com.garlevo.metrics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class MetricsServiceAdapterTest
{
    @Test
    public void transmitMetricPostsJsonAndCountsOnlyOkAsSent() throws Exception
    {
        // Written on the server's thread, read on the test's.
        final List<String> received = new CopyOnWriteArrayList<>();
        // A one-element array lets the handler's status be changed after the server starts.
        final int[] status = {200};
        // Port 0 takes a free port, read back below for the URL format.
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange ->
        {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                + " " + exchange.getRequestURI().getPath() + " "
                + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        System.setProperty("metrics.urlFormat", "http://localhost:" + server.getAddress().getPort() + "/%s");
        final MetricsServiceAdapter adapter = new MetricsServiceAdapter(new ObjectMapper());

        assertTrue(adapter.transmitMetric(Map.of("name", "cpu")));
        assertTrue(adapter.transmitMetric(Map.of("name", "disk")));
        assertTrue(received.get(0).matches("POST application/json /[-0-9a-f]{36} \\{\"name\":\"cpu\"}"));
        assertTrue(received.get(1).matches("POST application/json /[-0-9a-f]{36} \\{\"name\":\"disk\"}"));
        // Each transmission uses a different path.
        assertNotEquals(received.get(0).split(" ")[2], received.get(1).split(" ")[2]);

        // Any status but 200, even another 2xx, counts as not sent.
        status[0] = 201;
        assertFalse(adapter.transmitMetric(Map.of("name", "cpu")));

        server.stop(0);
        // A refused connection gives false, not an exception.
        assertFalse(adapter.transmitMetric(Map.of("name", "cpu")));
    }
}
