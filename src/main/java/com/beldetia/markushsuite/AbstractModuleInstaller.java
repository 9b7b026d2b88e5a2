/*
 * Prepares the platform and application at startup through init, which runs a fixed sequence:
 * system properties, quieter platform loggers, a license check that can request application exit,
 * the auto-update site preferences, and then, only when a display is available, the stored drawing
 * and validation preferences, a pre-built structure editor dialog and a running JavaFX runtime.
 * The steps share no instance state; they work through system properties, NetBeans preferences and
 * shared option objects. The nested Down runnable stops the JavaFX runtime, which otherwise stays
 * alive because implicit exit is switched off.
 */
package com.beldetia.markushsuite;

import beldetia.license.LicenseManagerGUI;
import beldetia.marvin.MolPrinter;

import com.beldetia.markush.gui.util.MolPrinterFactory;
import com.beldetia.markush.hitcoloring.HitColoringController;
import com.beldetia.markush.hitcoloring.HitColoringOptions;
import com.beldetia.markush.view.StructureEditorDialog;
import com.beldetia.markushsuite.service.AbstractLicenseService;
import com.beldetia.markushsuite.util.EnvironmentInfo;
import com.beldetia.markushsuite.util.NbDialogHandler;
import com.beldetia.version.VersionInfo;
import com.sun.javafx.application.PlatformImpl;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.openide.LifecycleManager;
import org.openide.util.NbPreferences;
import org.openide.windows.WindowManager;

public abstract class AbstractModuleInstaller implements Runnable {
	
    private static final Logger logger = Logger.getLogger(AbstractModuleInstaller.class.getName());
	
	private static final String LICENSE_ERROR_MSG = "<html>"
			+ "<b>No valid license found.</b><br>"
			+ "Please contact <u>sales@vendor.example</u> to obtain the corresponding license."
			+ "</html>";
	private static final String[] LEGACY_MODULE_NAMES = {
		"markush-suite-common"
	};
	
    /**
     * These platform loggers are kept in static fields because the logging framework holds loggers
     * only weakly, so a logger with no strong reference could be collected and the level set on it
     * lost.
     */
    private static final Logger orderingLogger = Logger.getLogger("org.openide.filesystems.Ordering");
    private static final Logger topSecurityLogger = Logger.getLogger("org.netbeans.TopSecurityManager");
    private static final Logger metricsLogger = Logger.getLogger("org.netbeans.ui.metrics.projects");
    private static final Logger warmupLogger = Logger.getLogger("org.netbeans.core.ui.warmup");
    private static final Logger proxyLogger = Logger.getLogger("org.netbeans.core.network.proxy");
    private static final Logger lafLogger = Logger.getLogger("org.netbeans.ui.metrics.laf");
	
	/**
	 * The license check runs before the auto-update and UI steps; when no license can be obtained
	 * it asks the platform lifecycle manager to exit.
	 */
	public void init(AbstractLicenseService licenseService, String autoupdateUrl) {
		setVersion();
		setSecurityManager();
		setNetbeansHome();
		avoidUnwantedConsoleLogs();
		avoidOpenProjectMapping();
		initLicenseEnvironment(licenseService);
		initAutoUpdate(autoupdateUrl);
		// The remaining steps show Swing dialogs, set drawing options and start JavaFX, so a
		// headless run skips them all.
		if (!GraphicsEnvironment.isHeadless()) {
			configureMolPaintingPropeties();
			configureMarkushValidation();
			preloadSketch();
			initJavaFxPlatform();
		}
	}
	
	private static void setVersion() {
		// Exposes the product display version as the platform build number.
		System.setProperty("netbeans.buildnumber", VersionInfo.getDisplayVersion());
	}
	
	private static void setSecurityManager() {
		// Sets the NetBeans property that disables its security manager checks.
		System.setProperty("netbeans.security.nocheck", Boolean.TRUE.toString());
	}
	
