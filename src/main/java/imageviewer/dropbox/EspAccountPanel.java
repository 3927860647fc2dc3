/*
 * Wizard page for the sharing-service account. The user types an email and password and picks one
 * of two radio options; the page then either logs in or creates an account on a background thread.
 * A step counter records which view is showing. The show methods set it on the calling thread and
 * hand the widget change to a task run on the event thread. canGoNext reads the step and the radio
 * choice, copies the typed credentials into the shared sender account, saves them to the client
 * settings and starts the worker. The validators keep the status icons and the Next action in line
 * with the fields as they are edited.
 */
package imageviewer.dropbox;

import com.jidesoft.swing.JideButton;

import imageviewer.ImageViewer;
import imageviewer.settings.ClientSettings;
import imageviewer.storage.CloudAccountInfo;
import imageviewer.storage.SharingClient;
import imageviewer.utility.GUIUtil;

import elrono.util.StringReplacer;
import elrono.util.StringUtil;
import elrono.resources.ServiceLocator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EspAccountPanel extends DropboxPagePanel {

	/**
	 * Public flag taken from startLogin's firstStart argument. It is true for the login started by
	 * markInitialized and false for the one started from canGoNext.
	 */
	public boolean working = true;
	/**
	 * Current view: 0 account form, 1 creating account, 2 logging in, 3 cannot log in, 4 logged
	 * in. Only 0 and 4 change what canGoNext does.
	 */
	private int step = 0;

	public EspAccountPanel(ImageViewer inViewer, ShareDialog inList) {
		super(inViewer, inList);
	}

	@Override
	public void markInitialized() {
		// Components must exist before listeners attach to their fields. The logging-in view is
		// requested before the first login thread starts, so step is already 2 while it runs. The
		// superclass call comes last.
		initComponents();
		addDocumentListeners();
		showLoggingIn();
		startLogin(true, false);
		super.markInitialized();
	}

	/**
	 * Each of the three fields gets its own listener type, all given this panel. initComponents
	 * must run first, because until then the fields are null and getDocument would throw.
	 */
	protected void addDocumentListeners() {
		passwordField.getDocument().addDocumentListener(
				new DialogDocumentListener(this));
		confirmPasswordField.getDocument().addDocumentListener(
				new ContentDocumentListener(this));
		emailField.getDocument().addDocumentListener(
				new TitleDocumentListener(this));
	}

	@Override
	public boolean canGoNext() {
		// Only the account form (step 0) and the logged-in view (step 4) act; every other step
		// returns false and changes nothing. With newAccountRadio selected (labelled from the
		// espAccountExisting key), a login thread is started. With existingAccountRadio selected,
		// an account-creation thread is started instead.
		if (step == 0 && newAccountRadio.isSelected()) {
			// The view switch sets step to 2 at once, so a second call before the step changes
			// again falls to the final else and does nothing.
			showLoggingIn();
			saveCredentials();
			// Copying and saving finish on the calling thread before the login thread starts.
			loginOnEsp();

			// firstStart false clears working; isLogin true is passed on to DropboxLoginTask.
			startLogin(false, true);
			// Returning false keeps the wizard on this page while the login thread runs.
			return false;
		} else if (step == 0 && existingAccountRadio.isSelected()) {
			// Step becomes 1 here, so repeated calls also do nothing while the account is being
			// created.
			showCreatingAccount();
			saveCredentials();
			loginOnEsp();
			// By now the credentials sit in both the sender account and the client settings,
			// before the creation thread starts.
			createUserOnEsp();
			return false;
		} else if (step == 4) {
			// At step 4 the page both asks the controller to go to the next page and returns true.
			getController().goToNextPage();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Picks the hint under the form from the selected radio. With neither selected, the text is
	 * left as it is.
	 */
	private void updateExistingExplanation() {
		if (newAccountRadio.isSelected()) {
			existingNextExplLabel.setText(ServiceLocator.getResources()
					.getString("share.throughDropbox.espAccountExistingNextExpl"));
		} else if (existingAccountRadio.isSelected()) {
			existingNextExplLabel.setText(ServiceLocator.getResources()
					.getString("share.throughDropbox.espAccountNotExistingNextExpl"));
		}
	}

	/**
	 * Each show method sets step synchronously and only defers the widget change to the event
	 * thread, so step can run ahead of what is on screen for a moment.
	 */
	private void showLoggingIn() {
		step = 2;
		GUIUtil.runOnEventThread(new ShowLoggingInTask(this), false);
	}

	final void showCannotLogin() {
		// Step 3 sends canGoNext to its final branch, so Next does nothing from this view.
		step = 3;
		GUIUtil.runOnEventThread(new ShowCannotLoginTask(this), false);
	}

	final void showLoggedOut() {
		step = 0;
		GUIUtil.runOnEventThread(new ShowAccountFormTask(this), false);
	}

	final void showLoggedIn() {
		// Step 4 is the only state in which canGoNext returns true.
		step = 4;
		GUIUtil.runOnEventThread(new ShowStatusPanelTask(this), false);
	}

	private void showCreatingAccount() {
		step = 1;
		GUIUtil.runOnEventThread(new ShowCreatingTask(this), false);
	}

	/**
	 * Copies the trimmed email and the untrimmed password into the shared sender account, which
	 * loginOnEsp then copies into the client settings.
	 */
	private void saveCredentials() {
		CloudAccountInfo accountInfo = getController().getShareOptions().getSenderAccount();
		accountInfo.setUserEmail(emailField.getText().trim());
		accountInfo.setUserPassword(new String(passwordField.getPassword()));
	}

	/**
	 * Copies the logged-in account into the client settings, then writes the user file. A failed
	 * write is only printed, and the copy above is not undone.
	 */
	final void loginOnEsp() {
		CloudAccountInfo accountInfo = getController().getShareOptions().getSenderAccount();
		ClientSettings clientSettings = ClientSettings.getInstance();
		clientSettings.getSenderUserAccount().copyFrom(accountInfo);
		try {
			clientSettings.saveUserFile();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts DropboxLoginTask on a new thread at normal priority and returns at once; the task
	 * gets this panel and the isLogin flag.
	 */
	private void startLogin(boolean firstStart, boolean isLogin) {
		working = firstStart;
		DropboxLoginTask task = new DropboxLoginTask(this,
				isLogin);

		Thread thread = new Thread(task, "LoggingInToEspThread");
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}

	/**
	 * Starts AccountCreationTask on its own named thread at normal priority and returns at once,
	 * leaving step at 1.
	 */
	private void createUserOnEsp() {
		AccountCreationTask task = new AccountCreationTask(this);

		Thread thread = new Thread(task, "CreateUserOnEspThread");
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}

	/**
	 * A password shorter than 8 characters marks both password icons invalid and returns before
	 * the confirm field is compared. For example, "abc1234" has 7 characters and fails. The
	 * confirm field is checked only while it is visible, which is when existingAccountRadio is
	 * selected.
	 */
	private boolean validatePasswords() {
		if (new String(passwordField.getPassword()).length() < 8) {
			passwordIconLabel.setIcon(this.invalidIcon);
			confirmIconLabel.setIcon(this.invalidIcon);
			return false;
		} else {
			passwordIconLabel.setIcon(this.validIcon);
		}
		if (confirmPasswordField.isVisible()) {
			if (!StringUtil.areEqual(new String(passwordField.getPassword()),
					new String(confirmPasswordField.getPassword()))) {
				confirmIconLabel.setIcon(this.invalidIcon);
				return false;
			} else {
				confirmIconLabel.setIcon(this.validIcon);
			}
		}
		return true;
	}

	/**
	 * Judges the trimmed text, so leading or trailing spaces alone do not make an address invalid.
	 * The icon is set on every call.
	 */
	private boolean validateEmail() {
		boolean emailValid = StringReplacer.isValidEmail(emailField.getText()
				.trim());
		if (emailValid) {
			emailIconLabel.setIcon(validIcon);
		} else {
			emailIconLabel.setIcon(invalidIcon);
		}
		return emailValid;
	}

	/**
	 * Both validators run into local variables before the test, so both sets of icons update even
	 * when the first check fails. The result also shows or hides nextExplLabel and enables or
	 * disables the controller's Next action.
	 */
	final boolean updateNextButtonState() {
		boolean validPasswords = validatePasswords();
		boolean validEmail = validateEmail();

		if (validPasswords && validEmail) {
			nextExplLabel.setVisible(true);
			getController().getNextAction().setEnabled(true);
			return true;
		} else {
			nextExplLabel.setVisible(false);
			getController().getNextAction().setEnabled(false);
			return false;
		}
	}

	/**
	 * Creates every widget and builds five panels with GroupLayout: the account form (accountPanel
	 * holding accountDataPanel), cannot-login, logged-in, logging-in and creating. None of them is
	 * added to this panel here; the panel itself only gets a BorderLayout at the end.
	 */
	private void initComponents() {

		radioGroup = new ButtonGroup();
		accountPanel = new JPanel();
		accountDataPanel = new JPanel();
		emailLabel = new JLabel();
		emailField = new JTextField();
		emailIconLabel = new JLabel();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		passwordIconLabel = new JLabel();
		forgotPasswordButton = new JideButton();
		confirmPasswordLabel = new JLabel();
		confirmPasswordField = new JPasswordField();
		confirmIconLabel = new JLabel();
		// spacer is fixed at 11 pixels high and may stretch to 32767 wide; passwordSpacer is fixed
		// at 50 by 20 before size linking.
		spacer = new javax.swing.Box.Filler(new Dimension(0, 11), new Dimension(
				0, 11), new Dimension(32767, 11));
		passwordSpacer = new javax.swing.Box.Filler(new Dimension(50, 20),
				new Dimension(50, 20), new Dimension(50, 20));
		passwordExplLabel = new JLabel();
		existingNextExplLabel = new JLabel();
		newAccountRadio = new JRadioButton();
		existingAccountRadio = new JRadioButton();
		notLoggedLabel = new JLabel();
		cannotLoginPanel = new JPanel();
		cannotLoginLabel = new JLabel();
		loggedInPanel = new JPanel();
		loggedInAsLabel = new JLabel();
		userNameLabel = new JLabel();
		changeUserButton = new JButton();
		nextExplLabel = new JLabel();
		loggingInPanel = new JPanel();
		loggingInLabel = new JLabel();
		loggingInProgressBar = new JProgressBar();
		creatingPanel = new JPanel();
		creatingLabel = new JLabel();
		creatingProgressBar = new JProgressBar();

		accountDataPanel.setBorder(BorderFactory
				.createTitledBorder(ServiceLocator.getResources().getString(
						"share.throughDropbox.espAccountUserAccountData")));

		emailLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountEmail"));

		// Every status icon starts invalid and changes only when a validator runs.
		emailIconLabel.setIcon(invalidIcon);
		emailIconLabel.setText("   ");

		passwordLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountPassword"));

		passwordIconLabel.setIcon(invalidIcon);
		passwordIconLabel.setText("   ");

		forgotPasswordButton.setForeground(new java.awt.Color(0, 153, 204));
		forgotPasswordButton.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountForgotMyPassword"));
		forgotPasswordButton
				.setButtonStyle(3);
		forgotPasswordButton
				.addActionListener(new ForgotPasswordListener(this));

		confirmPasswordLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountPasswordConfirm"));
		// The confirm row, the password explanation and its spacer start hidden, matching the
		// default selection of newAccountRadio. The two radio handlers toggle them.
		confirmPasswordLabel.setVisible(false);

		confirmPasswordField.setVisible(false);

		confirmIconLabel.setIcon(invalidIcon);
		confirmIconLabel.setText("   ");
		confirmIconLabel.setVisible(false);

		passwordSpacer.setVisible(false);

		// The explanation font is one point below the label's default size: 12 becomes 11.
		passwordExplLabel.setFont(passwordExplLabel.getFont().deriveFont(
				passwordExplLabel.getFont().getSize() - 1f));
		passwordExplLabel.setForeground(new Color(102, 102, 102));
		passwordExplLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountPasswordExpl"));
		passwordExplLabel.setVisible(false);

		javax.swing.GroupLayout accountDataPanelLayout = new javax.swing.GroupLayout(
				accountDataPanel);
		accountDataPanel.setLayout(accountDataPanelLayout);
		// Horizontally, the email and password rows run label, gap, field, icon, and the password
		// row adds the forgot button 18 pixels after its icon. The confirm icon shares the
		// password icon's column, and the explanation row indents past passwordSpacer. The email
		// field is pinned at 300 pixels; the explanation label prefers 492 pixels and may grow
		// without limit.
		accountDataPanelLayout
				.setHorizontalGroup(accountDataPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								accountDataPanelLayout
										.createSequentialGroup()
										.addGroup(
												accountDataPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																accountDataPanelLayout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addComponent(
																				passwordSpacer,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				passwordExplLabel,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				492,
																				Short.MAX_VALUE))
														.addGroup(
																accountDataPanelLayout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addGroup(
																				accountDataPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addGroup(
																								accountDataPanelLayout
																										.createSequentialGroup()
																										.addComponent(
																												emailLabel)
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																										.addComponent(
																												emailField,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												300,
																												javax.swing.GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												emailIconLabel))
																						.addGroup(
																								accountDataPanelLayout
																										.createSequentialGroup()
																										.addComponent(
																												passwordLabel)
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																										.addComponent(
																												passwordField,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addGroup(
																												accountDataPanelLayout
																														.createParallelGroup(
																																javax.swing.GroupLayout.Alignment.LEADING)
																														.addGroup(
																																accountDataPanelLayout
																																		.createSequentialGroup()
																																		.addComponent(
																																				passwordIconLabel)
																																		.addGap(18,
																																				18,
																																				18)
																																		.addComponent(
																																				forgotPasswordButton,
																																				javax.swing.GroupLayout.PREFERRED_SIZE,
																																				javax.swing.GroupLayout.DEFAULT_SIZE,
																																				javax.swing.GroupLayout.PREFERRED_SIZE))
																														.addComponent(
																																confirmIconLabel)))
																						.addGroup(
																								accountDataPanelLayout
																										.createSequentialGroup()
																										.addComponent(
																												confirmPasswordLabel)
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																										.addComponent(
																												confirmPasswordField,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.PREFERRED_SIZE))))
														.addGroup(
																accountDataPanelLayout
																		.createSequentialGroup()
																		.addGap(200, 200, 200)
																		.addComponent(
																				spacer,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)))
										.addContainerGap()));

		// Linked components take the largest preferred width among them, so all three fields come
		// out equally wide.
		accountDataPanelLayout
				.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {
						confirmPasswordField, passwordField, emailField });

		// The labels and passwordSpacer share one width, so the explanation line starts at the
		// same x as the fields.
		accountDataPanelLayout
				.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {
						confirmPasswordLabel, passwordLabel, emailLabel,
						passwordSpacer });

		// Vertically the rows stack email, password, explanation and confirm, with the spacer
		// right below and any extra height left at the bottom. The forgot button sits beside the
		// password row without joining its baseline.
		accountDataPanelLayout
				.setVerticalGroup(accountDataPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								accountDataPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												accountDataPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																emailLabel)
														.addComponent(
																emailField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																emailIconLabel))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												accountDataPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																accountDataPanelLayout
																		.createParallelGroup(
																				javax.swing.GroupLayout.Alignment.BASELINE)
																		.addComponent(
																				passwordField,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				passwordIconLabel)
																		.addComponent(
																				passwordLabel))
														.addComponent(
																forgotPasswordButton,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												accountDataPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																passwordSpacer,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																passwordExplLabel,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												accountDataPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																confirmPasswordLabel)
														.addComponent(
																confirmPasswordField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																confirmIconLabel))
										.addGap(0, 0, 0)
										.addComponent(
												spacer,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGap(0, 0, Short.MAX_VALUE)));

		// Vertical linking gives the three fields one height.
		accountDataPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL,
				new Component[] { confirmPasswordField, passwordField,
						emailField });

		// The starting hint is the one updateExistingExplanation picks for newAccountRadio, which
		// is selected just below.
		existingNextExplLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountExistingNextExpl"));

		// Both radios share radioGroup, so selecting one clears the other; newAccountRadio is the
		// default.
		radioGroup.add(newAccountRadio);
		newAccountRadio.setSelected(true);
		newAccountRadio.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountExisting"));
		newAccountRadio.addActionListener(new NewAccountListener(this));

		radioGroup.add(existingAccountRadio);
		existingAccountRadio.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountNotExisting"));
		existingAccountRadio.addActionListener(new ExistingAccountListener(this));

		notLoggedLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountNotLogged"));

		// From the top: the not-logged label, the two radios, the form and the hint, with 18-pixel
		// gaps. The form is stretched across the full width.
		javax.swing.GroupLayout accountPanelLayout = new javax.swing.GroupLayout(
				accountPanel);
		accountPanel.setLayout(accountPanelLayout);
		accountPanelLayout
				.setHorizontalGroup(accountPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								accountPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												accountPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																accountDataPanel,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(
																newAccountRadio)
														.addComponent(
																existingAccountRadio)
														.addGroup(
																accountPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				existingNextExplLabel,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addGap(0,
																				0,
																				Short.MAX_VALUE))
														.addComponent(
																notLoggedLabel))
										.addContainerGap()));
		accountPanelLayout
				.setVerticalGroup(accountPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								accountPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(
												notLoggedLabel,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18)
										.addComponent(
												newAccountRadio,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												existingAccountRadio,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18)
										.addComponent(
												accountDataPanel,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18)
										.addComponent(
												existingNextExplLabel,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		// The label prefers 437 pixels and may grow; at least 105 pixels of space stay below it.
		cannotLoginLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountCannotLogin"));

		javax.swing.GroupLayout cannotLoginPanelLayout = new javax.swing.GroupLayout(
				cannotLoginPanel);
		cannotLoginPanel.setLayout(cannotLoginPanelLayout);
		cannotLoginPanelLayout
				.setHorizontalGroup(cannotLoginPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								cannotLoginPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(
												cannotLoginLabel,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												437, Short.MAX_VALUE)
										.addContainerGap()));
		cannotLoginPanelLayout
				.setVerticalGroup(cannotLoginPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								cannotLoginPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(cannotLoginLabel)
										.addContainerGap(
												105,
												Short.MAX_VALUE)));

		loggedInAsLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountLoggedInAs"));

		// Bold is OR-ed into the current style, so any existing style bits such as italic are
		// kept.
		userNameLabel.setFont(userNameLabel.getFont().deriveFont(
				userNameLabel.getFont().getStyle() | Font.BOLD));
		userNameLabel.setText(" ");

		changeUserButton.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountChangeUser"));
		changeUserButton.addActionListener(new ChangeUserListener(this));

		nextExplLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountLoggedInNextExpl"));

		javax.swing.GroupLayout loggedInPanelLayout = new javax.swing.GroupLayout(
				loggedInPanel);
		loggedInPanel.setLayout(loggedInPanelLayout);
		// The logged-in column keeps at least 338 pixels free to its right.
		loggedInPanelLayout
				.setHorizontalGroup(loggedInPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								loggedInPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												loggedInPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																loggedInAsLabel)
														.addComponent(
																userNameLabel)
														.addComponent(
																changeUserButton)
														.addComponent(
																nextExplLabel,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap(
												338, Short.MAX_VALUE)));
		loggedInPanelLayout
				.setVerticalGroup(loggedInPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								loggedInPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(loggedInAsLabel)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(userNameLabel)
										.addGap(18, 18, 18)
										.addComponent(changeUserButton)
										.addGap(18, 18, 18)
										.addComponent(
												nextExplLabel,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		loggingInLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountLoggingIn"));

		// The bar animates without a value, showing activity with no percentage.
		loggingInProgressBar.setIndeterminate(true);

		javax.swing.GroupLayout loggingInPanelLayout = new javax.swing.GroupLayout(
				loggingInPanel);
		loggingInPanel.setLayout(loggingInPanelLayout);
		// The label sits above the bar, with at least 296 pixels free to the right.
		loggingInPanelLayout
				.setHorizontalGroup(loggingInPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								loggingInPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												loggingInPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																loggingInLabel)
														.addComponent(
																loggingInProgressBar,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap(296, Short.MAX_VALUE)));
		loggingInPanelLayout
				.setVerticalGroup(loggingInPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								loggingInPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(loggingInLabel)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												loggingInProgressBar,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		creatingLabel.setText(ServiceLocator.getResources().getString(
				"share.throughDropbox.espAccountCreating"));

		creatingProgressBar.setIndeterminate(true);

		javax.swing.GroupLayout creatingPanelLayout = new javax.swing.GroupLayout(
				creatingPanel);
		creatingPanel.setLayout(creatingPanelLayout);
		// Same shape as the logging-in panel, with at least 236 pixels free to the right.
		creatingPanelLayout
				.setHorizontalGroup(creatingPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								creatingPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												creatingPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																creatingLabel)
														.addComponent(
																creatingProgressBar,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap(236, Short.MAX_VALUE)));
		creatingPanelLayout
				.setVerticalGroup(creatingPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								creatingPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(creatingLabel)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												creatingProgressBar,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		setLayout(new java.awt.BorderLayout());

	}

	/**
	 * Both radio handlers have the same body and read the radios' current state, so either one
	 * brings the form in line with whichever radio is selected. The confirm row and explanation
	 * show for existingAccountRadio; the forgot button shows for newAccountRadio.
	 */
	final void onExistingSelected(ActionEvent evt) {
		updateExistingExplanation();
		forgotPasswordButton.setVisible(newAccountRadio.isSelected());
		passwordSpacer.setVisible(existingAccountRadio.isSelected());
		passwordExplLabel.setVisible(existingAccountRadio.isSelected());
		confirmPasswordLabel.setVisible(existingAccountRadio.isSelected());
		confirmPasswordField.setVisible(existingAccountRadio.isSelected());
		confirmIconLabel.setVisible(existingAccountRadio.isSelected());
		// Visibility changes alter the GroupLayout rows, so the panel is laid out and painted
		// again. Next is rechecked afterwards because validatePasswords compares the confirm field
		// only while it is visible.
		accountDataPanel.revalidate();
		accountDataPanel.repaint();
		updateNextButtonState();
	}

	/**
	 * Same steps as onExistingSelected; a change to one handler needs the same change in the
	 * other.
	 */
	final void onNewAccountSelected(ActionEvent evt) {
		updateExistingExplanation();
		forgotPasswordButton.setVisible(newAccountRadio.isSelected());
		passwordSpacer.setVisible(existingAccountRadio.isSelected());
		passwordExplLabel.setVisible(existingAccountRadio.isSelected());
		confirmPasswordLabel.setVisible(existingAccountRadio.isSelected());
		confirmPasswordField.setVisible(existingAccountRadio.isSelected());
		confirmIconLabel.setVisible(existingAccountRadio.isSelected());
		accountDataPanel.revalidate();
		accountDataPanel.repaint();
		updateNextButtonState();
	}

	/**
	 * Blanks the email, password and storage token on the shared sender account and the export
	 * target's access token, then asks the controller to refresh its pages. After that it empties
	 * the fields, selects newAccountRadio directly and ends on the account form with step 0.
	 */
	final void onChangeUser(ActionEvent evt) {
		CloudAccountInfo accountInfo = this.getController().getShareOptions()
				.getSenderAccount();
		accountInfo.setUserEmail("");
		accountInfo.setUserPassword("");
		accountInfo.setStorageAccessToken("");
		getController().getShareOptions().getExportTarget().setAccessToken("");
		getController().refreshPages();
		emailField.setText("");
		passwordField.setText("");
		existingAccountRadio.setSelected(false);
		newAccountRadio.setSelected(true);
		updateExistingExplanation();
		showLoggedOut();
	}

	/**
	 * Builds the reset address from the trimmed email and opens it in the browser. A malformed
	 * address or a failed open is only printed; the user sees nothing.
	 */
	final void onForgotPassword(ActionEvent evt) {
		try {
			URL url = new URL(SharingClient.buildForgotPasswordUrl(emailField
					.getText().trim()));
			ImageViewer.getInstance();
			ImageViewer.openInBrowser(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Widgets created in initComponents. The five state panels, changeUserButton and userNameLabel
	 * have package access, so other classes in this package can reach them.
	 */
	private JRadioButton newAccountRadio;
	private javax.swing.Box.Filler spacer;
	private JLabel cannotLoginLabel;
	JPanel cannotLoginPanel;
	JButton changeUserButton;
	private JLabel creatingLabel;
	private JProgressBar creatingProgressBar;
	JPanel creatingPanel;
	private JRadioButton existingAccountRadio;
	private ButtonGroup radioGroup;
	private JPasswordField confirmPasswordField;
	private JLabel confirmPasswordLabel;
	private JLabel confirmIconLabel;
	private JPasswordField passwordField;
	private JLabel passwordLabel;
	private JLabel passwordIconLabel;
	private JLabel emailLabel;
	private JTextField emailField;
	private JLabel emailIconLabel;
	private JideButton forgotPasswordButton;
	private JLabel loggedInAsLabel;
	JLabel userNameLabel;
	JPanel loggedInPanel;
	private JLabel loggingInLabel;
	private JProgressBar loggingInProgressBar;
	JPanel loggingInPanel;
	private JLabel nextExplLabel;
	private JLabel existingNextExplLabel;
	private JLabel notLoggedLabel;
	JPanel accountPanel;
	private javax.swing.Box.Filler passwordSpacer;
	private JPanel accountDataPanel;
	private JLabel passwordExplLabel;
}
