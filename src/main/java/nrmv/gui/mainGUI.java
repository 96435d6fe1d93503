/*
 * Main application window: it builds a menu bar and a three-region split pane holding a tabbed
 * control panel, a spreadsheet panel and a graph panel, and it turns menu actions into file
 * dialogs. Data comes in through openDataFile or open, which create or extend a DataLoader inside
 * a WorkerDlg task and then rebuild the menus of both control tabs. The loader, files, saveFile
 * and controls fields are the shared state those paths fill and reload() empties. openJSV calls
 * reload() before SaverLoader.open, so a project file is always read into a reset window. Saving
 * goes through SaverLoader with saveFile as the remembered target, and graph or spreadsheet
 * exports are written by a WorkerDlg task after a chooser dialog.
 */
package nrmv.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

import nrmv.datastore.retrieval.DataLoader;
import nrmv.error.ErrorLog;
import nrmv.io.SaverLoader;
import nrmv.resources.resource;
import nrmv.spreadsheet.Table;
import nrmv.util.AboutDialog;
import nrmv.util.CodeUtil;
import nrmv.util.DirectoryMonitor;
import nrmv.util.UniversalJFileChooser;
import nrmv.util.WorkerDlg;
import nrmv.visualization.Visualization;

import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.MultiSplitLayout;

import preprocessor.swatpreprocessor.SwatMain;

/**
 * The main GUI.
 *
 */
public class mainGUI extends JFrame {

    /**
     * Tab titles for the two control tabs. Both the constructor and reload() add the visualization
     * tab first and the model evaluation tab second, so tab index 0 and controls[0] always match,
     * which requestReloadControlPanels relies on.
     */
    private static String VisualizationTabName = "Visualization";
    private static String ModelEvaluationTabName = "Model Evaluation";
    /**
     * Passed to DirectoryMonitor.startFilePoller as its delay once open(File) has loaded a
     * directory.
     */
    private static final long directory_check_timer_delay = 10000;
    /**
     * Every File handed to openDataFile(File[]) is recorded here until reload() clears the set;
     * saveAs refuses to run while it is empty.
     */
    private Set<File> files;
    /**
     * Null until data is first opened. openDataFile creates it on first use and adds to its
     * indexer afterwards, open(File) always replaces it, and reload() sets it back to null, so
     * getLoader callers must allow for null.
     */
    private DataLoader loader;
    /**
     * Target of saveSettings. openJSV sets it only after a successful open, and saveAs sets it to
     * the chosen file; while it is null, saveSettings falls through to saveAs.
     */
    private File saveFile;
    /**
     * Index 0 always holds a ControlPanelDataSelect and index 1 a ControlPanelModelEvaluation; the
     * getters and loaders cast by index, so the order must not change.
     */
    private JPanel[] controls;
    private Controls controlpanel;
    private GraphPanel graphpanel;
    private SpreadSheetPanel spreadsheetpanel;
    /**
     * Split pane that places the control, spreadsheet and graph panels by the leaf names of the
     * layout model built in the constructor.
     */
    private JXMultiSplitPane pane;

