package unnamed;

/**
 * Told by the ContentStore when tile requests start and stop being outstanding.
 */
public interface ResponseHandler {

    /**
     * true when tile requests become outstanding, false once none remain.
     */
    void setLoading(boolean loading);
}
