package org.renvivel.ohs.p2pp.gui;

import com.jgoodies.looks.plastic.theme.AbstractSkyTheme;

import javax.swing.plaf.ColorUIResource;

/**
 * A sample theme derived from AbstractSkyTheme.
 */

public class WhiteSky extends AbstractSkyTheme {

  // highlights - title bar color, text in list and menu
  protected ColorUIResource getPrimary1() {
    return new ColorUIResource(ColorUIResource.LIGHT_GRAY);
  }

  // highlights - menu background, selected button, rollov titles
  protected ColorUIResource getPrimary2() {
    return new ColorUIResource(ColorUIResource.BLACK);
  }

  // large remnant of plastic theme style
  protected ColorUIResource getPrimary3() {
    return new ColorUIResource(ColorUIResource.LIGHT_GRAY);
  }

  // window background color (white is default color)
  protected ColorUIResource getSecondary1() {
    return new ColorUIResource(ColorUIResource.LIGHT_GRAY);
  }

  // colours outpout in the main text box
  protected ColorUIResource getSecondary2() {
    return new ColorUIResource(ColorUIResource.LIGHT_GRAY);
  }

  // big splash of highlight colour (unselected buttons on popup, some checkbox
  // text)
  protected ColorUIResource getSecondary3() {
    return new ColorUIResource(ColorUIResource.WHITE);
  }

  // Background of the selected menu item: black.
  public ColorUIResource getMenuItemSelectedBackground() {
    return new ColorUIResource(ColorUIResource.BLACK);
  }

  // border outside of boxes, also the colour of borders in text
  public ColorUIResource getPrimaryControlShadow() {
    return new ColorUIResource(ColorUIResource.BLACK);
  }

}
