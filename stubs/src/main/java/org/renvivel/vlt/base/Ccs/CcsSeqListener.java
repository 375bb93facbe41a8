/*
 * Stand-in for the telescope control system's Java binding (CCS,
 * org.renvivel.vlt.base.Ccs): a listener for commands from sequencer scripts.
 * A command's buffer "Name args..." calls the listener's public method
 * Name(String args); what the method returns is the reply.
 */
package org.renvivel.vlt.base.Ccs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the listeners added to a CcsCommandMonitor. Subclasses handle a command
 * "Name args..." in a public method {@code Name(String args)}.
 */
public class CcsSeqListener
{
    public CcsSeqListener()
    {
    }

    /**
     * Tells if this listener has a method for the command in the buffer.
     *
     * @param buffer the command buffer, "Name args..."
     */
    boolean handles(String buffer)
    {
        return findMethod(name(buffer)) != null;
    }

    /**
     * Calls this listener's method for the command in the buffer.
     *
     * @param buffer the command buffer, "Name args..."
     * @return what the method returned, "" for none
     * @throws CcsException if there is no such method or it failed
     */
    String dispatch(String buffer) throws CcsException
    {
        String name = name(buffer);
        Method method = findMethod(name);
        if (method == null)
        {
            throw new CcsException("unknown command: " + name);
        }
        String args = buffer.trim().substring(name.length()).trim();
        try
        {
            Object result = method.invoke(this, new Object[] { args });
            return result == null ? "" : result.toString();
        }
        catch (InvocationTargetException e)
        {
            throw new CcsException(name + " failed: " + e.getTargetException());
        }
        catch (IllegalAccessException e)
        {
            throw new CcsException(name + " failed: " + e);
        }
    }

    private static String name(String buffer)
    {
        String trimmed = buffer == null ? "" : buffer.trim();
        int end = 0;
        while (end < trimmed.length() && !Character.isWhitespace(trimmed.charAt(end)))
        {
            end++;
        }
        return trimmed.substring(0, end);
    }

    private Method findMethod(String name)
    {
        if (name.length() == 0)
        {
            return null;
        }
        try
        {
            return getClass().getMethod(name, new Class[] { String.class });
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }
}
