/*
 * Serializes one payload to JSON, POSTs it to a URL built per call, and returns true only when the
 * reply status is 200. Each call opens and disconnects its own connection, so calls share only the
 * injected ObjectMapper.
 */
package com.garlevo.metrics;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public class MetricsServiceAdapter
{
    private final static int ConnectTimeoutMs = (int) TimeUnit.SECONDS.toMillis(10);
    private final static int ReadTimeoutMs = (int) TimeUnit.SECONDS.toMillis(10);
    /**
     * Read once at class load; each call fills this format's placeholder with a fresh random UUID.
     */
    private final static String MetricsUrlFormat = System.getProperty("metrics.urlFormat", "https://metrics-inbound.example/%s");
    private final ObjectMapper objectMapper;

    public MetricsServiceAdapter(final ObjectMapper objectMapper)
    {
        this.objectMapper = objectMapper;
    }

    public boolean isRealMetricsAdapter()
    {
        return true;
    }

    public boolean transmitMetric(final Object metricPayload)
    {
        final String urlString = String.format(MetricsUrlFormat, UUID.randomUUID().toString());
        final URL url;
        HttpURLConnection connection = null;
        OutputStream out = null;

        try
        {
            url = new URL(urlString);
        }
        catch (MalformedURLException ex)
        {
            // A bad URL format is a setup error, so it is thrown unchecked rather than returned as
            // false.
            throw new RuntimeException(ex);
        }

        try
        {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(ConnectTimeoutMs);
            connection.setReadTimeout(ReadTimeoutMs);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", "MetricsClient");

            out = connection.getOutputStream();
            objectMapper.writeValue(out, metricPayload);
            out.flush();

            // Getting the code sends the request and waits up to the read timeout; other 2xx codes
            // still count as failure.
            final int responseCode = connection.getResponseCode();

            return responseCode == HttpURLConnection.HTTP_OK;
        }
        catch (Exception ex)
        {
            // Serialization and network errors alike become false.
            return false;
        }
        finally
        {
            if (out != null)
            {
                IOUtils.closeQuietly(out);
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
