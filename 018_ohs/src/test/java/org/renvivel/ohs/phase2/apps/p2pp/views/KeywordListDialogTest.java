package org.renvivel.ohs.phase2.apps.p2pp.views;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.instruments.KeywordListParameter;
import org.renvivel.ohs.instruments.ParamMetaData;

/**
 * The keyword list dialog of the template table editor, driven through its own Add, Remove, OK and
 * Reset handlers (EditorFactoryClosure 1-4).
 */
public class KeywordListDialogTest {

    private EditorFactory factory;
    private EditorFactory.KeywordListDialog dialog;

    @Before
    public void setUp() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ParamMetaData meta = new ParamMetaData("DET.FILTERS");
        meta.setType("keywordlist");
        meta.setRange("U B V R I");
        meta.setValue("B V");
        KeywordListParameter param = new KeywordListParameter(meta);
        param.setKeywordList();
        factory = new EditorFactory(new javax.swing.JTextField());
        // currParam_ is package-visible, so it is set here without a table edit; OK and Reset
        // write to this parameter.
        factory.currParam_ = param;
        dialog = new EditorFactory.KeywordListDialog(factory, null, param.getKeywordList(), param.getKeywords());
    }

    @After
    public void tearDown() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    @Test
    public void okSetsTheChosenKeywordsAsTheValue() {
        dialog.srcList_.setSelectedIndex(4); // I
        new EditorFactoryClosure(dialog).actionPerformed(null);
        dialog.destList_.setSelectedIndex(0); // B
        new EditorFactoryClosure2(dialog).actionPerformed(null);
        new EditorFactoryClosure3(dialog).actionPerformed(null);
        assertEquals("V I", factory.currParam_.getValue());
    }

    @Test
    public void resetRestoresTheKeywordsTheDialogOpenedWith() {
        dialog.srcList_.setSelectedIndex(0);
        new EditorFactoryClosure(dialog).actionPerformed(null);
        // An added keyword goes to the end of the chosen list, so U follows B V; Reset then writes
        // the opening value B V to the parameter.
        assertEquals("B V U", dialog.getValue());
        new EditorFactoryClosure4(dialog).actionPerformed(null);
        assertEquals("B V", factory.currParam_.getValue());
    }

    @Test
    public void addAndRemoveWithNothingSelectedChangeNothing() {
        new EditorFactoryClosure(dialog).actionPerformed(null);
        new EditorFactoryClosure2(dialog).actionPerformed(null);
        assertEquals("B V", dialog.getValue());
    }
}
