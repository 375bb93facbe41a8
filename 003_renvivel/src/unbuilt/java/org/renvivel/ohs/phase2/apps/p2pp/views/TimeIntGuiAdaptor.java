/*
 * Connects a time-interval editor to the string-based GuiAdaptor interface, converting text of
 * "start:end;" pairs to and from a long[][] array. The editor's own property changes set the
 * modified flag, which is cleared only through setModified.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.renvivel.ohs.core.docview.gui.GuiAdaptor;

public class TimeIntGuiAdaptor
     implements GuiAdaptor,
                PropertyChangeListener
{
    private TIView.TimeIntervalsGUI tig_;
    private boolean modified_;
    
    /**
     * The adaptor registers itself on the editor here, so any later editor change marks it
     * modified.
     */
    public TimeIntGuiAdaptor(TIView.TimeIntervalsGUI tig) {
        tig_ = tig;
        tig_.addPropertyChangeListener(this);
    }
    
    public void setForeground(Color bg) {
        tig_.setForeground(bg);
    }

    public void setEnabled(boolean b) {
        tig_.setEnabled(b);
    }
    
    public boolean isEnabled() {
        return tig_.isEnabled();
    }

    /**
     * Only segments ending in ';' are read, so text after the last ';' is ignored. For example,
     * "10:20;30:40;" gives {{10,20},{30,40}}, and an empty string gives an empty array. A segment
     * without ':' throws IllegalArgumentException, and a non-numeric part throws
     * NumberFormatException.
     */
    public void setValue(String newValue) {
        Vector<long[]> intervalVec = new Vector<long[]>();

        int index = 0;
        int lastIndex = 0;
        
        while(true) {
            index = newValue.indexOf(';', lastIndex);
            
            if(index < 0) break;
            
            String coordPair = newValue.substring(lastIndex, index);
            
            int sepIndex = coordPair.indexOf(':');

            if(sepIndex < 0) {
                throw new IllegalArgumentException("Missing ':' separator in TimeInterval");
            }
            
            intervalVec.addElement(new long[] {
                    new Long(coordPair.substring(0, sepIndex)).longValue(),
                    new Long(coordPair.substring(sepIndex+1)).longValue()});
            
            lastIndex = index+1;
        }
        
        long[][] valueArray = new long[intervalVec.size()][2];

        intervalVec.copyInto(valueArray);
        
        tig_.setValue(valueArray);        
    }
    
    /**
     * Each pair is followed by ';', so the result can be passed back to setValue unchanged.
     */
    public String getValue() {
        long[][] values = tig_.getValue();
        
        StringBuffer sb = new StringBuffer();
        
        for(int j=0; j<values.length; j++) {
            sb.append(values[j][0]).append(":").append(values[j][1]).append(";");
        }
        
        return sb.toString();
    }

    public void setModified(boolean modified) {
        modified_ = modified;
    }
    
    public boolean isModified() {
        return modified_;
    }

    /**
     * Any property event from the editor counts as a modification.
     */
    public void propertyChange(PropertyChangeEvent e) {
        setModified(true);
    }    
}
