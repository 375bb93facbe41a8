/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.config.CommandButtonLabelInfo;
import org.springframework.richclient.command.config.CommandFaceDescriptor;

/**
 * A named command (its bean name) with a label, icon, caption, enabled and visible state, shown
 * as buttons and menu items. A label not set is read from the messages as "&lt;id&gt;.label".
 */
public abstract class AbstractCommand implements BeanNameAware {

	private String id;

	private boolean enabled = true;

	private boolean visible = true;

	private final CommandFaceDescriptor faceDescriptor = new CommandFaceDescriptor();

	private final Map parameters = new HashMap();

	private final java.util.List<AbstractButton> buttons = new java.util.ArrayList<AbstractButton>();

	protected AbstractCommand() {
	}

	protected AbstractCommand(String id) {
		this.id = id;
	}

	public void setBeanName(String name) {
		if (id == null) {
			id = name;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CommandFaceDescriptor getFaceDescriptor() {
		return faceDescriptor;
	}

	/** The label, from the face or else from the messages, without its mnemonic marker. */
	public String getText() {
		if (faceDescriptor.getText() == null && id != null && Application.isLoaded()) {
			MessageSource messages = Application.instance().getApplicationContext();
			if (messages != null) {
				String label = messages.getMessage(id + ".label", null, null, Locale.getDefault());
				if (label != null) {
					// Every ampersand is dropped and no mnemonic is set, unlike Spring Rich
					// Client, which makes the marked character the mnemonic.
					faceDescriptor.setText(label.replace("&", ""));
				}
			}
		}
		return faceDescriptor.getText() != null ? faceDescriptor.getText() : id;
	}

	public void setLabel(CommandButtonLabelInfo label) {
		faceDescriptor.setText(label.getText());
		faceDescriptor.setAccelerator(label.getAccelerator());
		updateButtons();
	}

	public void setLabel(String label) {
		faceDescriptor.setText(label);
		updateButtons();
	}

	public void setIcon(Icon icon) {
		faceDescriptor.setIcon(icon);
		updateButtons();
	}

	public void setCaption(String caption) {
		faceDescriptor.setCaption(caption);
		updateButtons();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateButtons();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		updateButtons();
	}

	public Map getParameters() {
		return parameters;
	}

	public Object getParameter(Object key) {
		return parameters.get(key);
	}

	public void addParameter(Object key, Object value) {
		parameters.put(key, value);
	}

	public AbstractButton createButton() {
		return attach(new JButton());
	}

	public JMenuItem createMenuItem() {
		JMenuItem item = new JMenuItem();
		attach(item);
		KeyStroke accelerator = faceDescriptor.getAccelerator();
		if (accelerator != null) {
			item.setAccelerator(accelerator);
		}
		return item;
	}

	protected AbstractButton attach(AbstractButton button) {
		button.setName(id);
		buttons.add(button);
		button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				onButtonAction();
			}
		});
		updateButton(button);
		return button;
	}

	/** What a press of one of its buttons does. */
	protected abstract void onButtonAction();

	private void updateButtons() {
		for (AbstractButton button : buttons) {
			updateButton(button);
		}
	}

	private void updateButton(AbstractButton button) {
		button.setText(getText());
		button.setIcon(faceDescriptor.getIcon());
		button.setToolTipText(faceDescriptor.getCaption());
		button.setEnabled(enabled);
		button.setVisible(visible);
	}
}
