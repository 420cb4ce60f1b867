// Example: transmits a metric {"name": ..., "value": ...} for each name=value argument.
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garlevo.metrics.MetricsServiceAdapter;

public class SendMetric
{
    public static void main(final String[] args)
    {
        final ObjectMapper mapper = new ObjectMapper();
        final MetricsServiceAdapter adapter = new MetricsServiceAdapter(mapper);
        for (final String argument : args)
        {
            // Limit 2 splits at the first '=' only: "x=1=2" gives name "x" and value "1=2".
            final String[] nameValue = argument.split("=", 2);
            // The value goes out as a JSON string.
            System.out.println(argument + " " + adapter.transmitMetric(mapper.createObjectNode().put("name", nameValue[0]).put("value", nameValue[1])));
        }
    }
}
