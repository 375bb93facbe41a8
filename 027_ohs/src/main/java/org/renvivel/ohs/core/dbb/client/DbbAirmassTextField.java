package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.gui.models.AirmassModel;

/**
 * <br>
 * Sql to use the script.. For double <tt>
 * create table foo (
 *      al_min          DOUBLE PRECISION        DEFAULT 0
 *                      CHECK (al_min >= -90
 *                              and al_min <= 90
 *                             )
 *                      );<br>
 * <br>
 *      insert into foo (al_min) values ('-16.93333');<br>
 * <br>
 *      select * from foo;<br>
 * al_min<br>
 *---------<br>
 *-16.9333<br>
 *(1 row)<br> </tt>
 *
 */

public class DbbAirmassTextField extends DbbTextField
{
    /**
     * Construct airmass data field with
     * @param labeltext java.lang.String;
     * @param sqlChunk DbbSqlChunk;
     */

    public DbbAirmassTextField(String labeltext, DbbSqlChunk sqlChunk)
    {
        super( labeltext, sqlChunk);
        JTextField tf = (JTextField)widget_;
        // The AirmassModel document replaces the field's default document.
        tf.setDocument( new AirmassModel() );
    }

    public String get()
    {
        String text = ((JTextField)widget_).getText();
        // Empty text is returned unchanged, skipping the float conversion.
        if (text.equals("")) 
            return text;
        FloatAdaptor oa = new FloatAdaptor();
        // The text is passed through FloatAdaptor and turned back into a String, so the result is
        // the converted form rather than the raw input.
        Object obj = oa.toMetaLevelObject( text );
        return obj.toString();
    }
}
