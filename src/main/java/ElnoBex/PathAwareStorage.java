package ElnoBex;

/**
 * Cloud storage that must be told the path of the object it uploaded.
 */
public interface PathAwareStorage
{
    void setPath(CloudPath path);
}
