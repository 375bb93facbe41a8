/*
 * Stand-in for the NGAS archive client library (alma.ngas.client), written
 * from its callers: asks NGAS archive servers over HTTP for the status of a
 * file (STATUS command) and retrieves files (RETRIEVE command), trying the
 * servers in turn. Works with the stand-in server alma.ngas.client.NgasServer.
 */
package alma.ngas.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * A client of NGAS archive servers.
 */
public class JClient
{
    private final List<InetSocketAddress> servers;

    private final String processingDirectory;

    private final Logger logger;

    /**
     * @param servers the servers to ask, in turn
     * @param mode how the servers are chosen (only 0, in turn, is known)
     * @param processingDirectory where retrieved files go when no name is given
     * @param timeout not used
     * @param logger where the client logs
     */
    public JClient(final List<InetSocketAddress> servers, final int mode,
                   final String processingDirectory, final Object timeout, final Logger logger)
    {
        this.servers = new ArrayList<InetSocketAddress>(servers);
        this.processingDirectory = processingDirectory;
        this.logger = logger != null ? logger : Logger.getLogger(JClient.class.getName());
    }

    /**
     * Asks the servers for the status of a file.
     *
     * @param fileId the archive file id
     * @return the status; its file name is the name the server keeps the file under
     */
    public Status fileStatus(final String fileId)
    {
        String lastError = "no NGAS server configured";
        for (InetSocketAddress server : servers) {
            try {
                final HttpURLConnection c = open(server, "STATUS", fileId);
                final int code = c.getResponseCode();
                final String body = read(code < 400 ? c.getInputStream() : c.getErrorStream());
                if (code == HttpURLConnection.HTTP_OK) {
                    logger.fine("STATUS of " + fileId + " from " + server + ": " + body);
                    return new Status(true, body, c.getHeaderField("X-File-Name"));
                }
                lastError = "STATUS of " + fileId + " from " + server + " failed: " + code + " " + body;
            } catch (IOException e) {
                lastError = "STATUS of " + fileId + " from " + server + " failed: " + e;
            }
            logger.warning(lastError);
        }
        return new Status(false, lastError, null);
    }

    /**
     * Retrieves a file from the servers.
     *
     * @param fileId the archive file id
     * @param fileName where to write the file (a file name, or null for the
     *        processing directory and the server's name of the file)
     * @return the status; its file name is where the file was written
     */
    public Status retrieve(final String fileId, final String fileName)
    {
        String lastError = "no NGAS server configured";
        for (InetSocketAddress server : servers) {
            try {
                final HttpURLConnection c = open(server, "RETRIEVE", fileId);
                final int code = c.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    final File target = fileName != null ? new File(fileName)
                        : new File(processingDirectory, c.getHeaderField("X-File-Name"));
                    final InputStream in = c.getInputStream();
                    final OutputStream out = new FileOutputStream(target);
                    try {
                        final byte[] buffer = new byte[65536];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    logger.fine("RETRIEVE of " + fileId + " from " + server + " to " + target);
                    return new Status(true, "retrieved " + fileId, target.getPath());
                }
                lastError = "RETRIEVE of " + fileId + " from " + server + " failed: " + code + " "
                    + read(c.getErrorStream());
            } catch (IOException e) {
                lastError = "RETRIEVE of " + fileId + " from " + server + " failed: " + e;
            }
            logger.warning(lastError);
        }
        return new Status(false, lastError, null);
    }

    private static HttpURLConnection open(final InetSocketAddress server, final String command,
                                          final String fileId) throws IOException
    {
        final URL url = new URL("http", server.getHostString(), server.getPort(),
                                "/" + command + "?file_id=" + URLEncoder.encode(fileId, "UTF-8"));
        return (HttpURLConnection) url.openConnection();
    }

    private static String read(final InputStream in) throws IOException
    {
        if (in == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        final byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, n, "UTF-8"));
            }
        } finally {
            in.close();
        }
        return sb.toString().trim();
    }
}
