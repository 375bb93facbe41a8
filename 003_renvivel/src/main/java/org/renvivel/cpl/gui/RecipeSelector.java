/*
 * Gathers the recipes of several libraries into one single-choice list and shows the chosen
 * recipe's name, library and description beside it. A confirmed choice becomes a call to
 * approveSelection, and Cancel becomes a call to cancelSelection. The list's selection drives both
 * the description text and whether OK is enabled, so OK can fire only while a recipe is chosen. A
 * double click on a chosen recipe takes the same path as OK. Subclasses override the two hooks and
 * read the choice through getSelectedRecipe.
 */
package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;

/**
 * Panel choosing one recipe of some recipe libraries: the list of their recipes, the chosen
 * recipe's description, and OK and Cancel buttons (a double click is OK too). Subclasses say
 * what OK and Cancel do.
 */
public class RecipeSelector extends JPanel {

    private final JList recipeList_;
    private final JTextArea descArea_;
    private final Action okAction_;

    /**
     * @param  libs  the libraries whose recipes are offered
     */
    public RecipeSelector( RecipeLibrary[] libs ) {
        super( new BorderLayout() );
        // Null entries of libs are skipped; recipes keep the order of their libraries, then their
        // order within each library, and duplicates are kept.
        java.util.List items = new java.util.ArrayList();
        for ( int i = 0; i < libs.length; i++ ) {
            if ( libs[ i ] != null ) {
                Recipe[] recipes = libs[ i ].getRecipes();
                for ( int j = 0; j < recipes.length; j++ ) {
                    items.add( recipes[ j ] );
                }
            }
        }
        recipeList_ = new JList( items.toArray() );
        recipeList_.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        descArea_ = new JTextArea( 6, 30 );
        descArea_.setEditable( false );
        descArea_.setLineWrap( true );
        descArea_.setWrapStyleWord( true );
        okAction_ = new AbstractAction( "OK" ) {
            public void actionPerformed( ActionEvent evt ) {
                approveSelection();
            }
        };
        // OK starts disabled because a new list has no selection; the selection listener below is
        // what enables it.
        okAction_.setEnabled( false );
        recipeList_.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent evt ) {
                // Runs on every selection change, including clearing; with no recipe the text area
                // is emptied and OK disabled. For a recipe shown as "flat" from a library shown as
                // "lib", the text reads "flat (lib)", a blank line, then the description.
                Recipe r = getSelectedRecipe();
                okAction_.setEnabled( r != null );
                descArea_.setText( r == null ? ""
                                             : r + " (" + r.getLibrary() + ")\n\n"
                                               + r.getDescription() );
            }
        } );
        recipeList_.addMouseListener( new MouseAdapter() {
            public void mouseClicked( MouseEvent evt ) {
                // The null check keeps a double click from approving when nothing is selected, for
                // example in an empty list.
                if ( evt.getClickCount() == 2 && getSelectedRecipe() != null ) {
                    approveSelection();
                }
            }
        } );
        JScrollPane listScroller = new JScrollPane( recipeList_ );
        // Gives the list side a preferred size of 200 by 200 pixels, which the split pane uses
        // when first placing its divider.
        listScroller.setPreferredSize( new Dimension( 200, 200 ) );
        JSplitPane split = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT,
                                           GUIUtils.wrapInBorder( listScroller, "Recipes" ),
                                           GUIUtils.wrapInBorder( new JScrollPane( descArea_ ),
                                                                  "Current recipe" ) );
        add( split, BorderLayout.CENTER );
        JPanel buttons = new JPanel();
        buttons.add( new JButton( okAction_ ) );
        buttons.add( new JButton( new AbstractAction( "Cancel" ) {
            public void actionPerformed( ActionEvent evt ) {
                cancelSelection();
            }
        } ) );
        add( buttons, BorderLayout.SOUTH );
    }

    /**
     * @return  the recipe chosen, or null
     */
    public Recipe getSelectedRecipe() {
        // The cast holds because the list was built only from Recipe objects; getSelectedValue
        // gives null when nothing is selected.
        return (Recipe) recipeList_.getSelectedValue();
    }

    /**
     * Called on OK. Does nothing here.
     */
    protected void approveSelection() {
    }

    /**
     * Called on Cancel. Does nothing here.
     */
    protected void cancelSelection() {
    }
}