	private static void setNetbeansHome() {
		// Places the default NetBeans user directory root in the user's home directory as reported
		// by commons-io.
		System.setProperty("netbeans.default_userdir_root", FileUtils.getUserDirectoryPath());
	}
	
	private static void avoidOpenProjectMapping() {
		// Sets the platform property that controls keeping tree expansion state to false.
		System.setProperty("netbeans.keep.expansion", String.valueOf(false));
	}
	
	/**
	 * Two loggers are limited to SEVERE and four to WARNING, so their lower-level records stop
	 * reaching the console.
	 */
	private static void avoidUnwantedConsoleLogs() {
        orderingLogger.setLevel(Level.SEVERE);
        topSecurityLogger.setLevel(Level.SEVERE);
        metricsLogger.setLevel(Level.WARNING);
        warmupLogger.setLevel(Level.WARNING);
        proxyLogger.setLevel(Level.WARNING);
        lafLogger.setLevel(Level.WARNING);
	}
	
	private static void clearLegacyModulesFromUserDir() {
		try {
			String userDirProp = EnvironmentInfo.getUserDirectoryProperty();
			Path userDir = Paths.get(userDirProp);
			List<File> toDelete = Files.walk(userDir)
										.map(Path::toFile)
										.filter(AbstractModuleInstaller::correspondsToLegacyModule)
										.collect(Collectors.toList());
			if (!toDelete.isEmpty()) {
				logger.info("Clear old module files from the user directory: " + userDirProp);
				toDelete.forEach(AbstractModuleInstaller::deleteLegacyModuleFile);
				SwingUtilities.invokeAndWait(() -> {
					NbDialogHandler.showInfoMessageDialog(
						String.format("Old module files were removed from the user directory: %s%n"
										+ "Application needs to be restarted.", userDir.toFile()),
						"Restart required"
					);
				});
				LifecycleManager.getDefault().exit();
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}
	
	private static boolean correspondsToLegacyModule(File file) {
		return Arrays.stream(LEGACY_MODULE_NAMES).anyMatch(file.getName()::contains);
	}
	
	private static void deleteLegacyModuleFile(File file) {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "Remove old module {0}: {1}",
							new Object[]{file.isDirectory() ? "directory" : "file", file});
		}
		try {
			FileUtils.forceDelete(file);
		} catch (Exception e) {
			logger.log(Level.INFO, "Cannot delete right now, attempt to delete on JVM exit: {0}", file);
			try {
				FileUtils.forceDeleteOnExit(file);
			} catch (Exception exception) {
				logger.log(Level.WARNING, exception.getMessage(), exception);
			}
		}
	}
	
	/**
	 * Tries the license service once; if that fails with a display available, offers "Add license"
	 * or "Cancel". JOptionPane returns the index of the chosen option, so "Add license" at index 0
	 * equals OK_OPTION. The license manager dialog is modal, so the retry runs only after it
	 * closes. A headless run, Cancel, or a failed retry all end in a SEVERE log and an exit
	 * request.
	 */
	private static void initLicenseEnvironment(AbstractLicenseService licenseService) {
		if (licenseService.initLicenseEnvironment()) return;
		if (!GraphicsEnvironment.isHeadless()) {
			int response = NbDialogHandler.showOptionDialog(LICENSE_ERROR_MSG, "License error",
						JOptionPane.OK_CANCEL_OPTION, null, new String[]{"Add license", "Cancel"}, null);
			if (response == JOptionPane.OK_OPTION) {
				JDialog dialog = LicenseManagerGUI.createDialog(null);
				dialog.setModal(true);
				dialog.setVisible(true);
				if (licenseService.initLicenseEnvironment()) return;
			}
		}
		logger.log(Level.SEVERE, "No valid license found.");
		LifecycleManager.getDefault().exit();
	}
	
