package alma.obops.mvc;

import alma.obops.mvc.dummy.PseudoEditor;
import alma.obops.mvc.dummy.SimpleDocument;
import alma.obops.mvc.dummy.SimpleModel;
import alma.obops.mvc.dummy.UnsupportedComponent;

import junit.framework.TestCase;

public class MvcTest extends TestCase {

    private PseudoEditor docEditor;
    private SimpleDocument doc;
    private SimpleModel docModel;

    public MvcTest(String name) {
        super(name);
    }

    /**
     * A fresh document, model and editor for each test, so no document state carries between
     * tests.
     */
    public void setUp() {
        doc = new SimpleDocument();
        docModel = new SimpleModel(doc);
        docEditor = new PseudoEditor(docModel);
    }

    public void test00() {

        // Starting from null shows that the value reached the document through the editor.
        doc.text = null;
        String newval = "0123";

        // Set (model->view, view->model)
        docEditor.userInput(SimpleModel.FID_TEXT, newval);

        // The view should have updated the model.
        assertEquals(newval, doc.text);
    }
    

    public void test01() {

        String newval = "qqqq";

        // Set (model->view, nothing more).
        doc.text = newval;
        // Only the model-to-view direction is exercised: the document is changed directly and then
        // published.
        docModel.publish();

        /*
         * The view should be capable of updating itself with the latest model
         * data.
         */
        assertEquals(newval, docEditor.get(SimpleModel.FID_TEXT));
    }
    
    public void testRegisterUnsupported() {
        UnsupportedComponent unsup = new UnsupportedComponent();
        try {
            // Registering a component the editor cannot handle must throw a RuntimeException.
            docEditor.register(unsup);            
            fail("Expected RuntimeException");
        }catch (RuntimeException e) {
            // Success
        }
    }
}
