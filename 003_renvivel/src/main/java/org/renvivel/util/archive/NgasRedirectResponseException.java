/*
 * HTTP response exception that carries, besides the status code and the reason phrase, the
 * location the request was redirected to, so whoever catches it can read where to send the
 * request.
 */
package org.renvivel.util.archive;

import org.apache.http.client.HttpResponseException;

/**
 * Thrown by the response handlers when the archive server answers a
 * request with a redirection (HTTP 303) to another server.
 */
public class NgasRedirectResponseException extends HttpResponseException
{
    private static final long serialVersionUID = 1L;

    /** Where the request is to be sent instead. */
    private final String redirectLocation;

    /**
     * @param redirectLocation where the request is to be sent instead
     * @param statusCode the HTTP status code of the answer
     * @param reasonPhrase the HTTP reason phrase of the answer
     */
    public NgasRedirectResponseException(final String redirectLocation, final int statusCode,
                                         final String reasonPhrase)
    {
        super(statusCode, reasonPhrase);
        // Stored as given without any check, so getRedirectLocation returns null if null was
        // passed in.
        this.redirectLocation = redirectLocation;
    }

    /** @return where the request is to be sent instead. */
    public String getRedirectLocation()
    {
        return redirectLocation;
    }
}
