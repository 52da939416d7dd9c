/*
 * Main window of the integrator: it edits the request and response folder settings and the
 * item-update flag, persists them as XML through JAXB, and shows progress output and a status
 * line. The constructor builds the widgets first and then loads GarnoNix.cfg from the working
 * directory into them; the Save button writes them back to the same file. Other code drives the
 * display through addToText, resetText, setStatus and the counter pair startCounter and
 * incrementCounter. Closing the window goes through warnExit, which exits at once in config mode
 * and otherwise asks the user to confirm.
 */
package GarnoNix;

import ValleRo.IntegratorConfiguration;
import ValleRo.ObjectFactory;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Main window: folder settings, the item update checkbox, an output area and a status line.
 * Settings persist in GarnoNix.cfg in the working directory.
 */
public class GarnoNixFrame extends javax.swing.JFrame {

    /**
     * Read by warnExit(); set only through setConfigMode(), and nothing here clears it again.
     */
    boolean configMode = false; // when set, closing exits without confirmation
    /**
     * Running total shown after currentStatusText; reset by startCounter and raised by
     * incrementCounter.
     */
    int counter = 0;
    String currentStatusText = "";

    /** Creates new form GarnoNixFrame */
    public GarnoNixFrame(String version) {
        // Must run first, because every line below touches fields that initComponents creates;
        // readConfiguration then fills those existing fields.
        initComponents();
        // The response field stays hidden but still holds a value: the request-folder chooser
        // copies its path into it, and readConfiguration loads it.
        responseFolder.setVisible(false);
        responseFolderBtn.setVisible(false);
        // With DO_NOTHING_ON_CLOSE the window never closes by itself; only warnExit() can end the
        // program, through System.exit.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); //Do nothing on close method
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                warnExit();
            }
        });

        // A missing or unreadable file leaves the fields empty and the checkbox unselected.
        readConfiguration();
        // Replaces the title set in initComponents.
        setTitle("AccuPOS integrator   version " + version);
    }
    
    /**
     * Shows the wait cursor on the frame, the output area and the status line; pair each call with
     * idle() to restore the default cursor.
     */
    public void busy() {
        Cursor hourglass = new Cursor(Cursor.WAIT_CURSOR);
        this.setCursor(hourglass);
        this.textOut.setCursor(hourglass);
        this.status.setCursor(hourglass);
    }
    
    public void idle() {
        Cursor normal = new Cursor(Cursor.DEFAULT_CURSOR);
        this.setCursor(normal);
        this.textOut.setCursor(normal);
        this.status.setCursor(normal);
    }

    /**
     * Only resets the count and remembers the label; the status line is not changed until the
     * first incrementCounter call.
     */
    public void startCounter(String text) {
        counter = 0;
        currentStatusText = text;

    }

    /**
     * Adds to the running total and shows "label total"; for example, startCounter("Items")
     * followed by incrementCounter(5) twice shows "Items 10".
     */
    public void incrementCounter(int quantity) {
        counter = counter + quantity;
        setStatus(currentStatusText + " " + counter);
    }

    /** This method is called from within the constructor 
     */
    private void initComponents() {


        jPanel1 = new javax.swing.JPanel();
        requestFolder = new javax.swing.JTextField();
        responseFolder = new javax.swing.JTextField();
        requestFolderBtn = new javax.swing.JButton();
        responseFolderBtn = new javax.swing.JButton();
        save = new javax.swing.JButton();
        status = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        textOut = new javax.swing.JTextArea();
        enableItemUpdates = new javax.swing.JCheckBox();

        setTitle("AccuPOS Integrator Configuration and Status");
        // This listener calls the empty warnExit(evt) overload; the confirmation logic is in the
        // no-argument warnExit that the constructor's listener calls.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                warnExit(evt);
            }
        });
        // Layout on jPanel1: row 0 holds the request button, field and Save; row 1 holds the
        // response button, field and checkbox; rows 2–3 hold the output area across 5 columns; row
        // 6 holds the status line.
        getContentPane().setLayout(new GridBagLayout());

        jPanel1.setPreferredSize(new Dimension(600, 300));
        jPanel1.setLayout(new GridBagLayout());

        requestFolder.setMaximumSize(new Dimension(200, 26));
        requestFolder.setName("requestFolder"); // NOI18N
        requestFolder.setPreferredSize(new Dimension(200, 26));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // weightx 1.0 lets the folder column take the extra width when the window grows.
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(requestFolder, gridBagConstraints);

        responseFolder.setName("responseFolder"); // NOI18N
        responseFolder.setPreferredSize(new Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(responseFolder, gridBagConstraints);

        requestFolderBtn.setText("Adapter Folder");
        requestFolderBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                requestFolderBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel1.add(requestFolderBtn, gridBagConstraints);

        responseFolderBtn.setText("response folder");
        responseFolderBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                responseFolderBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel1.add(responseFolderBtn, gridBagConstraints);

        save.setText("Save ");
        save.setPreferredSize(new Dimension(81, 52));
        save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanel1.add(save, gridBagConstraints);

        status.setMinimumSize(new Dimension(200, 30));
        status.setPreferredSize(new Dimension(300, 30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanel1.add(status, gridBagConstraints);

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Read-only so the area only shows what addToText and resetText put there.
        textOut.setEditable(false);
        jScrollPane1.setPreferredSize(new Dimension(400, 500));
        jScrollPane1.setViewportView(textOut);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // weighty 1.0 on the output area alone means it takes all extra height.
        jPanel1.add(jScrollPane1, gridBagConstraints);

        enableItemUpdates.setText("Enable Item Updates");
        enableItemUpdates.setToolTipText("<html>\nAllows user to update existing Items <br />\nwhile importing inventory.  If disabled, <br />\nonly new Items will be imported.\n</html>");
        enableItemUpdates.setName("enableItemUpdates"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        jPanel1.add(enableItemUpdates, gridBagConstraints);
        enableItemUpdates.getAccessibleContext().setAccessibleName("enableItemUpdates");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jPanel1, gridBagConstraints);

        // pack() sizes the frame from the preferred sizes set above.
        pack();
    }

    private void warnExit(java.awt.event.WindowEvent evt) {
    }

    private void saveActionPerformed(java.awt.event.ActionEvent evt) {
        saveConfiguration();
    }

    private void responseFolderBtnActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        // Start in the current request folder, or the working directory if none is set
        String currentFolderName = requestFolder.getText();
        // compareToIgnoreCase(" ") <= 0 holds for an empty string (e.g. "" gives -1) or exactly "
        // ", so the chooser then opens in user.dir; a path such as "C:\data" compares positive and
        // is used as is.
        if (currentFolderName.compareToIgnoreCase(" ") <= 0) {
            String userDir = System.getProperty("user.dir");
            currentFolderName = userDir;
        }
        File currentFolder = new File(currentFolderName);
        chooser.setCurrentDirectory(currentFolder);
        // Set the file chooser mode
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Label and text for the "Approve"-Button
        chooser.setApproveButtonText("Select");
        chooser.setDialogTitle("Select folder for responses");

        // Invoke open-dialog and store returnVal
        int returnVal = chooser.showOpenDialog(this);
        // If the user pressed OK-Button
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Only set when the user approves; on Cancel the field keeps its old text.
            responseFolder.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void requestFolderBtnActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        // Start in the current request folder, or the working directory if none is set
        String currentFolderName = requestFolder.getText();
        // Same test as in the response chooser: an empty or single-space request field falls back
        // to the working directory.
        if (currentFolderName.compareToIgnoreCase(" ") <= 0) {
            String userDir = System.getProperty("user.dir");
            currentFolderName = userDir;
        }
        File currentFolder = new File(currentFolderName);
        chooser.setCurrentDirectory(currentFolder);
        // Set the file chooser mode
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Label and text for the "Approve"-Button
        chooser.setApproveButtonText("Select");
        chooser.setDialogTitle("Select folder for requests");
        // Invoke open-dialog and store returnVal
        int returnVal = chooser.showOpenDialog(this);
        // If the user pressed OK-Button

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            requestFolder.setText(chooser.getSelectedFile().getAbsolutePath());
            // Both fields get the same path, so the hidden response field follows the request
            // folder whenever it is chosen here.
            responseFolder.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    void setConfigMode() {
        configMode = true;
    }

    /**
     * Exits at once in config mode; otherwise exits only on YES, and NO or closing the dialog
     * leaves the program running.
     */
    void warnExit() {
        if (configMode) {
            System.exit(0);
        }
        else {
            String message = "Are you sure you want to close this program?\r\n"
                    + "This program must be running for AccuPOS to be able to\r\n"
                    + "communicate with your accounting software.\r\n\r\n"
                    + "Are you sure you want to exit?";
            int response = JOptionPane.showConfirmDialog(this, message,
                    "Program Exit Warning", JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION) {
                System.exit(0);
            }
        }
    }

    /**
     * Returns the field's current text, including edits not yet saved.
     */
    public String getRequestFolder() {
        return requestFolder.getText();
    }

    public String getResponseFolder() {
        return responseFolder.getText();
    }

    /**
     * Writes to user.dir + "/GarnoNix.cfg", the same path readConfiguration loads. Failures
     * are only printed to the console, and the user gets no message.
     */
    public void saveConfiguration() {
        // JAXBContext.newInstance("ValleRo") finds the bound classes from the package name, so
        // that package must hold the generated ObjectFactory and IntegratorConfiguration.
        try {
            // create a JAXBContext capable of handling classes generated
            // into the ValleRo package
            JAXBContext jc = JAXBContext.newInstance("ValleRo");

            // create ObjectFactory for XML manipulation
            ObjectFactory objFactory = new ObjectFactory();

            IntegratorConfiguration configuration = objFactory.createIntegratorConfiguration();

            configuration.setRequestFolder(requestFolder.getText());
            configuration.setResponseFolder(requestFolder.getText());

            // The flag is stored as the text "Y" or "N", which readConfiguration reads back.
            if (enableItemUpdates.isSelected()) {
                configuration.setEnableItemUpdates("Y");
            }
            else {
                configuration.setEnableItemUpdates("N");
            }
            FileWriter configXMLFile = null;
            try {
                // create something that's XML-capable
                String userDir = System.getProperty("user.dir");
                configXMLFile = new FileWriter(userDir + "/GarnoNix.cfg");

                // create a Marshaller and marshal to the filewriter
                Marshaller m = jc.createMarshaller();
                // Formatted output writes the XML indented over several lines.
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                m.marshal(configuration, configXMLFile);
                configXMLFile.close();

            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (JAXBException je) {
            je.printStackTrace();
        }

    }

    /** 
     * Appends text to the output window
     * 
     * @param text String to be appended.  New line (\n) must be added by caller.
     */	
    public void addToText(String text) {
        // Makes the frame visible whenever output arrives, even if it was hidden.
        this.setVisible(true);
        this.textOut.append(text);
    }

    /** 
     * Initializes the output window with a new string
     * 
     * @param text String to appear first in window
     */	
    public void resetText(String text) {
        // Unlike addToText, this discards everything already in the output area.
        this.setVisible(true);
        this.textOut.setText(text);
    }

    /** 
     * Replaces the text of the status line
     * 
     * @param text String to be shown as status
     */	
    public void setStatus(String text) {
        // Replaces the whole status line, which includes any counter text shown by
        // incrementCounter.
        status.setText(text);
    }

    public void warn(String warning, String title) {
        // Modal: the calling thread waits until the user dismisses the error dialog.
        JOptionPane.showMessageDialog(this, warning, title, JOptionPane.ERROR_MESSAGE);
    }

    public void readConfiguration() {
        String userDir = System.getProperty("user.dir");
        File configurationFile = new File(userDir + "/GarnoNix.cfg");
        // When no file exists, nothing is loaded and the widgets keep their initial state.
        if (configurationFile.exists()) {
            // configuration file already exists

            IntegratorConfiguration configuration = null;

            // let's get the current configuration to show the Administrator
            // (but only if the configuration file exists)
            try {
                // create a JAXBContext capable of handling classes generated
                // into the package
                JAXBContext jc = JAXBContext.newInstance("ValleRo");

                // create an Unmarshaller
                Unmarshaller u = jc.createUnmarshaller();

                // unmarshal the configuration file JAXB Element
                FileInputStream in = new FileInputStream(configurationFile);
                // Any failure while opening or parsing is caught below and only printed, leaving
                // configuration null.
                configuration = (IntegratorConfiguration) u.unmarshal(in);
                in.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // unreadable configuration file: keep the defaults
            if (configuration == null) {
                return;
            }

            requestFolder.setText(configuration.getRequestFolder());
            responseFolder.setText(configuration.getResponseFolder());

            String enableUpdates = configuration.getEnableItemUpdates();
            // A missing flag (null) or "Y" selects the checkbox; any other value, such as "N",
            // clears it.
            if (enableUpdates != null && !enableUpdates.equals("Y")) {
                enableItemUpdates.setSelected(false);
            }
            else {
                enableItemUpdates.setSelected(true);
            }
        }
    }
    // Variables declaration - do not modify
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField requestFolder;
    private javax.swing.JButton requestFolderBtn;
    private javax.swing.JTextField responseFolder;
    private javax.swing.JButton responseFolderBtn;
    private javax.swing.JButton save;
    private javax.swing.JTextField status;
    private javax.swing.JTextArea textOut;
    /**
     * Public so other classes can read isSelected() directly instead of going through a getter.
     */
    public javax.swing.JCheckBox enableItemUpdates;
    // End of variables declaration
}
