/*
 * Before each test a minimal rich-client Application is set up on a context that holds only an
 * icon source, which is enough to build the dialog. After each test the dialog is disposed and the
 * Application's static instance is cleared, so the next test can set up its own. The test finds
 * the target's name field by its component name.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.HashMap;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.config.DefaultApplicationLifecycleAdvisor;
import org.springframework.richclient.image.DefaultImageSource;

/**
 * P2PP's OB dialog: its target form shows the OB's target, and renaming the target there goes
 * straight into the OB's target package.
 */
public class ObsBlockDialogTest {

    private ObsBlockDialog dialog;

    @Before
    public void startApplication() {
        StaticApplicationContext context = new StaticApplicationContext();
        ConstructorArgumentValues images = new ConstructorArgumentValues();
        // DefaultImageSource gets an empty map as its only constructor argument.
        images.addIndexedArgumentValue(0, new HashMap<String, Object>());
        context.registerBeanDefinition("iconSource",
                new RootBeanDefinition(DefaultImageSource.class, images, new MutablePropertyValues()));
        // The bean definition takes effect only once the context is refreshed.
        context.refresh();
        new Application(new DefaultApplicationLifecycleAdvisor()).setApplicationContext(context);
    }

    @After
    public void stopApplication() throws Exception {
        // The dialog is still null when the test failed before building it.
        if (dialog != null) {
            dialog.getDialog().dispose();
        }
        // Application keeps its instance in a private static field, which is cleared through
        // reflection; because the field is static, null serves as the target object.
        Field instance = Application.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void renamingTheTargetReachesTheOB() {
        TargetPackage target = new TargetPackage();
        target.setItemName("NGC 1097");
        ObsBlock ob = new ObsBlock();
        ob.setTargetPackage(target);

        dialog = new ObsBlockDialog(ob);
        JTextField name = (JTextField) find(dialog.getDialog().getContentPane(), "itemName");
        assertNotNull(name);
        assertEquals("NGC 1097", name.getText());

        // No commit follows setText: the new name reaches the target package at once.
        name.setText("NGC 1097 north");

        assertEquals("NGC 1097 north", target.getItemName());
    }

    /**
     * Searches the component tree depth-first, checking a child's own name before its children;
     * returns the first match, or null when no component has the name.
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
