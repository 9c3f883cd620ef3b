/*
 * Preferences dialog that edits a GlobalOptions instance held in in and produces a new instance in
 * result. createDialogArea builds three titled groups and an OK/Cancel/Reset row, then applyIcon
 * loads every control from in and updateEnabledStates greys out controls whose option is switched
 * off. validateAndCollect checks the output-folder choice and, if it passes, builds result as a
 * new GlobalOptions from in with each edited field overwritten; in itself is not modified there.
 * Suppressed errors and the page display unit are held in fields rather than controls and copied
 * into result as they are.
 */
package com.galdalix.deskunpdf.options;

import com.galdalix.common.app.PromptableActionDecision;
import com.galdalix.common.app.SuppressedErrorAndWarnings;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.Utils;
import com.galdalix.controller.Ui;
import com.galdalix.stingray.options.GlobalOptions;
import com.galdalix.swingapp.app.ReportableDialog;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.resources.WidgetBinding;
import com.galdalix.swingapp.widget.TitleAreaDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class GlobalOptionsDialog extends TitleAreaDialog
{
	// PUBLIC
	public final GlobalOptions getResult()
	{
		return result;
	}

	// PROTECTED
	@Override protected final void createDialogArea(JPanel parent)
	{
		parent.setBorder(new EmptyBorder(2, 8, 8, 8));

		JPanel fillCenter = new JPanel();
		parent.add(fillCenter);

		VerticalLayout fa = new VerticalLayout();
		fillCenter.setLayout(fa);

		// label
		JLabel p = new JLabel();
		p.setText("<html>" +
			"<body>" +
			"<h3>Preferences</h3><p>These options apply to all conversions.</p>" +
			"<p>&nbsp;</p>" +
			"</body></html>");
		p.setIcon(UiUtil.getIcon("image.preferences"));
		p.setBorder(new EmptyBorder(0, 4, 8, 4));

		fillCenter.add(p);

		// ENABLE PREVIEW
		{
		    JPanel cClass = createGroup(parent, "Conversion Settings and Preview");
	    	cClass.setLayout(new VerticalLayout());
		    parent.add(cClass);

			// "Enable &Preview Mode"
		    previewEnabled = createCheckBoxWithUpdate(cClass, "Enable &Preview Mode");

		    // "Highlight Te&xt Boundaries in Preview Mode"
	        JPanel sa = new JPanel();
	        cClass.add(sa);
	        // A flow panel holding an empty label before the checkbox, so the highlight option
	        // sits indented under the preview option.
	        sa.setLayout(new FlowLayout(10));

        	sa.add(new JLabel());
        	highlightTextBoundariesInPreview = createCheckBox(sa, "Highlight Te&xt Boundaries in Preview Mode");

        	// "Disable OCR &Functionality"
        	disableOCRModule = createCheckBoxWithUpdate(cClass, "Disable OCR &Functionality");
	    }

	    // FILE SETTINGS
	    {
        	JPanel cClass = createGroup(parent, "File Settings");
        	cClass.setLayout(new VerticalLayout());
		    parent.add(cClass);

		    // "Automatically &Open Converted Document"
        	autoLaunchAfterConversion = createCheckBox(cClass, "Automatically &Open Converted Document");

        	// "Write Output File to &Same Folder as PDF File"
        	outputFileSameDirAsInputFile = createCheckBoxWithUpdate(cClass, "Write Output File to &Same Folder as PDF File");
        	// Same-folder starts checked when no default output directory is stored; applyIcon
        	// does not set this checkbox.
        	outputFileSameDirAsInputFile.setSelected(Utils.isBlank(in.getDefaultOutputFileDirectory()));

        	// FOLDER	        
        	JPanel t2 = new JPanel();
	        cClass.add(t2);

	        BorderLayout bl = new BorderLayout(5, 0);
	        t2.setLayout(bl);
	        
	        // A blank label in the WEST slot indents the folder field under the same-folder
	        // checkbox.
	        t2.add(new JLabel("      "), BorderLayout.WEST);

	        defaultOutputFileDirectory = new JTextField();
			t2.add(defaultOutputFileDirectory, BorderLayout.CENTER);
			// Not editable by typing, so its text changes only through setText, e.g. from
			// chooseFileForField or applyIcon.
			defaultOutputFileDirectory.setEditable(false);
			
			browseOutputFileDirectory = createButton(t2, "Bro&wse...", BorderLayout.EAST);
			browseOutputFileDirectory.addActionListener(new FolderBrowseListener(this));

	        // "Append &Timestamp to Output Document Filename"
        	timestampAppendedToOutputFilename = createCheckBoxWithUpdate(cClass, "Append &Timestamp to Output Document Filename");

        	// "&Warn if closing application with multiple documents open"
        	warnIfAppExitWithMultipleTabs = createCheckBoxWithUpdate(cClass, "&Warn if closing application with multiple documents open");

            // Overwrite Output Documents
			JPanel panelOverwriteOutput = new JPanel();	        
	        cClass.add(panelOverwriteOutput);
	        panelOverwriteOutput.setLayout(new FlowLayout(5));
	        
	        createLabel(panelOverwriteOutput, "O&verwrite Existing Output Document:");
        	promptBeforeOverwriting = createComboBox(panelOverwriteOutput);
        	
        	// Binds the combo to the "globaloptions.overwrite" key set; applyIcon and
        	// validateAndCollect read and write the selection by key through WidgetBinding.
        	new WidgetBinding(promptBeforeOverwriting, "globaloptions.overwrite");			
	    }

        // NOTIFICATIONS
		{
			JPanel cClass = createGroup(parent, "Application Notifications");
	    	cClass.setLayout(new VerticalLayout());
		    parent.add(cClass);

		    // "Show Splas&h Screen When Application Starts"
		    if (OSNative.getOS() == 2)
			    showSplashScreen = createCheckBox(cClass, "Show Splas&h Screen When Application Starts");

			// "Notifications"
			JPanel panel = new JPanel();	        
	        cClass.add(panel);	        
	        panel.setLayout(new FlowLayout(5));

	        createLabel(panel, "Define Notifications:");

        	// "Notification &Handling"
        	JButton get = createButton(panel, "Notification &Handling");
        	get.addActionListener(new RefreshOptionsListener(this));
			
			// "Allow Galdalix to receive Quality Feedback information"
			qualityFeedback = createCheckBox(cClass, "Allow Galdalix to receive Quality Feedback information");
		}

	    // BOTTOM
	    {
	    	JPanel bottom = new JPanel();
	    	parent.add(bottom);

			bottom.setLayout(new FlowLayout(FlowLayout.RIGHT));
			bottom.setBorder(new EmptyBorder(2, 2, 2, 2));

			JPanel colours2 = new JPanel();
			colours2.setLayout(new GridLayout(0, 3, 5, 5));
	        bottom.add(colours2);

			JButton ok = createButton(colours2, "OK");
			ok.addActionListener(new ConfirmCloseListener(this));
			// Enter in the dialog triggers OK.
			getRootPane().setDefaultButton(ok);

			CancelDialogListener ls3 = new CancelDialogListener(this);
			JButton cancel = createButton(colours2, "Cancel");
			cancel.addActionListener(ls3);
			// The same CancelDialogListener handles the Cancel button and the Escape key.
			getRootPane().registerKeyboardAction(ls3, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

			JButton reset = createButton(colours2, "&Reset to Defaults");
			reset.addActionListener(new ResetOptionsListener(this));
		}
		
		// Called after every control has been created, because applyIcon and updateEnabledStates
		// write to all of them.
		applyIcon();		
	}

	///
	final void chooseFileForField(String prompt, JTextField field)
	{
		// Opens a save-file chooser seeded with the field's current text; a null result (no
		// choice) leaves the field unchanged.
		File f = app.chooseSaveFile(prompt, 
		               field.getText());
		if (f != null)
			field.setText(f.getAbsolutePath());		
	}
	
	final void applyIcon()
	{
		// The stored overwrite decision's alias is the key used to select the matching combo
		// entry.
		String promptOverwrite = in.getOverwriteOutput().getAlias();
				
		defaultOutputFileDirectory.setText(in.getDefaultOutputFileDirectory());
		previewEnabled.setSelected(in.isPreviewEnabled());
        disableOCRModule.setSelected(in.isDisableOCRModuleIfPresent());
        highlightTextBoundariesInPreview.setSelected(in.isDelimitTextBoundariesInPreview());
        autoLaunchAfterConversion.setSelected(in.isAutoLaunchAfterConversion());

        WidgetBinding.setSelectedKey(promptBeforeOverwriting, promptOverwrite);

        // The working set is replaced with the result of copy(), and editSuppressedErrors and
        // validateAndCollect use that object rather than the one obtained from in.
        suppressedErrorsAndWarnings =
        	in.getSuppressedErrorsAndWarnings().copy();

    	if (OSNative.getOS() == 2)
       		showSplashScreen.setSelected(in.isShowSplashScreen());

		timestampAppendedToOutputFilename.setSelected(in.isTimestampAppendedToOutputFilename());
		// Checked only for ASK; validateAndCollect maps checked back to ASK and unchecked to YES,
		// so any other stored decision shows unchecked and is saved as YES.
		warnIfAppExitWithMultipleTabs.setSelected(in.getAllowAppExitWithMultipleDocumentsOpen() 
												       == PromptableActionDecision.ASK);
		// There is no control for the page unit, so it is held here and written back unchanged.
		pageDisplayUnit = in.getPageDisplayUnit();

		qualityFeedback.setSelected(in.isQualityFeedbackEnabled());

		updateEnabledStates();
	}

	/**
	 * Returns false and shows an error when neither the same-folder checkbox nor a folder path is
	 * given; e.g. unchecked with a field of "  " trims to "" and fails. When same-folder is
	 * checked, any text in the field is discarded and "" is stored.
	 */
	final boolean validateAndCollect()
	{
		boolean sameFolder = outputFileSameDirAsInputFile.isSelected();
        String defaultOF = defaultOutputFileDirectory.getText().trim();
        
        if (!sameFolder && Utils.isBlank(defaultOF))
        {
        	applySize("Either specify an output file folder or check the\n" +
        				"\"Write Output File to Same Folder as PDF File\" checkbox");	         
	        return false;
        }
        
        if (sameFolder)
        	defaultOF = "";

        // Starts from the stored value so that, where the splash checkbox does not exist, result
        // keeps the value from in.
        boolean oldShowSS = in.isShowSplashScreen();
        if (OSNative.getOS() == 2)
            oldShowSS = showSplashScreen.isSelected();
		
		// Built from in, so fields without controls start from in; viewDetailPane and
		// currentProfile are also copied explicitly.
		result = new GlobalOptions(in);
        
        result.setDefaultOutputFileDirectory(defaultOF);
        result.setTimestampAppendedToOutputFilename(timestampAppendedToOutputFilename.isSelected());
        result.setPreviewEnabled(previewEnabled.isSelected());
		result.setQualityFeedbackEnabled(qualityFeedback.isSelected());
        result.setDelimitTextBoundariesInPreview(highlightTextBoundariesInPreview.isSelected());
        result.setOverwriteOutput(PromptableActionDecision.fromString(WidgetBinding.getSelectedKey(promptBeforeOverwriting)));
	   	result.setAllowAppExitWithMultipleDocumentsOpen(warnIfAppExitWithMultipleTabs.isSelected()
													? PromptableActionDecision.ASK 
													: PromptableActionDecision.YES);	    
        result.setAutoLaunchAfterConversion(autoLaunchAfterConversion.isSelected());
	    result.setViewDetailPane(in.isViewDetailPane());
	    result.setDisableOCRModuleIfPresent(disableOCRModule.isSelected());
	    result.setCurrentProfile(in.getCurrentProfile());
	    result.setSuppressedErrorsAndWarnings(suppressedErrorsAndWarnings);	   
	    result.setShowSplashScreen(oldShowSS);		
	    
	    result.setPageDisplayUnit(pageDisplayUnit);
	        
	    return true;
	}
	
	/**
	 * The ReportableDialog is created on first use and reused afterwards; a null return leaves the
	 * current set unchanged.
	 */
	final void editSuppressedErrors()
	{
		if (reportableDialog == null)
		   reportableDialog = new ReportableDialog(this);
		   
		SuppressedErrorAndWarnings val = reportableDialog.invoke(suppressedErrorsAndWarnings);
		if (val != null)
			suppressedErrorsAndWarnings = val;			
	}
	
	private void applySize(String size)
	{
		// Shows the text in a modal error message box.
		JOptionPane.showMessageDialog(this, size, "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	private JCheckBox createCheckBoxWithUpdate(JPanel parent, String text)
	{
		JCheckBox cb = createCheckBox(parent, text);
		
		// Checkboxes made here also notify a RefreshStateListener bound to this dialog whenever
		// they are clicked.
		cb.addActionListener(new RefreshStateListener(this));
		
		return cb; 
	}
	
	/**
	 * The folder field and Browse are enabled only when output does not go to the PDF's folder,
	 * highlighting only with preview on, and the overwrite choice only while no timestamp is
	 * appended.
	 */
	final void updateEnabledStates()
	{        
        boolean differentFolder = !outputFileSameDirAsInputFile.isSelected();
        defaultOutputFileDirectory.setEnabled(differentFolder);
        browseOutputFileDirectory.setEnabled(differentFolder);        
		highlightTextBoundariesInPreview.setEnabled(previewEnabled.isSelected());
        promptBeforeOverwriting.setEnabled(timestampAppendedToOutputFilename.isSelected() == false);
	}		
	
	// CTOR
	public GlobalOptionsDialog(JFrame frame, GlobalOptions in, Ui app) 
    {
		super(frame, "deskunpdf:globaloptions");
		
		this.in = in;
		this.app = app;
		
		// Set from in up front so the field has a value before applyIcon replaces it.
		suppressedErrorsAndWarnings = in.getSuppressedErrorsAndWarnings();
		
		create("Preferences");
    }

    // *********************************** DATA
    // in/out
	GlobalOptions in, result;
	
	// app
	private Ui app;
	
	/**
	 * Working set of suppressed errors and warnings, edited through editSuppressedErrors and
	 * stored into result.
	 */
	private SuppressedErrorAndWarnings suppressedErrorsAndWarnings;
	private ReportableDialog reportableDialog;
	
	private GlobalOptions.PageDisplayUnit pageDisplayUnit;

	JTextField defaultOutputFileDirectory;
	
	private JButton browseOutputFileDirectory;
	
	JCheckBox outputFileSameDirAsInputFile;
	private JCheckBox previewEnabled;
	private JCheckBox qualityFeedback;
	private JCheckBox disableOCRModule;
	private JCheckBox highlightTextBoundariesInPreview;
	private JCheckBox autoLaunchAfterConversion;
	private JComboBox promptBeforeOverwriting;
	private JCheckBox showSplashScreen;
	private JCheckBox timestampAppendedToOutputFilename;
	private JCheckBox warnIfAppExitWithMultipleTabs;
}
