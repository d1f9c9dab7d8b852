package ElnoBex;

/**
 * A file in cloud storage: its directory and name.
 */
public class CloudPath
{
    private final String fileName;
    private String directory = "/";

    public CloudPath(String fileName)
    {
        this.fileName = fileName;
    }

    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * Example: directory "/" and name "a.csv" give "/a.csv".
     */
    public String getPath()
    {
        String dir = directory == null ? "" : directory;
        return dir.endsWith("/") ? dir + fileName : dir + "/" + fileName;
    }
}
