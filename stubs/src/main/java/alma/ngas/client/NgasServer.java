/*
 * Stand-in for an NGAS archive server, written from the requests its clients
 * send (alma.ngas.client.JClient, org.renvivel.util.archive.NgasArchiveClient):
 * an HTTP server on the loopback interface keeping the archived files in a
 * local folder, one sub-folder per file id holding the file under its own name.
 * Commands:
 *   GET  /STATUS?file_id=ID    200 and the file name (header X-File-Name), or 404
 *   GET  /RETRIEVE?file_id=ID  200 and the file (Content-Disposition filename), or 404
 *   POST /ARCHIVE              the body is the file; Content-Disposition gives
 *                              filename and, optionally, file_id (else the file
 *                              name without its FITS extensions)
 * Start: java alma.ngas.client.NgasServer PORT DIRECTORY
 */
package alma.ngas.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A small NGAS archive server over a local folder.
 */
public class NgasServer
{
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=\"?([^\";]*)\"?");

    private final File root;

    private final HttpServer server;

    /**
     * Starts a server on the loopback interface.
     *
     * @param port the port (0: any free port)
     * @param root the folder of the archived files (made if missing)
     */
    public NgasServer(final int port, final File root) throws IOException
    {
        this.root = root;
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(final HttpExchange exchange) throws IOException
            {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** @return the port the server listens on */
    public int getPort()
    {
        return server.getAddress().getPort();
    }

    /** Stops the server. */
    public void stop()
    {
        server.stop(0);
    }

    private void serve(final HttpExchange exchange) throws IOException
    {
        final String command = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        if (command.equals("ARCHIVE") && exchange.getRequestMethod().equals("POST")) {
            archive(exchange);
            return;
        }
        final String fileId = parameter(exchange.getRequestURI().getRawQuery(), "file_id", true);
        if (!command.equals("STATUS") && !command.equals("RETRIEVE")) {
            answer(exchange, 400, "unknown command " + command);
            return;
        }
        final File file = fileId == null ? null : find(fileId);
        if (file == null) {
            answer(exchange, 404, "file " + fileId + " not found");
            return;
        }
        exchange.getResponseHeaders().set("X-File-Name", file.getName());
        if (command.equals("STATUS")) {
            answer(exchange, 200, "file " + fileId + " " + file.getName() + " " + file.length());
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Content-Disposition",
                                          "attachment; filename=\"" + file.getName() + "\"");
        exchange.sendResponseHeaders(200, file.length());
        copy(new FileInputStream(file), exchange.getResponseBody());
    }

    private void archive(final HttpExchange exchange) throws IOException
    {
        final String disposition = exchange.getRequestHeaders().getFirst("Content-Disposition");
        final String fileName = parameter(disposition, "filename", false);
        if (fileName == null || !safe(fileName)) {
            answer(exchange, 400, "no valid filename in Content-Disposition");
            return;
        }
        String fileId = parameter(disposition, "file_id", false);
        if (fileId == null) {
            fileId = fileName.replaceAll("\\.fits(\\.gz|\\.Z)?$", "");
        }
        if (!safe(fileId)) {
            answer(exchange, 400, "invalid file id " + fileId);
            return;
        }
        final File folder = new File(root, fileId);
        final File old = find(fileId);
        if (old != null) {
            old.delete();
        }
        folder.mkdirs();
        copy(exchange.getRequestBody(), new FileOutputStream(new File(folder, fileName)));
        answer(exchange, 200, "archived " + fileId);
    }

    private File find(final String fileId)
    {
        if (!safe(fileId)) {
            return null;
        }
        final File[] files = new File(root, fileId).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static boolean safe(final String name)
    {
        return name.length() > 0 && !name.contains("/") && !name.contains("\\")
            && !name.equals(".") && !name.equals("..");
    }

    private static String parameter(final String text, final String name, final boolean query)
        throws IOException
    {
        if (text == null) {
            return null;
        }
        for (String part : text.split("[&;]")) {
            final Matcher m = PARAMETER.matcher(part.trim());
            if (m.matches() && m.group(1).equals(name)) {
                return query ? URLDecoder.decode(m.group(2), "UTF-8") : m.group(2);
            }
        }
        return null;
    }

    private static void answer(final HttpExchange exchange, final int code, final String text)
        throws IOException
    {
        final byte[] body = (text + "\n").getBytes("UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void copy(final InputStream in, final OutputStream out) throws IOException
    {
        try {
            final byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static void main(final String[] args) throws IOException
    {
        if (args.length != 2) {
            System.err.println("usage: NgasServer PORT DIRECTORY");
            System.exit(1);
        }
        final NgasServer s = new NgasServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("NGAS server on port " + s.getPort() + ", files in " + args[1]);
    }
}
