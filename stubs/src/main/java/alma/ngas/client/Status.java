/*
 * Stand-in for the NGAS archive client library (alma.ngas.client): the
 * outcome of a request to an NGAS archive server, written from its callers.
 */
package alma.ngas.client;

/**
 * The outcome of a request to an NGAS archive server.
 */
public class Status
{
    private final boolean ok;

    private final String msg;

    private final String fileName;

    /**
     * @param ok true if the request succeeded
     * @param msg the message of the server, or what went wrong
     * @param fileName the name of the file the request was about, or null
     */
    public Status(final boolean ok, final String msg, final String fileName)
    {
        this.ok = ok;
        this.msg = msg;
        this.fileName = fileName;
    }

    /** @return true if the request succeeded. */
    public boolean getOK()
    {
        return ok;
    }

    /** @return the message of the server, or what went wrong. */
    public String getMsg()
    {
        return msg;
    }

    /** @return the name of the file the request was about, or null. */
    public String getFileName()
    {
        return fileName;
    }
}
