package com.beldetia.markushsuite.view;

import beldetia.common.util.BasicEnvironment;

import com.beldetia.markushsuite.service.ProductInformationService;
import com.beldetia.markushsuite.util.EnvironmentInfo;
import com.beldetia.version.VersionInfo;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.awt.HtmlBrowser;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.datatransfer.ExClipboard;

public class ProductInformationPanel extends JPanel {

    private static final String HTML_MIME_TYPE = "text/html"; //NOI18N

    /**
     * Set when the pointer enters a hyperlink and reset to null when it leaves, so it holds a link
     * only while the pointer is over one; showUrl does nothing while it is null.
     */
    private URL url = null;
        
    public ProductInformationPanel(ProductInformationService productInformationService) {
        // Must run first, because every component field stays null until initComponents creates
        // it.
        initComponents();      
        imageLabel.setIcon(productInformationService.getAboutImage());
        
        copyright.setText(Bundle.LBL_Copyright(
                productInformationService.getHelpUrl(),
                productInformationService.getProduct().getName()));
        description.setText(getDescription(true));
        // Moves the caret back to the start so the scroll pane opens at the top of the
        // description, not at its end.
        description.setCaretPosition(0);
        // Both panes feed the same handler, so url holds whichever link, in either pane, the
        // pointer entered last.
        description.addHyperlinkListener(this::hyperlinkUpdate);                
        copyright.addHyperlinkListener(this::hyperlinkUpdate);
                
        copyright.setBackground(getBackground());
    }

    /**
     * The nine values are passed in a fixed order and the bundle message refers to them by
     * position, so reordering the array changes what each placeholder shows; true selects the HTML
     * message for display and false the plain-text one for copying.
     */
    private String getDescription(boolean htmlOrText) {
        Object args[] = {VersionInfo.getDisplayVersion(),
            VersionInfo.getInternalVersionId(),
            BasicEnvironment.getJavaInfo(),
            BasicEnvironment.getJvmInfo(),
            EnvironmentInfo.getJvmMaxMemory(),
            BasicEnvironment.getOperatingSystemInfo(),
            BasicEnvironment.getEncodingInfo(),
            EnvironmentInfo.getSystemLocaleStr(),
            EnvironmentInfo.getUserDirectoryProperty()
        };
        String key = htmlOrText ? "LBL_DescriptionHTML" : "LBL_DescriptionInTXT"; //NOI18N
        return NbBundle.getMessage(ProductInformationPanel.class, key, args);
    }

    /**
     * Builds the components and lays them out with GroupLayout; the image is fixed at 550x220, the
     * close button at 100x23 and the copy button at 180x23.
     */
    private void initComponents() {

        imageLabel = new JLabel();
        copyrightSP = new JScrollPane();
        copyright = new JTextPane();
        descriptionSP = new JScrollPane();
        description = new JTextPane();
        closeButton = new JButton();
        copyToClipboardButton = new JButton();

        imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        imageLabel.setMaximumSize(new Dimension(550, 220));
        imageLabel.setMinimumSize(new Dimension(550, 220));
        imageLabel.setName(""); // NOI18N
        imageLabel.setPreferredSize(new Dimension(550, 220));

        copyrightSP.setBorder(null);

        copyright.setEditable(false);
        copyright.setBorder(null);
        copyright.setContentType("text/html"); // NOI18N
        // A click opens a link only if the pointer is over one at that moment, since it relies on
        // url set by the hover handler.
        copyright.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                copyrightMouseClicked(evt);
            }
        });
        copyrightSP.setViewportView(copyright);

        description.setEditable(false);
        description.setContentType("text/html"); // NOI18N
        description.setText(getDescription(true));

        descriptionSP.setViewportView(description);

        closeButton.setText(NbBundle.getMessage(ProductInformationPanel.class, "LBL_Close")); // NOI18N
        closeButton.setMaximumSize(new Dimension(100, 23));
        closeButton.setMinimumSize(new Dimension(100, 23));
        closeButton.setPreferredSize(new Dimension(100, 23));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        copyToClipboardButton.setText(NbBundle.getMessage(ProductInformationPanel.class, "LBL_CopyToClipboard")); // NOI18N
        copyToClipboardButton.setMaximumSize(new Dimension(180, 23));
        copyToClipboardButton.setMinimumSize(new Dimension(180, 23));
        copyToClipboardButton.setPreferredSize(new Dimension(180, 23));
        copyToClipboardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copyToClipboardButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // All rows share one column width; in the button row the stretchable gap pushes the close
        // button to the right edge while the copy button stays on the left.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(copyToClipboardButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.LEADING, descriptionSP, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, copyrightSP, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, imageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(0, 0, 0))
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(imageLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(copyrightSP, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(descriptionSP, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(copyToClipboardButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        closeDialog();
    }

    private void copyToClipboardButtonActionPerformed(ActionEvent evt) {

        // Copies the plain-text variant, so the clipboard gets readable text with no HTML markup.
        StringSelection ss = new StringSelection(getDescription(false));
        // Takes the clipboard from the default Lookup; passing null as owner means no callback
        // arrives when another copy replaces this content.
        ExClipboard clipboard = Lookup.getDefault().lookup(ExClipboard.class);
        clipboard.setContents(ss, null);
    }

    private void copyrightMouseClicked(MouseEvent evt) {
        showUrl();
    }

    private void closeDialog() {

        // Hides and then disposes the window that contains this panel, which also releases its
        // native resources.
        Window w = SwingUtilities.getWindowAncestor(this);
        w.setVisible(false);
        w.dispose();
    }

    private void showUrl() {
        if (url != null) {
            // Shows a status message before handing the link to the external browser displayer.
            StatusDisplayer.getDefault().setStatusText(Bundle.CTL_OpeningBrowser());
            HtmlBrowser.URLDisplayer.getDefault().showURLExternal(url);
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (HyperlinkEvent.EventType.ENTERED == event.getEventType()) {
            url = event.getURL();
        } else if (HyperlinkEvent.EventType.EXITED == event.getEventType()) {
            url = null;
        }
    }

    private JButton closeButton;
    private JButton copyToClipboardButton;
    private JTextPane copyright;
    private JScrollPane copyrightSP;
    private JTextPane description;
    private JScrollPane descriptionSP;
    private JLabel imageLabel;
}
