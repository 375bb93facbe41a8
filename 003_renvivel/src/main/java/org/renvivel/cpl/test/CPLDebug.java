/*
 * Prints recipes, parameters and frames to a stream, and wraps a recipe run so that its inputs and
 * outputs are printed around the call to Recipe.execute. Every logging method ends in println on
 * out_, so each object's own string form is what appears.
 */
package org.renvivel.cpl.test;

import java.io.PrintStream;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.Recipe;

public class CPLDebug
{
    /**
     * Stream shared by every method here; reassigning it redirects all output.
     */
    PrintStream out_ = System.out;

    public void log(String s)
    {
        out_.println(s);
    }

    public FrameList executeWithLogging(
            Recipe rec, Parameter[] params, FrameList frames)
            throws CPLException
    {
        out_.println();
        out_.println("RECIPE:");
        logRecipe(rec);
        out_.println("PARAMETERS:");
        logParameters(params);
        out_.println("INPUT FRAMES:");
        logFrames(frames);
        // Inputs are printed before execution and outputs after it, so a recipe that throws
        // CPLException leaves the inputs logged but no output section.
        FrameList result = rec.execute(params, frames, null);
        out_.println("OUTPUT FRAMES:");
        logFrames(result);
        return result;
    }

    public void logRecipe(Recipe r)
    {
        out_.println(r);
    }

    public void logParameter(Parameter p)
    {
        out_.println(p);
    }

    public void logFrame(Frame f)
    {
        out_.println(f);
    }

    public void logParameters(Parameter[] params)
    {
        for (int i = 0; i < params.length; i++)
        {
            logParameter(params[i]);
        }
    }

    public void logFrames(FrameList frames)
    {
        for (Frame f : (Iterable<Frame>) frames)
        {
            logFrame(f);
        }
    }

    public void logFrames(Frame[] frames)
    {
        logFrames(new FrameList(frames));
    }
}
