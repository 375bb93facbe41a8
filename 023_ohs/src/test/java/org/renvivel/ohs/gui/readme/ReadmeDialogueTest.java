/*
 * Builds a readme over a dom4j document and opens it in a ReadmeDialogue with fixed metadata. The
 * tests then drive the dialogue's named Swing components and read the readme back. A minimal
 * Spring rich-client Application with an icon source is created before each test and cleared after
 * it, so the dialogue is always constructed while an application instance exists. Components are
 * found by name through a recursive search of the content pane, so the tests rely on the dialogue
 * naming its widgets EstimatedTime, yesRb, naRb, isPreImaging and options.
 */
package org.renvivel.ohs.gui.readme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.ReadmeMetaData;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.config.DefaultApplicationLifecycleAdvisor;
import org.springframework.richclient.image.DefaultImageSource;

/**
 * The readme of a run in its dialogue: a description, a checklist answer and the pre-imaging
 * choice go into the readme; a submitted (accepted) readme cannot be changed.
 */
public class ReadmeDialogueTest {

    /**
     * Set by each test; stopApplication disposes it and skips it when a test failed before
     * creating it.
     */
    private ReadmeDialogue dialogue;

    @Before
    public void startApplication() {
        // Registers a DefaultImageSource bean named iconSource whose constructor argument 0 is an
        // empty map; the context must be refreshed before the application uses it.
        StaticApplicationContext context = new StaticApplicationContext();
        ConstructorArgumentValues images = new ConstructorArgumentValues();
        images.addIndexedArgumentValue(0, new HashMap<String, Object>());
        context.registerBeanDefinition("iconSource",
                new RootBeanDefinition(DefaultImageSource.class, images, new MutablePropertyValues()));
        context.refresh();
        new Application(new DefaultApplicationLifecycleAdvisor()).setApplicationContext(context);
    }

    @After
    public void stopApplication() throws Exception {
        if (dialogue != null) {
            dialogue.dispose();
        }
        // Application's private static instance field is cleared by reflection, so the next test
        // starts without this test's application.
        Field instance = Application.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void editsGoIntoTheReadme() {
        Readme readme = readme(Readme.Status.DEFINED);
        dialogue = new ReadmeDialogue(null, new ReadmeDocument(null, readme, metaData(), true));

        JTextArea time = (JTextArea) find(dialogue.getContentPane(), "EstimatedTime");
        time.setText("2 nights");
        // Focus never really moves in the test, so every focus listener of the field is called
        // directly; the assertion below shows the text reaching the readme through this focus
        // loss.
        for (FocusListener listener : time.getFocusListeners()) {
            listener.focusLost(new FocusEvent(time, FocusEvent.FOCUS_LOST));
        }
        ((AbstractButton) find(dialogue.getContentPane(), "yesRb")).doClick();
        ((JCheckBox) find(dialogue.getContentPane(), "isPreImaging")).doClick();

        // Yes answers are stored as Readme.YES_VALUE, for the checklist radio button as well as
        // for the pre-imaging check box.
        assertEquals("2 nights", readme.get("EstimatedTime"));
        assertEquals(Readme.YES_VALUE, readme.get("Seeing"));
        assertEquals(Readme.YES_VALUE, readme.get(ReadmeMetaData.PreImaging.Keys.IS_PRE_IMAGING));
    }

    @Test
    public void acceptedReadmeCannotBeChanged() {
        Readme readme = readme(Readme.Status.ACCEPTED);
        // NA is set before the dialogue opens, so the dialogue must show it as the selected naRb
        // even though the buttons are disabled.
        readme.set("Seeing", Readme.NA_VALUE);
        dialogue = new ReadmeDialogue(null, new ReadmeDocument(null, readme, metaData(), true));

        assertFalse(((JTextArea) find(dialogue.getContentPane(), "EstimatedTime")).isEditable());
        AbstractButton yes = (AbstractButton) find(dialogue.getContentPane(), "yesRb");
        assertFalse(yes.isEnabled());
        assertTrue(((AbstractButton) find(dialogue.getContentPane(), "naRb")).isSelected());
    }

    @Test
    public void acceptedPreImagingReadmeKeepsItsSourcesLocked() {
        Readme readme = readme(Readme.Status.ACCEPTED);
        readme.set(ReadmeMetaData.PreImaging.Keys.IS_PRE_IMAGING, Readme.YES_VALUE);
        dialogue = new ReadmeDialogue(null, new ReadmeDocument(null, readme, metaData(), true));

        // With pre-imaging set to yes on an accepted readme, the sources list named options stays
        // disabled.
        assertFalse(find(dialogue.getContentPane(), "options").isEnabled());
    }

    @Test
    public void aSavedSourceNoLongerOfferedDoesNotSelectTheFirstOption() {
        Readme readme = readme(Readme.Status.DEFINED);
        readme.set(ReadmeMetaData.PreImaging.Keys.IS_PRE_IMAGING, Readme.YES_VALUE);
        // SDSS is not among the offered sources DSS and 2MASS, so only 2MASS may be selected; the
        // list must not fall back to selecting its first entry, DSS.
        readme.set(ReadmeMetaData.PreImaging.Keys.SOURCES, "2MASS,SDSS");
        dialogue = new ReadmeDialogue(null, new ReadmeDocument(null, readme, metaData(), true));

        JList<?> options = (JList<?>) find(dialogue.getContentPane(), "options");
        assertEquals(Arrays.asList("2MASS"), options.getSelectedValuesList());
    }

    /**
     * The document holds, under a Readme root, one element with an empty Data child for each key
     * the dialogue uses.
     */
    private static Readme readme(Readme.Status status) {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Readme");
        for (String key : new String[] { "EstimatedTime", "Seeing", ReadmeMetaData.PreImaging.Keys.IS_PRE_IMAGING,
                ReadmeMetaData.PreImaging.Keys.SOURCES, ReadmeMetaData.PreImaging.Keys.OTHER_SOURCES,
                ReadmeMetaData.PreImaging.Keys.REQUIREMENTS }) {
            root.addElement(key).addElement("Data");
        }
        Readme readme = new Readme();
        readme.setRunId(60);
        readme.setStatus(status);
        readme.setDocument(document);
        return readme;
    }

    /**
     * One description field EstimatedTime, one three-state checklist question Seeing, and a
     * pre-imaging section offering DSS and 2MASS.
     */
    private static ReadmeMetaData metaData() {
        return new ReadmeMetaData(
                Arrays.asList(new ReadmeMetaData.Description("EstimatedTime", "Estimated time", "", "time", true, 80)),
                Arrays.asList(new ReadmeMetaData.ChecklistQuestion("Seeing", "ThreeStateBooleanType",
                        "Are the seeing constraints set?")),
                new ReadmeMetaData.PreImaging(Arrays.asList("DSS", "2MASS"), true));
    }

    /**
     * Depth-first search in component order that returns the first component with the name, or
     * null, which fails the test at the first method call on it.
     */
    private static Component find(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
