// Stand-in for the metrics inbound service: on localhost at the given port, a POST of JSON on any path is
// printed with its path and answered 200; a body that is not JSON is answered 400. Runs until stopped.
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class MetricsServer
{
    public static void main(final String[] args) throws IOException
    {
        final ObjectMapper mapper = new ObjectMapper();
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange ->
        {
            int status = 200;
            try
            {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + mapper.readValue(exchange.getRequestBody(), JsonNode.class));
            }
            catch (final IOException ex)
            {
                status = 400;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }
}
