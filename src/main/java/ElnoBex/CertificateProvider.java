package ElnoBex;

/**
 * A connection context that supplies certificates itself; the transports keep a reference to it.
 */
public interface CertificateProvider
{
}
