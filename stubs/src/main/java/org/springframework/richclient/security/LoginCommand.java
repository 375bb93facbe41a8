/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.security;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.acegisecurity.AuthenticationException;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * Shows the login dialog until the security manager accepts the user, or the user cancels (then,
 * with no one signed in, the application closes).
 */
public class LoginCommand extends ActionCommand {

	private ApplicationDialog dialog;

	private LoginForm form;

	private boolean closeOnCancel = true;

	public LoginCommand() {
		super("loginCommand");
	}

	public void setCloseOnCancel(boolean closeOnCancel) {
		this.closeOnCancel = closeOnCancel;
	}

	protected LoginForm createLoginForm() {
		return new LoginForm();
	}

	public String getDefaultUserName() {
		return "";
	}

	public boolean isClearPasswordOnFailure() {
		return true;
	}

	protected ApplicationDialog getDialog() {
		return dialog;
	}

	protected void postLogin() {
	}

	protected void doExecuteCommand() {
		form = createLoginForm();
		String defaultUser = getDefaultUserName();
		if (defaultUser != null && defaultUser.length() > 0) {
			form.getValueModel(LoginDetails.PROPERTY_USERNAME).setValue(defaultUser);
		}
		// This stub fixes the dialog title and the button texts in English, while Spring Rich
		// Client takes the texts of such dialogs and of the okCommand and cancelCommand buttons
		// from the application's message source.
		dialog = new ApplicationDialog("Login", null);
		final JDialog jDialog = dialog.getDialog();
		jDialog.setName("loginDialog");
		final JLabel message = new JLabel(" ");
		message.setName("loginMessage");
		JButton ok = new JButton("OK");
		ok.setName("okCommand");
		JButton cancel = new JButton("Cancel");
		cancel.setName("cancelCommand");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout());
		content.add(message, BorderLayout.NORTH);
		content.add(form.getControl(), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		jDialog.setContentPane(content);
		jDialog.getRootPane().setDefaultButton(ok);
		final boolean[] loggedIn = new boolean[1];
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!form.commit()) {
					message.setText("User name and password are required.");
					return;
				}
				ApplicationSecurityManager sm = (ApplicationSecurityManager) Application.services()
						.getService(ApplicationSecurityManager.class);
				try {
					sm.doLogin(form.getLoginDetails().createAuthenticationToken());
				} catch (AuthenticationException ex) {
					message.setText(ex.getMessage());
					if (isClearPasswordOnFailure()) {
						form.getValueModel(LoginDetails.PROPERTY_PASSWORD).setValue("");
					}
					return;
				}
				loggedIn[0] = true;
				postLogin();
				jDialog.dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jDialog.dispose();
			}
		});
		jDialog.pack();
		jDialog.setLocationRelativeTo(null);
		jDialog.setVisible(true);
		if (!loggedIn[0] && closeOnCancel && Application.isLoaded()) {
			ApplicationSecurityManager sm = (ApplicationSecurityManager) Application.services()
					.getService(ApplicationSecurityManager.class);
			if (sm.getAuthentication() == null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Application.instance().close();
					}
				});
			}
		}
	}
}
