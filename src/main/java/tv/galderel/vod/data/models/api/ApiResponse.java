package tv.galderel.vod.data.models.api;

/** The envelope of every API reply. */
public class ApiResponse<T> {
    public int status;
    public T result;
    public MetaData metaData;
    /** The reason of a refused call. */
    public String message;
}
