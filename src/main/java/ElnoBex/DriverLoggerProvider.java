package ElnoBex;

import org.slf4j.ILoggerFactory;
import org.slf4j.IMarkerFactory;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.helpers.NOPMDCAdapter;
import org.slf4j.spi.MDCAdapter;
import org.slf4j.spi.SLF4JServiceProvider;

/**
 * Binds slf4j-api to the driver's logging (found through META-INF/services): its loggers come
 * from DriverLoggerFactory; markers from SLF4J's basic factory (the loggers ignore them); MDC
 * values are dropped.
 */
public class DriverLoggerProvider implements SLF4JServiceProvider
{
    private final ILoggerFactory loggerFactory = new DriverLoggerFactory();
    private final IMarkerFactory markerFactory = new BasicMarkerFactory();
    private final MDCAdapter mdcAdapter = new NOPMDCAdapter();

    public ILoggerFactory getLoggerFactory()
    {
        return loggerFactory;
    }

    public IMarkerFactory getMarkerFactory()
    {
        return markerFactory;
    }

    public MDCAdapter getMDCAdapter()
    {
        return mdcAdapter;
    }

    public String getRequestedApiVersion()
    {
        return "2.0.99";
    }

    public void initialize()
    {
    }
}
