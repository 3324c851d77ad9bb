/*
 * Builds one Swing pane of a save-data manager that lists the save folders in one directory,
 * either the local folder or the PSP folder, and lets the user browse, refresh, sort, delete and
 * copy them to the other side. The constructor builds the widgets, then picks the mode, which
 * fixes the labels and which configured path the pane reads and writes. The list model loads a
 * directory through refreshDirectory, and a successful load stores that path in the shared
 * Configuration. Delete and transfer resolve folders against the configured paths. After a
 * transfer, the opposite pane is refreshed through the main view.
 */
package jpsm;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class MainPanel extends JPanel {
	/**
	 * Mode codes for the constructor; only LocalMode is tested, so any other value gives a PSP
	 * pane.
	 */
	public static int PSPMode = 0;
	public static int LocalMode = 1;
	
	/**
	 * Shared by the list widget, delete, transfer, sort and the detail box, so an index taken from
	 * listBox selects the same entry here.
	 */
	GamesaveListModel listModel;
	GamesaveListCellRenderer listRenderer;
	Configuration config;
	JPSMApp app;
	/**
	 * Set once in the constructor; it decides which configured path this pane reads and writes,
	 * and which way a transfer goes.
	 */
	boolean isLocalMode;
	/**
	 * Assigned only after initComponents returns, so code run during construction must not use it
	 * before then.
	 */
	ResourceMap resourceMap;
	
    public MainPanel(int mode, JPSMApp app) {
    	this.app = app;
    	this.config = app.getConfig();
    	this.listModel = new GamesaveListModel();
    	this.listRenderer = new GamesaveListCellRenderer();
    	
        // Must run first, because every later step in the constructor uses the widgets it creates.
        initComponents();
        resourceMap = Application.getInstance(JPSMApp.class)
	        	.getContext().getResourceMap(MainPanel.class);

    	if (app.isMac()) {
        	customizeComponents();
    	}

        // Overwrites the generic label and button text that initComponents set with mode-specific
        // strings and icons.
        if (mode == LocalMode) {
        	isLocalMode = true;
        	pathBox.setText(config.getLocalPath());
        	pathBoxLabel.setText(resourceMap.getString("localPathBoxLabel.text"));
        	browseButton.setIcon(resourceMap.getIcon("localDir.icon"));
        	transferButton.setText(resourceMap.getString("transferToPSP.text"));
        } else {
        	isLocalMode = false;
        	pathBox.setText(config.getRemotePath());
        	pathBoxLabel.setText(resourceMap.getString("remotePathBoxLabel.text"));
        	browseButton.setIcon(resourceMap.getIcon("remoteDir.icon"));
        	transferButton.setText(resourceMap.getString("transferToLocal.text"));
        }
       
        // Loads the list from the configured path just placed in pathBox; an invalid path leaves
        // the list as the model holds it.
        refreshDirectory(null);
    }
    
    /**
     * Reloads from the current pathBox text; the transfer code of the opposite pane calls this
     * through the main view.
     */
    public void refreshList() {
    	refreshDirectory(null);
    }
    
	/**
	 * Creates dst and its parents, then streams each entry of src into dst under the same name.
	 * FileOutputStream truncates any file of that name. Try-with-resources closes both channels
	 * even when a copy throws, and exceptions go to transferItem.
	 */
	private void copyDirectory(File src, File dst) 
	throws FileNotFoundException, IOException {
		dst.mkdirs();
		File[] files = src.listFiles();
		
		for(File f: files) {
			try (FileChannel srcChannel = new FileInputStream(f).getChannel();
					FileChannel dstChannel = new FileOutputStream(
							dst.getAbsolutePath()	+ "/" + f.getName()).getChannel()) {
				// Copies from position 0 up to the source size as measured when the channel
				// opened.
				dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			}
		}
	}
    
	/**
	 * Convenience overload for the path strings built from a configured folder and a save folder
	 * name.
	 */
	private void deleteDirectory(String dir) {
		deleteDirectory(new File(dir));
	}
	
	/**
	 * Deletes depth first, because File.delete only removes a directory once it is empty. The
	 * boolean results are ignored, so an undeletable entry is passed over silently.
	 */
	private void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		
		for (File f: files) {
			if(f.isDirectory()) {
				deleteDirectory(f);
				f.delete();
			} else {
				f.delete();
			}
		}

		// The directory itself goes last, after all its children.
		dir.delete();
	}
    
    private void initComponents() {
        jPanel1 = new JPanel();
        pathBoxLabel = new JLabel();
        pathBox = new JTextField();
        browseButton = new JButton();
        jToolBar1 = new JToolBar();
        homeButton = new JButton();
        refreshButton = new JButton();
        jSeparator2 = new Separator();
        deleteButton = new JButton();
        jSeparator3 = new Separator();
        sortBox = new JComboBox<String>();
        jScrollPane1 = new JScrollPane();
        listBox = new JList<>();
        transferButton = new JButton();
        jScrollPane2 = new JScrollPane();
        saveDetailBox = new JTextArea();

        setName("Form");

        jPanel1.setName("jPanel1");

        pathBoxLabel.setLabelFor(pathBox);
        // A local lookup, because the resourceMap field is still unset while the constructor is
        // inside this method.
        ResourceMap resourceMap = Application.getInstance(JPSMApp.class)
        	.getContext().getResourceMap(MainPanel.class);
        pathBoxLabel.setText(resourceMap.getString("pathBoxLabel.text"));
        pathBoxLabel.setName("pathBoxLabel");

        pathBox.setName("pathBox");

        browseButton.setText(resourceMap.getString("browseButton.text"));
        browseButton.setName("browseButton");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseDirectory(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The path box takes the spare width, starting from a preferred 268, with the label and
        // browse button at their natural sizes.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(pathBoxLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pathBox, GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(browseButton)
                .addContainerGap())
        );
        // The label is pushed down 8 pixels to line up with the path box, which is fixed at 34
        // pixels high.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(8, 8, 8)
                .add(pathBoxLabel))
            .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(pathBox, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                .add(browseButton))
        );

        // A fixed toolbar; its height is capped at 36 in the outer layout.
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setName("jToolBar1");

        homeButton.setIcon(resourceMap.getIcon("homeButton.icon"));
        homeButton.setToolTipText(resourceMap.getString("homeButton.toolTipText"));
        // Starts disabled and gets no listener here, so it does nothing until other code enables
        // it.
        homeButton.setEnabled(false);
        homeButton.setFocusable(false);
        homeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        homeButton.setName("homeButton");
        homeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(homeButton);

        refreshButton.setIcon(resourceMap.getIcon("refreshButton.icon"));
        refreshButton.setToolTipText(resourceMap.getString("refreshButton.toolTipText"));
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
        refreshButton.setName("refreshButton");
        refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refreshDirectory(evt);
            }
        });
        jToolBar1.add(refreshButton);

        jSeparator2.setName("jSeparator2");
        jToolBar1.add(jSeparator2);

        deleteButton.setIcon(resourceMap.getIcon("deleteButton.icon"));
        deleteButton.setToolTipText(resourceMap.getString("deleteButton.toolTipText"));
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteButton.setName("deleteButton");
        deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeItem(evt);
            }
        });
        jToolBar1.add(deleteButton);

        jSeparator3.setName("jSeparator3");
        jToolBar1.add(jSeparator3);

        // The index of the chosen entry, 0 to 3, is passed straight to listModel.sort, so the
        // order of these strings must match the sort codes the model expects.
        sortBox.setModel(new DefaultComboBoxModel<String>(new String[] { "\ufeffA→Z", "\ufeffZ→A", "\ufeffNewer first", "\ufeffOlder first" }));
        sortBox.setToolTipText(resourceMap.getString("sortBox.toolTipText"));
        sortBox.setName("sortBox");
        sortBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sortItem(evt);
            }
        });
        jToolBar1.add(sortBox);

        jScrollPane1.setName("jScrollPane1");
        // Sets the list's preferred area to 400 by 400; the outer layout keeps this preferred
        // size.
        jScrollPane1.setPreferredSize(new Dimension(400, 400));

        listBox.setModel(listModel);
        listBox.setCellRenderer(listRenderer);
        listBox.setName("listBox");
        // Shows details on mouse release, after the click has updated the selection; keyboard
        // selection does not update the box.
        listBox.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                showSaveDetails(evt);
            }
        });
        jScrollPane1.setViewportView(listBox);

        transferButton.setText(resourceMap.getString("transferButton.text"));
        transferButton.setName("transferButton");
        transferButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                transferItem(evt);
            }
        });

        jScrollPane2.setName("jScrollPane2");

        saveDetailBox.setBackground(resourceMap.getColor("saveDetailBox.background"));
        saveDetailBox.setColumns(20);
        // Read-only, filled only by showSaveDetails.
        saveDetailBox.setEditable(false);
        saveDetailBox.setRows(5);
        saveDetailBox.setName("saveDetailBox");
        jScrollPane2.setViewportView(saveDetailBox);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Stacks the path row, toolbar, list, detail box and transfer button in one column. Only
        // the toolbar can stretch horizontally, from a preferred 420.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(jToolBar1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 399, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(transferButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jToolBar1, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(transferButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
    
    /**
     * Aqua look-and-feel client properties, applied only on a Mac. They draw the three toolbar
     * buttons as segmented controls and make the sort box a pop-down menu.
     */
    private void customizeComponents() {
    	    	
    	homeButton.putClientProperty("JButton.buttonType", "segmented");
    	homeButton.putClientProperty("JButton.segmentPosition", "first");
    	refreshButton.putClientProperty("JButton.buttonType", "segmented");
    	refreshButton.putClientProperty("JButton.segmentPosition", "last");
    	deleteButton.putClientProperty("JButton.buttonType", "segmented");
    	deleteButton.putClientProperty("JButton.segmentPosition", "only");
    	sortBox.putClientProperty("JComboBox.isPopDown", true);
    }
    
    /**
     * Only a path the model accepts is stored in the config. A rejected path stays in pathBox but
     * is not saved, and the list keeps what it held.
     */
    private void refreshDirectory(ActionEvent evt) {
    	if (listModel.setDir(pathBox.getText())) {
    		
        	if (isLocalMode) {
        		config.setLocalPath(pathBox.getText());
        	} else {
        		config.setRemotePath(pathBox.getText());
        	}

        	// Makes the list redraw with the newly loaded entries.
        	listBox.updateUI();
    	}
    }
    
    private void browseDirectory(ActionEvent evt) {
    	String title;
    	
    	// Only the dialog title depends on the mode.
    	if (isLocalMode) {
    		title = resourceMap.getString("selectLocalDir.text");
    	} else {
    		title = resourceMap.getString("selectPSPDir.text");
    	}
    	
    	String path = "";
    	
		if (app.isMac()) {
		    // The Mac FileDialog selects folders only while this system property is true. It is
		    // reset afterwards so other file dialogs pick files again.
		    System.setProperty("apple.awt.fileDialogForDirectories", "true");
		    
		    FileDialog dialog =
		        new FileDialog(app.getMainFrame(), title);
		    dialog.setVisible(true);
		    
		    if (dialog.getDirectory() != null) {
		    	// In folder mode the chosen folder is split into its parent directory and its
		    	// name, so the full path is the two joined. When the dialog is cancelled,
		    	// getDirectory is null and path stays empty.
		    	path = dialog.getDirectory() + dialog.getFile();
		    }
		    
		    System.setProperty("apple.awt.fileDialogForDirectories", "false");
		} else {
			// On other platforms a JFileChooser limited to directories is used. A cancel leaves
			// path empty.
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(title);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			
			int result = chooser.showOpenDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				path = chooser.getSelectedFile().getPath();
			} 
		}
		
		// An empty path means the dialog was cancelled, so pathBox keeps its old text.
		if (path.length() > 0) {
			pathBox.setText(path);
			// Like refreshDirectory, keeps only a path that the model can load: a folder.
			if (new File(path).isDirectory()) {
				if (isLocalMode) {
					config.setLocalPath(path);
				} else {
					config.setRemotePath(path);
				}
			}
		}
		
		// Runs even after a cancel, reloading whatever pathBox holds.
		refreshDirectory(evt);
    }
    
    /**
     * Deletes every selected save folder after a single OK/Cancel prompt, then reloads the list.
     */
    private void removeItem(ActionEvent evt) {
    	int[] selected = listBox.getSelectedIndices();
    	
    	// With nothing selected, no prompt is shown and nothing happens.
    	if (selected.length > 0) {
    		int choice = JOptionPane.showConfirmDialog(
    				this, resourceMap.getString("deleteConfirm.text"), 
    				resourceMap.getString("confirmTitle.text"), 
    				JOptionPane.OK_CANCEL_OPTION);
    		
    		if (choice == JOptionPane.OK_OPTION) {
    			// Deletes in the folder the list was loaded from, which is this side's configured
    			// path, not whatever text is now in pathBox.
    			String dir = (isLocalMode ? config.getLocalPath() : config.getRemotePath()) + "/";
    	    	
    			for (int sel: selected) {
    	    		// Deletes recursively; for example, with path /saves and entry ABC, this
    	    		// removes /saves/ABC and everything inside it.
    	    		deleteDirectory(dir + listModel.get(sel).savedataDirectory);
    	    	}
    	    	
    	    	// Reloads so the deleted entries drop out of the model before any index is used
    	    	// again.
    	    	refreshDirectory(null);
    		}
    	}
    }
    
    /**
     * The selected sort index is applied to the model.
     */
    private void sortItem(ActionEvent evt) {
    	listModel.sort(sortBox.getSelectedIndex());
    }
    
    /**
     * Copies each selected save folder from this side's configured path to the other side's. Any
     * existing copy at the destination is replaced.
     */
    private void transferItem(ActionEvent evt) {
    	int[] selected = listBox.getSelectedIndices();
    	
    	if (selected.length <= 0) {
    		return;
    	}
    	
    	String source, destination;
    	
    	// Both ends come from the configuration, not from pathBox, so a path typed but not loaded
    	// is never used.
    	if (isLocalMode) {
    		source = config.getLocalPath() + "/";
        	destination = config.getRemotePath() + "/";		
    	} else {
    		source = config.getRemotePath() + "/";
        	destination = config.getLocalPath() + "/";
    	}

    	// Do overwrite confirmation check only when there is any overwritable directory
    	for (int sel: selected) {
    		// Checks whether the same folder name already exists on the destination side.
    		File f = new File(destination + listModel.get(sel).savedataDirectory);
    		
    		if (f.exists()) {
    			// Asks once for the whole batch: the first existing folder brings up the prompt,
    			// and either answer ends the scan.
    			int choice = JOptionPane.showConfirmDialog(
        				this, resourceMap.getString("copyDuplicateConfirm.text"), 
        				resourceMap.getString("confirmTitle.text"), 
        				JOptionPane.OK_CANCEL_OPTION);
        		
        		// Cancel aborts the whole transfer before anything is deleted or copied.
        		if (choice != JOptionPane.OK_OPTION) {
        			return;
        		} else {
        			break;
        		}
    		}
    	}
    	
    	// Do our transferring now
    	for (int sel: selected) {
    		File srcFile = new File(source + listModel.get(sel).savedataDirectory);
    		File dstFile = new File(destination + listModel.get(sel).savedataDirectory);
    		
    		// The old destination folder is removed first, so files that are no longer in the
    		// source do not stay behind.
    		if (dstFile.exists()) {
    			deleteDirectory(dstFile);
    		}
    		
    		try {
				copyDirectory(srcFile, dstFile);
			} catch (Exception ex) {
				// A failed copy stops the remaining saves and is shown to the user. Those already
				// copied stay, and the other side's list is refreshed to show them.
				Logger.getLogger(MainPanel.class.getName()).log(Level.SEVERE, null, ex);
				// The error text is built from a resource pattern filled with the exception's
				// message.
				JOptionPane.showMessageDialog(this, resourceMap.getString("copyError.text", ex.getMessage()),
						resourceMap.getString("copyErrorTitle.text"), JOptionPane.ERROR_MESSAGE);
				
				break;
			}
    	}
    	
    	// Reloads the opposite pane, since that pane received the copies.
    	if (isLocalMode) {
    		((JPSMView)app.getMainView()).refreshRemoteList();
    	} else {
    		((JPSMView)app.getMainView()).refreshLocalList();
    	}
    }
    
    private void showSaveDetails(MouseEvent evt) {
    	// Uses the single selected index; with several entries selected, this is the first one.
    	saveDetailBox.setText(listModel.get(listBox.getSelectedIndex()).savedataDetail);
    }

    // Variables declaration - do not modify
    private JButton browseButton;
    private JButton deleteButton;
    private JButton homeButton;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private Separator jSeparator2;
    private Separator jSeparator3;
    private JToolBar jToolBar1;
    private JList listBox;
    private JTextField pathBox;
    private JLabel pathBoxLabel;
    private JButton refreshButton;
    private JTextArea saveDetailBox;
    private JComboBox sortBox;
    private JButton transferButton;
    // End of variables declaration
}