	/**
	 * "enabled" is written only when no value is stored yet, so a user who disabled the site keeps
	 * that choice; the names, icon and URL are overwritten on every start.
	 */
	private static void initAutoUpdate(String url) {
		Preferences updatesite = NbPreferences.root().node("org/netbeans/modules/autoupdate/Beldetia_update_site");
		if (updatesite.get("enabled", null) == null) {
			updatesite.putBoolean("enabled", true);
		}
		updatesite.put("categoryName", "Official BeldeTia updates");
		updatesite.put("displayName", "Official BeldeTia update site");
		updatesite.put("originalCategoryIconBase", "com/beldetia/markushsuite/icons/beldetia.png");
		updatesite.put("url", url);
	}
	
	/**
	 * Copies stored preferences into the shared MolPrinter options from MolPrinterFactory, falling
	 * back to these defaults when nothing is stored: atom properties on, valence errors, lone
	 * pairs and E/Z labels off, chirality 1, implicit H "heteroterm".
	 */
	private static void configureMolPaintingPropeties() {
		Preferences pref = NbPreferences.forModule(MolPrinterFactory.class);
		MolPrinter options = MolPrinterFactory.getCommonOptions();
		boolean atomProperties = pref.getBoolean(ApplicationPreferences.ATOM_PROPERTIES_KEY, true);
		options.setAtomPropertiesVisible(atomProperties);
		boolean valanceErrors = pref.getBoolean(ApplicationPreferences.VALENCE_ERRORS_KEY, false);
		options.setValenceErrorVisible(valanceErrors);
		boolean lonePairs = pref.getBoolean(ApplicationPreferences.LONE_PAIRS_KEY, false);
		options.setLonePairsVisible(lonePairs);
		// any non-zero chirality setting is normalized to 1
		int chiralitySupport = pref.getInt(ApplicationPreferences.RS_LABELS_KEY, 1);
		if (chiralitySupport != 0) {
			chiralitySupport = 1;
		}
		options.setChiralitySupport(chiralitySupport);
		boolean ezLabels = pref.getBoolean(ApplicationPreferences.EZ_LABELS_KEY, false);
		options.setEZLabelsVisible(ezLabels);
		String implicitH = pref.get(ApplicationPreferences.IMPLICIT_H_KEY, "heteroterm");
		options.setImplicitH(implicitH);
	}
	
	/**
	 * A missing or blank mode leaves the shared option's current mode unchanged. A stored value
	 * that matches no ValidationMode constant makes valueOf throw IllegalArgumentException, which
	 * is not caught here and so leaves init.
	 */
	private static void configureMarkushValidation() {
		Preferences pref = NbPreferences.forModule(HitColoringController.class);
		HitColoringOptions options = HitColoringController.getCommonOptions();
		String mode = pref.get(ApplicationPreferences.MARKUSH_VALIDATION_MODE_KEY, null);
		if (!StringUtils.isBlank(mode)) {
			options.setValidationMode(HitColoringOptions.ValidationMode.valueOf(mode));
		}
	}

	/**
	 * Builds the editor dialog on the event dispatch thread with the main window as owner,
	 * blocking the caller until it exists. Failures are only logged, so init continues without it.
	 */
	private static void preloadSketch() {
		try {
			SwingUtilities.invokeAndWait(() -> {
				StructureEditorDialog.createInstance(WindowManager.getDefault().getMainWindow());
			});
		} catch (InterruptedException | InvocationTargetException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Implicit exit is off so the JavaFX runtime survives its last window closing. The latch is
	 * released by the startup callback on the FX thread, so this returns only once the runtime is
	 * ready; an interrupt while waiting becomes a RuntimeException.
	 */
	private static void initJavaFxPlatform() {
		Platform.setImplicitExit(false);
		CountDownLatch doneLatch = new CountDownLatch(1);
		PlatformImpl.startup(() -> {
			doneLatch.countDown();
		});
		try {
			doneLatch.await();
		} catch (final InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static final class Down implements Runnable {
		@Override
		public void run() {
			Platform.exit();
		}
	}

}