    /**
     * Gets icon to close a tab
     *
     * @return close tab icon
     */
    public Icon getCloseTabIcon() {
        try {
            // The icon is scaled to 10 by 10 pixels. Any failure here, including a missing
            // resource, gives null instead of an exception.
            Image th = ImageIO.read(this.getClass().getResource("/nrmv/resources/close.png"));
            return new ImageIcon(th.getScaledInstance(10,10,Image.SCALE_SMOOTH));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the icon for the JFrame
     *
     * @return icon for JFrame
     */
    public Image getIconFile() {
        // Any failure, including a missing resource, makes this return null, and the constructor
        // passes that null straight to setIconImage.
        try {
            return ImageIO.read(this.getClass().getResource("/nrmv/resources/icon.gif"));
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Supplies the window title and the name and acronym used in file filter descriptions and
     * dialog captions.
     */
    private resource resource = new resource();
    /**
     * Model type reported by getModel; 1 is the only value the code assigns, both here and when
     * the SWAT radio item is chosen.
     */
    private int model = 1;

    /**
     * Returns model type
     *
     * @return model type
     */
    public int getModel() {
        return model;
    }

    /**
     * Creates new form mainGUI
     */
    public mainGUI() {

        // Sets a fixed size and centres it on the screen: on a 1920 by 1080 screen x is (1920 -
        // 853) / 2 = 533 and y is (1080 - 666) / 2 = 207. The later pack and maximise replace
        // these bounds while the window is maximised.
        this.setSize(853, 666);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screen.width - getSize().width) / 2;
        int y = (screen.height - getSize().height) / 2;
        this.setBounds(x, y, getSize().width, getSize().height);
        
        //setup components
        controlpanel = new Controls();
        // The graph and spreadsheet panels get the frame and then references to each other. Both
        // links are set before initComponents and before any data is loaded, so either panel can
        // reach the other from its first event.
        graphpanel = new GraphPanel(this);
        spreadsheetpanel = new SpreadSheetPanel(this);
        spreadsheetpanel.setGraphPanel(graphpanel);
        graphpanel.setSpreadSheetPanel(spreadsheetpanel);
        
        // Builds the menu bar. The frame's title and icon are set only after it.
        initComponents();

        this.setTitle(resource.getTitle());

        try {
            this.setIconImage(getIconFile());
        } catch (Exception e) {
        }      
        
        //setup data storage
        files = new HashSet<>();
        // A HashSet holds at most one null element, so after these two calls the set has exactly
        // one entry. That keeps files non-empty for saveAs until reload() clears it.
        files.add(null);
        files.add(null);
        loader = null;
        // Both control panels are created only after the frame exists, because each constructor is
        // handed this frame.
        controls = new JPanel[2];
        controls[0] = new ControlPanelDataSelect(this);
        controls[1] = new ControlPanelModelEvaluation(this);

        //add tabs
        controlpanel.getControlPane().addTab(VisualizationTabName, controls[0]);
        controlpanel.getControlPane().addTab(ModelEvaluationTabName, controls[1]);
        
                        //MODIFY FILE PATH LOCATION
        File test = new File("C:\\Users\\exampleuser\\Desktop\\test cases chartingtool watershed\\test project\\test.nrv");
        // If a project file exists at this fixed location, it is loaded during construction
        // through openJSV, which first calls reload().
        if(test.exists()) {
            openJSV(test);
        }
        // The second startup file is opened after the first, and its reload() resets the loader,
        // files and control panels that the first open set up.
        File home = new File("C:\\Users\\sampleuser\\Desktop\\test cases\\testdir\\testtypedir.nrv");
        if(home.exists()) {
            openJSV(home);
        }
        
        //add window listener
        addWindowListener(new WindowAdapter() {
            // Exits the JVM on window close, on top of the EXIT_ON_CLOSE operation set in
            // initComponents.
            @Override
            public void windowClosing(WindowEvent evt) {
                System.exit(0);
            }
        });
        
        
        //setup panel
        String layoutDef = "(COLUMN (ROW (LEAF name=left weight=0) (LEAF name=right weight=1)) (LEAF name=bottom))";
        // Column layout: the top row holds the left leaf with weight 0 and the right leaf with
        // weight 1, so any extra width in the row goes to the right leaf, and a bottom leaf sits
        // beneath the row.
        MultiSplitLayout layout = new MultiSplitLayout();
        // If the layout definition is not valid, parseModel will throw an exception
        // explaining why.
        try {
            MultiSplitLayout.Node model = MultiSplitLayout.parseModel(layoutDef);
            layout.setModel(model);
        } catch (Exception exc) {
            MultiSplitLayout.Node model = MultiSplitLayout.parseModel(layoutDef);
            layout.setModel(model);
        }
        pane = new JXMultiSplitPane();
        pane.setLayout(layout);
        // The constraint strings must match the leaf names in layoutDef, or the pane cannot place
        // the component.
        pane.add(controlpanel, "left");
        pane.add(spreadsheetpanel, "right");
        pane.add(graphpanel, "bottom");
        
        
        // A BorderLayout replaces the GroupLayout that initComponents set on the content pane, and
        // the split pane is added to its centre.
        this.setLayout(new BorderLayout());
        this.add(pane);
        
        
        pack();
        // OR-ing in MAXIMIZED_BOTH keeps the other extended-state bits and maximises the window,
        // so the centred bounds apply only once it is restored.
        this.setExtendedState(this.getExtendedState() | this.MAXIMIZED_BOTH);

    }
    
    
    
    /**
     * Returns the spreadsheet panel
     * 
     * @return spreadsheet panel
     */
    public SpreadSheetPanel getSpreadSheetPanel() {
        return spreadsheetpanel;
    }
    
    
    /**
     * Returns the graph panel
     * 
     * @return graph panel
     */
    public GraphPanel getGraphPanel() {
        return graphpanel;
    }
    
    /**
     * Returns the control panel for data selection
     *
     * @return control panel for data selection
     */
    public ControlPanelDataSelect getControlPanel() {
        // The cast depends on controls[0] holding the data selection panel. reload() replaces this
        // object, so a reference kept from an earlier call points to a panel no longer shown.
        return (ControlPanelDataSelect) controls[0];
    }

    /**
     * Returns the model evaluation panel
     *
     * @return model evaluation panel
     */
    public ControlPanelModelEvaluation getModelEvaluationPanel() {
        return (ControlPanelModelEvaluation) controls[1];
    }

    /**
     * Returns the dataloader of the MainGui
     *
     * @return dataloader
     */
    public DataLoader getLoader() {
        // Returns null before any data is opened and after every reload().
        return loader;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every menu component is created first and configured and added afterwards. The fields
        // are declared at the end of the class.
        SelectModelButtonGroup = new ButtonGroup();
        MenuBar = new JMenuBar();
        FileMenu = new JMenu();
        OpenNewMenuItem = new JMenuItem();
        OpenMenuItem = new JMenuItem();
        OpenDataFile = new JMenuItem();
        jSeparator1 = new JSeparator();
        SaveSettingsMenuItem = new JMenuItem();
        SaveAsMenuItem = new JMenuItem();
        SaveSpreadSheetMenuItem = new JMenuItem();
        SaveGraphMenuItem = new JMenuItem();
        jSeparator2 = new JSeparator();
        ShowErrorLogMenuItem = new JMenuItem();
        jSeparator3 = new JSeparator();
        ExitMenuItem = new JMenuItem();
        OptionsMenu = new JMenu();
        SelectModelMenu = new JMenu();
        AgESSWATRadioButtonMenuItem = new JRadioButtonMenuItem();
        PreProcessMenu = new JMenu();
        AgESSWATMenuItem = new JMenuItem();
        HelpMenu = new JMenu();
        AboutMenuItem = new JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        FileMenu.setText("File");
        FileMenu.setInheritsPopupMenu(true);

        // Keyboard shortcuts are Ctrl+O for the directory chooser, Ctrl+N for a project file,
        // Ctrl+D for data files, Ctrl+F for save and Ctrl+S for spreadsheet export, Ctrl+G for
        // graph export, Ctrl+E for the error log, Ctrl+Q for exit and Ctrl+H for about.
        OpenNewMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        OpenNewMenuItem.setIcon(new ImageIcon(getClass().getResource("/nrmv/resources/Open Scenario Output.png"))); // NOI18N
        OpenNewMenuItem.setText("Open Scenario Output...");
        OpenNewMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OpenNewMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(OpenNewMenuItem);

        OpenMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        OpenMenuItem.setIcon(new ImageIcon(getClass().getResource("/nrmv/resources/Open NRMV File.png"))); // NOI18N
        OpenMenuItem.setText("Open NRMV File...");
        OpenMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OpenMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(OpenMenuItem);

        OpenDataFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
        OpenDataFile.setIcon(new ImageIcon(getClass().getResource("/nrmv/resources/Open Data File.png"))); // NOI18N
        OpenDataFile.setText("Open Data File(s)...");
        OpenDataFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OpenDataFileActionPerformed(evt);
            }
        });
        FileMenu.add(OpenDataFile);
        FileMenu.add(jSeparator1);

        SaveSettingsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
        SaveSettingsMenuItem.setIcon(new ImageIcon(getClass().getResource("/nrmv/resources/Save File.png"))); // NOI18N
        SaveSettingsMenuItem.setText("Save File");
        SaveSettingsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SaveSettingsMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(SaveSettingsMenuItem);

        SaveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
        SaveAsMenuItem.setIcon(new ImageIcon(getClass().getResource("/nrmv/resources/Save As.png"))); // NOI18N
        SaveAsMenuItem.setText("Save As...");
        SaveAsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SaveAsMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(SaveAsMenuItem);

        SaveSpreadSheetMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        SaveSpreadSheetMenuItem.setIcon(new ImageIcon(getClass().getResource("/nrmv/resources/Save_Spreadsheet.png"))); // NOI18N
        SaveSpreadSheetMenuItem.setText("Export Spreadsheet...");
        SaveSpreadSheetMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SaveSpreadSheetMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(SaveSpreadSheetMenuItem);

        SaveGraphMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
        SaveGraphMenuItem.setIcon(new ImageIcon(getClass().getResource("/nrmv/resources/Save Graph.png"))); // NOI18N
        SaveGraphMenuItem.setText("Export Graph...");
        SaveGraphMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SaveGraphMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(SaveGraphMenuItem);
        FileMenu.add(jSeparator2);

        ShowErrorLogMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
        ShowErrorLogMenuItem.setIcon(new ImageIcon(getClass().getResource("/nrmv/resources/Show Error Log.png"))); // NOI18N
        ShowErrorLogMenuItem.setText("Show Error Log...");
        ShowErrorLogMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ShowErrorLogMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(ShowErrorLogMenuItem);
        FileMenu.add(jSeparator3);

        ExitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
        ExitMenuItem.setIcon(new ImageIcon(getClass().getResource("/nrmv/resources/Exit.png"))); // NOI18N
        ExitMenuItem.setText("Exit");
        ExitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ExitMenuItemActionPerformed(evt);
            }
        });
        FileMenu.add(ExitMenuItem);

        MenuBar.add(FileMenu);

        OptionsMenu.setText("Options");

        SelectModelMenu.setText("Model Scenario");

        // Alt+S selects the SWAT model, while Ctrl+Alt+S on the pre-process item starts the
        // preprocessor.
        AgESSWATRadioButtonMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK));
        SelectModelButtonGroup.add(AgESSWATRadioButtonMenuItem);
        AgESSWATRadioButtonMenuItem.setText("SWAT");
        AgESSWATRadioButtonMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AgESSWATRadioButtonMenuItemActionPerformed(evt);
            }
        });
        SelectModelMenu.add(AgESSWATRadioButtonMenuItem);

        // SWAT starts selected, which matches the initial model value of 1.
        AgESSWATRadioButtonMenuItem.setSelected(true);
        SelectModelButtonGroup.setSelected(AgESSWATRadioButtonMenuItem.getModel(), true);

        OptionsMenu.add(SelectModelMenu);

        PreProcessMenu.setText("Model Pre-Process");

        AgESSWATMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        AgESSWATMenuItem.setText("SWAT");
        AgESSWATMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AgESSWATMenuItemActionPerformed(evt);
            }
        });
        PreProcessMenu.add(AgESSWATMenuItem);

        OptionsMenu.add(PreProcessMenu);

        MenuBar.add(OptionsMenu);

        HelpMenu.setText("Help");

        AboutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
        AboutMenuItem.setIcon(new ImageIcon(getClass().getResource("/nrmv/resources/About.png"))); // NOI18N
        AboutMenuItem.setText("About");
        AboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AboutMenuItemActionPerformed(evt);
            }
        });
        HelpMenu.add(AboutMenuItem);

        MenuBar.add(HelpMenu);

        setJMenuBar(MenuBar);

        // This GroupLayout with 919 by 501 gaps is replaced when the constructor sets a
        // BorderLayout on the frame.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 919, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 501, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void OpenMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_OpenMenuItemActionPerformed
        OpenJSV();
    }//GEN-LAST:event_OpenMenuItemActionPerformed

    private void ExitMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ExitMenuItemActionPerformed
        System.exit(0);
    }//GEN-LAST:event_ExitMenuItemActionPerformed

    private void SaveSpreadSheetMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SaveSpreadSheetMenuItemActionPerformed
        spreadsheetpanel.exportSpreadSheet();
    }//GEN-LAST:event_SaveSpreadSheetMenuItemActionPerformed

    private void SaveGraphMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SaveGraphMenuItemActionPerformed
        exportGraph();
    }//GEN-LAST:event_SaveGraphMenuItemActionPerformed

    private void AboutMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AboutMenuItemActionPerformed
        showAboutDialog();
    }//GEN-LAST:event_AboutMenuItemActionPerformed

    private void ShowErrorLogMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ShowErrorLogMenuItemActionPerformed
                showErrorLog();
    }//GEN-LAST:event_ShowErrorLogMenuItemActionPerformed

    private void SaveSettingsMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SaveSettingsMenuItemActionPerformed
        saveSettings();
    }//GEN-LAST:event_SaveSettingsMenuItemActionPerformed

    private void OpenNewMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_OpenNewMenuItemActionPerformed
        OpenNewDirectory();
    }//GEN-LAST:event_OpenNewMenuItemActionPerformed

    private void SaveAsMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SaveAsMenuItemActionPerformed
        saveAs();
    }//GEN-LAST:event_SaveAsMenuItemActionPerformed

    private void OpenDataFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_OpenDataFileActionPerformed
        openDataFile();
    }//GEN-LAST:event_OpenDataFileActionPerformed

    /**
     * Choosing SWAT sets model to 1 and then calls reload(), so even reselecting the current model
     * discards the open data, graphs and spreadsheets.
     */
    private void AgESSWATRadioButtonMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AgESSWATRadioButtonMenuItemActionPerformed
        model = 1;
        reload();
    }//GEN-LAST:event_AgESSWATRadioButtonMenuItemActionPerformed

    private void AgESSWATMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AgESSWATMenuItemActionPerformed
        // The preprocessor's main method runs on a SwingWorker background thread, so the event
        // thread keeps handling input while it runs.
        SwingWorker<Void, Void> preProcess = new SwingWorker<Void, Void>() {
            protected Void doInBackground() throws Exception {
                SwatMain.main(new String[]{});
                return null;
            }
        };
        preProcess.execute();
    }//GEN-LAST:event_AgESSWATMenuItemActionPerformed

    /*
     * Shows the about dialog
     */
    public void showAboutDialog() {
        // The frame is copied into a final local so the anonymous Runnable can use it. The dialog
        // is created and shown later on the event dispatch thread.
        final mainGUI gui = this;
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new AboutDialog(gui, true).setVisible(true);
            }
        });
    }

    /**
     * Shows the error log
     */
    public void showErrorLog() {
        final mainGUI gui = this;
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new ErrorLog(gui).setVisible(true);
            }
        });
    }

    /**
     * Lets the user pick one or more directories. When getSelectedFiles returns an empty array,
     * the single selected file is used instead. The directories go to openDataFile(File[]), the
     * same path as data files, not to open(File).
     */
    private void OpenNewDirectory() {
        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        jfc.setMultiSelectionEnabled(true);
        jfc.setSelectedFile(new File(""));
        int accept = jfc.showOpenDialog(this);
        if (accept == JFileChooser.APPROVE_OPTION) {
            File[] buff = jfc.getSelectedFiles();
            File[] FileList;
            if (buff.length == 0) {
                FileList = new File[]{jfc.getSelectedFile()};
            } else {
                FileList = buff;
            }
            openDataFile(FileList);
        }
    }

    /**
     * Only files matching the nrmv filter can be chosen, because the all-files filter is turned
     * off.
     */
    private void OpenJSV() {
        JFileChooser chooser = UniversalJFileChooser.getFileChooser();
        chooser.setFileFilter(CodeUtil.getFileFilter(".nrmv (" + resource.getName() + ")", "nrmv"));
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setSelectedFile(new File(""));
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File chosen = chooser.getSelectedFile();
            openJSV(chosen);
        }
    }

    /**
     * The window is reset before reading, so the project replaces any current data. saveFile is
     * set only if SaverLoader.open returns normally; on an exception an error is shown and the
     * window stays reset.
     */
    private void openJSV(File jsvFile) {
        try {
            reload();
            nrmv.io.SaverLoader.open(jsvFile, this);
            saveFile = jsvFile;
        } catch (Exception e) {
            new nrmv.error.Error(this, "Could not open file", e, true);
        }
    }

    /*
     * Saves settings
     */
    public void saveSettings() {
        // With a file remembered from an earlier open or Save As, this writes straight to it. With
        // none, for example on a fresh start, it opens the Save As dialog instead.
        if (saveFile != null) {
            try {
                nrmv.io.SaverLoader.save(saveFile, this);
            } catch (Exception e) {
                new nrmv.error.Error(this, "Could not save settings ", e, true);
            }
        } else {
            saveAs();
        }
    }

    /**
     * The chooser runs on the calling thread, while the overwrite prompt and the save run inside
     * the WorkerDlg task. saveFile is assigned before SaverLoader.save, so it points at the chosen
     * file even if the save then throws.
     */
    private void saveAs() {
        if (!files.isEmpty()) {
            final JFileChooser jfc = UniversalJFileChooser.getFileChooser();
            jfc.setFileFilter(CodeUtil.getFileFilter(".nrmv (" + resource.getName() + ")", "nrmv"));
            jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            jfc.setAcceptAllFileFilterUsed(false);
            jfc.setSelectedFile(new File(""));
            final int result = jfc.showDialog(this, "Save As");
            final mainGUI gui = this;
            WorkerDlg openWSDlg = new WorkerDlg(this, "CHOOSE " + resource.getAcronym() + " TO SAVE");
            if (result == JFileChooser.APPROVE_OPTION) {
                openWSDlg.setTask(new Runnable() {
                    public void run() {
                        final File file = jfc.getSelectedFile();
                        if (CodeUtil.doesUserWishToOverwrite(file) == JOptionPane.OK_OPTION) {
                            try {
                                saveFile = file;
                                nrmv.io.SaverLoader.save(file, gui);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new nrmv.error.Error(gui, "Could not save", e, true);
                            }
                        }
                    }
                });
                openWSDlg.execute();
            }
        } else {
            new nrmv.error.Error(this, "No open files", "There are no input files open", false);
        }
    }

    /*
     * Opens the filelist in a worker thread
     */
    public void openDataFile(final File[] list) {
        // The whole list is rejected without a message if any entry is missing. With [a.csv,
        // missing.csv], nothing is loaded and files does not change.
        for (File file : list) {
            if (!file.exists()) {
                return;
            }
        }

        final mainGUI gui = this;
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // The first call creates the loader; later calls add the new files to its
                    // indexer, so data builds up across calls until reload() clears it. Both
                    // control tabs then rebuild their menus from the loader.
                    if (loader == null) {
                        loader = new DataLoader(list, gui);
                    } else {
                        loader.getIndexer().addFiles(loader, list);
                    }
                    ((ControlPanelDataSelect) controls[0]).loadMenu();
                    ((ControlPanelModelEvaluation) controls[1]).loadMenu();
                    gui.repaint();
                } catch (Exception e) {
                    new nrmv.error.Error(gui, "Could Not Open Data File", e, true);
                }
            }
        };

        WorkerDlg dlg = new WorkerDlg(this, "LOADING DATA");
        dlg.setTask(r);
        dlg.execute();
        // The files are recorded once the task has been handed to the dialog. Load errors are
        // caught inside the Runnable, so this line runs whether or not loading succeeds.
        files.addAll(Arrays.asList(list));
    }

    /*
     * Lets the user choose data files and opens them in a worker thread
     */
    private void openDataFile() {
        // Only csv, xls, xlsx and txt files are offered, and several can be chosen at once. The
        // selection falls back to getSelectedFile the same way as in OpenNewDirectory.
        JFileChooser jfc = UniversalJFileChooser.getFileChooser();
        jfc.setFileFilter(CodeUtil.getFileFilter("supported files (.csv, .xls, .xlsx, .txt)", "csv", "xls", "xlsx", "txt"));
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setMultiSelectionEnabled(true);
        jfc.setSelectedFile(new File(""));
        int accept = jfc.showOpenDialog(this);
        if (accept == JFileChooser.APPROVE_OPTION) {
            File[] buff = jfc.getSelectedFiles();
            File[] FileList;
            if (buff.length == 0) {
                FileList = new File[]{jfc.getSelectedFile()};
            } else {
                FileList = buff;
            }
            openDataFile(FileList);
        }
    }

    /*
     * Opens a project directory in a worker thread
     */
    public void open(final File Directory) {
        // A directory that does not exist is ignored without a message.
        if (!Directory.exists()) {
            return;
        }

        final mainGUI gui = this;
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // Unlike openDataFile, this always replaces the loader with one built from the
                    // directory, enables the two save items and starts a DirectoryMonitor poller
                    // on that directory.
                    SaveAsMenuItem.setEnabled(true);
                    SaveSettingsMenuItem.setEnabled(true);
                    loader = new DataLoader(Directory, gui);
                    ((ControlPanelDataSelect) controls[0]).loadMenu();
                    ((ControlPanelModelEvaluation) controls[1]).loadMenu();
                    DirectoryMonitor.startFilePoller(directory_check_timer_delay, Directory, gui);
                    gui.repaint();
                } catch (Exception e) {
                    new nrmv.error.Error(gui, "Could not open " + resource.getAcronym() + " file", e, true);
                    ((ControlPanelDataSelect) controls[0]).loadMenu();
                    e.printStackTrace();
                }
            }
        };

        WorkerDlg dlg = new WorkerDlg(this, "LOADING MODEL DATA");
        dlg.setTask(r);
        dlg.execute();
    }

    /**
     * Resets all data state. The new panels must be created before they are re-added in tab order
     * 0 then 1, and the graph and spreadsheet tabs are emptied before closeAllGraphs runs.
     */
    private void reload() {
        saveFile = null;
        files.clear();
        loader = null;
        controlpanel.getControlPane().removeAll();
        controls[0] = new ControlPanelDataSelect(this);
        controls[1] = new ControlPanelModelEvaluation(this);
        controlpanel.getControlPane().add(VisualizationTabName,controls[0]);
        controlpanel.getControlPane().add(ModelEvaluationTabName,controls[1]);
        graphpanel.getGraphTabPane().removeAll();
        spreadsheetpanel.getSpreadSheetTabPane().removeAll();
        graphpanel.closeAllGraphs();
    }

    /**
     * The requester is compared by identity with the current panels. After reload() replaces both
     * panels, the tab the requester sat in is selected again. Any other object causes no change.
     */
    public void requestReloadControlPanels(Object requestor) {
        if (requestor == controls[0]) {
            reload();
            controlpanel.getControlPane().setSelectedIndex(0);
        } else if (requestor == controls[1]) {
            reload();
            controlpanel.getControlPane().setSelectedIndex(1);
        }
    }

    /*
     * Getters
     */
    public ArrayList<Visualization> getGraphs() {
        return graphpanel.getGraphs();
    }

    public ArrayList<Table> getSpreadSheets() {
        return spreadsheetpanel.getSpreadSheets();
    }

    public Set<File> getFileList() {
        return files;
    }

    /**
     * Main method
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The frame is created and shown on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new mainGUI().setVisible(true);
            }
        });
    }

    /**
     * A selected index of -1 means there is no graph tab. The three analysis option names export
     * as CSV; every other option exports as TIFF. The chosen file is written by the WorkerDlg
     * task, and only after the user confirms any overwrite.
     */
    public void exportGraph() {
        if (graphpanel.getGraphTabPane().getSelectedIndex() != -1) {
            final JFileChooser jfc = UniversalJFileChooser.getFileChooser();
            if (graphpanel.getCurrentGraph().getSelectedGraphOption().compareTo("Statistical Analysis") != 0
                    && graphpanel.getCurrentGraph().getSelectedGraphOption().compareTo("Statistical Analysis-All Land Units") != 0
                    && graphpanel.getCurrentGraph().getSelectedGraphOption().compareTo("Model Evaluation") != 0) {
                jfc.setFileFilter(CodeUtil.getFileFilter(".tiff (Tagged Image File Format)", "tiff"));
            } else {
                jfc.setFileFilter(CodeUtil.getFileFilter(".csv (Comma Separated Values)", "csv"));

            }
            jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            jfc.setAcceptAllFileFilterUsed(false);
            jfc.setSelectedFile(new File(graphpanel.getCurrentGraph().getData().getDefaultFileName()));

            int result = jfc.showDialog(this, "Save As");
            WorkerDlg openWSDlg = new WorkerDlg(this, "CHOOSE DIRECTORY TO EXPORT");
            if (result == JFileChooser.APPROVE_OPTION) {
                openWSDlg.setTask(new Runnable() {
                    public void run() {

                        File file = jfc.getSelectedFile();
                        if (CodeUtil.doesUserWishToOverwrite(file) == JOptionPane.OK_OPTION) {
                            graphpanel.getCurrentGraph().save(file);
                        }
                    }
                });
                openWSDlg.execute();
            }
        } else {
            new nrmv.error.Error(this, "No Graphs", "No graphs to export", false);
        }
    }

    public void exportSpreadSheet() {
        if (spreadsheetpanel.getSpreadSheetTabPane().getSelectedIndex() != -1) {
            // The default file name comes from the current spreadsheet's data store and fills the
            // chooser's file field.
            final String name = spreadsheetpanel.getCurrentSpreadSheet().getDataStore().getDefaultFileName();
            final JFileChooser jfc = UniversalJFileChooser.getFileChooser();
            jfc.setFileFilter(CodeUtil.getFileFilter(".csv (Comma Separated Values)", "csv"));
            jfc.setFileFilter(CodeUtil.getFileFilter(".xls (Excel SpreadSheet)", "xls"));
            jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            jfc.setAcceptAllFileFilterUsed(false);
            jfc.setSelectedFile(new File(name));
            int result = jfc.showDialog(this, "Save As");
            WorkerDlg openWSDlg = new WorkerDlg(this, "CHOOSE DIRECTORY TO EXPORT");
            if (result == JFileChooser.APPROVE_OPTION) {
                openWSDlg.setTask(new Runnable() {
                    public void run() {

                        File file = jfc.getSelectedFile();
                        if (CodeUtil.doesUserWishToOverwrite(file) == JOptionPane.OK_OPTION) {
                            // The format is chosen from the description of the filter that is
                            // current when the task runs: the xls description writes an Excel
                            // file, and any other description writes CSV.
                            if (jfc.getFileFilter().getDescription().compareTo(".xls (Excel SpreadSheet)") == 0) {
                                spreadsheetpanel.exportSpreadSheetToXL(file);
                            } else {
                                spreadsheetpanel.exportSpreadSheetCSV(file);
                            }
                        }
                    }
                });
                openWSDlg.execute();
            }
        } else {
            new nrmv.error.Error(this, "No Spreadsheets", "No spreadsheet to export", false);
        }
    }
    
    /*
     * Updates the list of scenarios
     */
    public boolean updateScenarioList() throws Exception {
        // Requires a loaded loader, because getLoader() is dereferenced without a null check. The
        // result is whatever the indexer's update returns.
        return getLoader().getIndexer().update();
    }
    /**
     * gets the current index of the tab
     * 
     * @return the current tab index
     */
    public int currentTabIndex(){
        // Returns 0 for the visualization tab, 1 for model evaluation, or -1 when no tab is
        // selected.
        return controlpanel.getControlPane().getSelectedIndex();
    }

    /**
     * Menu components built in initComponents. SaveAsMenuItem and SaveSettingsMenuItem are the
     * only ones changed elsewhere: open(File) enables both.
     */
    private JMenuItem AboutMenuItem;
    private JMenuItem AgESSWATMenuItem;
    private JRadioButtonMenuItem AgESSWATRadioButtonMenuItem;
    private JMenuItem ExitMenuItem;
    private JMenu FileMenu;
    private JMenu HelpMenu;
    private JMenuBar MenuBar;
    private JMenuItem OpenDataFile;
    private JMenuItem OpenMenuItem;
    private JMenuItem OpenNewMenuItem;
    private JMenu OptionsMenu;
    private JMenu PreProcessMenu;
    private JMenuItem SaveAsMenuItem;
    private JMenuItem SaveGraphMenuItem;
    private JMenuItem SaveSettingsMenuItem;
    private JMenuItem SaveSpreadSheetMenuItem;
    private ButtonGroup SelectModelButtonGroup;
    private JMenu SelectModelMenu;
    private JMenuItem ShowErrorLogMenuItem;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    // End of variables declaration//GEN-END:variables
}
