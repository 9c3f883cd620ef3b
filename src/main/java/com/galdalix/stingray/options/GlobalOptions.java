/*
 * Holds application-wide preferences: output and image cache directories, preview and feedback
 * flags, per-action prompt decisions, startup flags, page display unit, current profile, licensing
 * strings and a recent-files list. Every constructor ends by calling init, which creates the image
 * cache directory and, when set, the default output directory, so building an instance touches the
 * file system and can throw DDException. Prompt decisions can also be read and written by action
 * name through get and set, which find the matching public getter or setter by reflection. Any new
 * decision therefore needs a getX/setX pair whose names match the action name passed in.
 */
package com.galdalix.stingray.options;

import com.galdalix.common.app.PromptableActionDecision;
import com.galdalix.common.app.SuppressedErrorAndWarnings;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.BaseEnum;
import com.galdalix.common.util.Utils;
import com.galdalix.options.IGlobalOptions;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class GlobalOptions implements IGlobalOptions {

    public static final String DEFAULT_OUTPUT_FILE_DIRECTORY_SAME_AS_SOURCE = "$$SAME_AS_SOURCE";

    /**
     * Placeholder used when no profile is chosen; it is the initial currentProfile and the value
     * getDefaultProfile returns.
     */
    public static final String DEFAULT_PROFILE_NAME = "<select profile>";

    public static final String STANDARD = "standard";
    public static final String PRO = "pro";
    public static final String ENTERPRISE = "enterprise";

    public static final PageDisplayUnit INCHES = new PageDisplayUnit("Inches");
    public static final PageDisplayUnit CENTIMETERS = new PageDisplayUnit("Centimeters");

    /**
     * Read once when the class loads: true only when the app.ocr property, with surrounding
     * whitespace trimmed, equals "true" exactly, so "TRUE" or "yes" yields false.
     */
    public static final boolean OCR_ENABLED = AppSettings.getInstance().getAppProperty("app.ocr").trim().equals("true");

    /**
     * The only two units; PageDisplayUnit.fromString searches this array.
     */
    static final PageDisplayUnit[] PAGE_DISPLAY_UNIT_UNIVERSE = {INCHES, CENTIMETERS};

    /**
     * Empty credentials kept by the no-argument constructor; the other constructors replace them.
     */
    private Credentials defaultCredentials = new Credentials("", "", "", "");

    /**
     * Defaults to an imageCache folder under the application data directory; init creates it if it
     * is absent.
     */
    private String imageCacheDirectory = AppSettings.getInstance().getDataDirectory() + "/imageCache";
    /**
     * Blank means no default output directory, and init then creates nothing for it.
     */
    private String defaultOutputFileDirectory = "";

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private int maxInternalImageCacheSizeInBytes = 5 * 1024 * 1024;
    private boolean timestampAppendedToOutputFilename = false;

    private boolean previewEnabled = true;
    private boolean qualityFeedback = true;
    private boolean animateImages = true;
    private boolean delimitTextBoundariesInPreview = true;

    /**
     * Each decision starts as ASK; the full constructor keeps that default when passed null for
     * every one of these except overwriteOutput.
     */
    private PromptableActionDecision overwriteOutput = PromptableActionDecision.ASK;
    private PromptableActionDecision allowAppExitWithMultipleDocumentsOpen = PromptableActionDecision.ASK;
    private PromptableActionDecision uninstallUNPDF3 = PromptableActionDecision.ASK;
    private PromptableActionDecision disablePreviewIfMoreThan10DocsOpen = PromptableActionDecision.ASK;
    private PromptableActionDecision interruptConversion = PromptableActionDecision.ASK;
    private PromptableActionDecision autoOpenScan2PDFFiles = PromptableActionDecision.ASK;

    private boolean autoLaunchAfterConversion = true;

    private SuppressedErrorAndWarnings suppressedErrorsAndWarnings = new SuppressedErrorAndWarnings();

    private boolean showSplashScreen = true;
    private boolean showStartupPage = true;

    /**
     * Chosen for each new instance from the operating system's metric setting.
     */
    private PageDisplayUnit pageDisplayUnit = OSNative.isMetric() ? CENTIMETERS : INCHES;

    private String currentProfile = DEFAULT_PROFILE_NAME;

    /**
     * Absolute path strings, newest first when added to the top; addMostRecentlyUsedFile trims it
     * to five entries on such adds.
     */
    private ArrayList mostRecentlyUsedFiles = new ArrayList();

    private boolean viewDetailPane = false;
    private boolean disableOCRModuleIfPresent = false;

    /**
     * The full constructor does not take these, so only the copy constructor and the setters
     * change them from empty.
     */
    private String activationCode = "";
    private String serialNumber = "";

    /**
     * Five of the prompt decisions fall back to ASK when passed null, while overwriteOutput,
     * pageDisplayUnit and currentProfile are stored as given; the warnings go through
     * setSuppressedErrorsAndWarnings, and init then creates the directories, so a directory that
     * cannot be made aborts construction with DDException.
     */
    public GlobalOptions(Credentials defaultCredentials, String defaultOutputFileDirectory, String imageCacheDirectory,
                         int maxInternalImageCacheSizeInBytes, boolean timestampAppendedToOutputFilename, boolean previewEnabled,
                         boolean qualityFeedback, boolean animateImages, boolean delimitTextBoundariesInPreview,
                         PromptableActionDecision disablePreviewIfMoreThan10DocsOpen,
                         PromptableActionDecision interruptConversion,
                         PromptableActionDecision autoOpenScan2PDFFiles,
                         PromptableActionDecision overwriteOutput,
                         PromptableActionDecision allowAppExitWithMultipleDocumentsOpen,
                         PromptableActionDecision uninstallUNPDF3,
                         boolean autoLaunchAfterConversion,
                         boolean viewDetailPane,
                         boolean disableOCRModuleIfPresent,
                         String currentProfile,
                         SuppressedErrorAndWarnings suppressedErrorsAndWarnings,
                         boolean showStartupPage,
                         boolean showSplashScreen,
                         PageDisplayUnit pageDisplayUnit) {
        this.defaultCredentials = defaultCredentials;
        this.defaultOutputFileDirectory = defaultOutputFileDirectory;
        this.imageCacheDirectory = imageCacheDirectory;
        this.maxInternalImageCacheSizeInBytes = maxInternalImageCacheSizeInBytes;
        this.timestampAppendedToOutputFilename = timestampAppendedToOutputFilename;
        this.previewEnabled = previewEnabled;
        this.qualityFeedback = qualityFeedback;
        this.animateImages = animateImages;
        this.delimitTextBoundariesInPreview = delimitTextBoundariesInPreview;

        if (disablePreviewIfMoreThan10DocsOpen != null) {
            this.disablePreviewIfMoreThan10DocsOpen = disablePreviewIfMoreThan10DocsOpen;
        }
        if (interruptConversion != null) {
            this.interruptConversion = interruptConversion;
        }
        if (autoOpenScan2PDFFiles != null) {
            this.autoOpenScan2PDFFiles = autoOpenScan2PDFFiles;
        }
        if (allowAppExitWithMultipleDocumentsOpen != null) {
            this.allowAppExitWithMultipleDocumentsOpen = allowAppExitWithMultipleDocumentsOpen;
        }
        if (uninstallUNPDF3 != null) {
            this.uninstallUNPDF3 = uninstallUNPDF3;
        }
        this.overwriteOutput = overwriteOutput;
        this.autoLaunchAfterConversion = autoLaunchAfterConversion;
        this.pageDisplayUnit = pageDisplayUnit;
        this.viewDetailPane = viewDetailPane;
        this.disableOCRModuleIfPresent = disableOCRModuleIfPresent;
        this.currentProfile = currentProfile;
        setSuppressedErrorsAndWarnings(suppressedErrorsAndWarnings);
        this.showSplashScreen = showSplashScreen;
        this.showStartupPage = showStartupPage;
        init();
    }

    /**
     * Keeps every field default and still calls init, so the image cache directory under the data
     * directory is created here.
     */
    public GlobalOptions() {
        init();
    }

    /**
     * Credentials and the page unit are shared with the source. The recent-files list and the
     * suppressed warnings are copied. disablePreviewIfMoreThan10DocsOpen, interruptConversion and
     * autoOpenScan2PDFFiles are copied as they are.
     */
    public GlobalOptions(GlobalOptions globalOptions) {
        // Activation code and serial number are carried over as well, which the full constructor
        // cannot set.
        this.defaultCredentials = globalOptions.defaultCredentials;
        this.defaultOutputFileDirectory = globalOptions.defaultOutputFileDirectory;
        this.imageCacheDirectory = globalOptions.imageCacheDirectory;
        this.maxInternalImageCacheSizeInBytes = globalOptions.maxInternalImageCacheSizeInBytes;
        this.timestampAppendedToOutputFilename = globalOptions.timestampAppendedToOutputFilename;
        this.previewEnabled = globalOptions.previewEnabled;
        this.qualityFeedback = globalOptions.qualityFeedback;
        this.animateImages = globalOptions.animateImages;
        this.delimitTextBoundariesInPreview = globalOptions.delimitTextBoundariesInPreview;
        this.overwriteOutput = globalOptions.overwriteOutput;
        this.allowAppExitWithMultipleDocumentsOpen = globalOptions.allowAppExitWithMultipleDocumentsOpen;
        this.uninstallUNPDF3 = globalOptions.uninstallUNPDF3;
        this.disablePreviewIfMoreThan10DocsOpen = globalOptions.disablePreviewIfMoreThan10DocsOpen;
        this.interruptConversion = globalOptions.interruptConversion;
        this.autoOpenScan2PDFFiles = globalOptions.autoOpenScan2PDFFiles;
        this.autoLaunchAfterConversion = globalOptions.autoLaunchAfterConversion;
        this.pageDisplayUnit = globalOptions.pageDisplayUnit;
        this.viewDetailPane = globalOptions.viewDetailPane;
        this.disableOCRModuleIfPresent = globalOptions.disableOCRModuleIfPresent;
        this.currentProfile = globalOptions.currentProfile;
        setSuppressedErrorsAndWarnings(globalOptions.suppressedErrorsAndWarnings);
        this.showSplashScreen = globalOptions.showSplashScreen;
        this.showStartupPage = globalOptions.showStartupPage;
        this.serialNumber = globalOptions.serialNumber;
        this.activationCode = globalOptions.activationCode;
        // The target is this instance's own new empty list, so addAll fills it with the source's
        // paths in the same order.
        this.mostRecentlyUsedFiles.clear();
        this.mostRecentlyUsedFiles.addAll(globalOptions.mostRecentlyUsedFiles);
        init();
    }

    /**
     * Creates dir along with any missing parents; an existing path is left as it is, and a failed
     * mkdirs raises DDException with code 5 naming the absolute path.
     */
    private static void initDir(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                throw new DDException(5, "Could not create " + dirFile.getAbsolutePath());
            }
        }
    }

    /**
     * Runs at the end of each constructor; the directory setters do not call it, so a directory
     * set later is not created by this class.
     */
    private void init() {
        if (!Utils.isBlank(defaultOutputFileDirectory)) {
            initDir(defaultOutputFileDirectory);
        }
        initDir(imageCacheDirectory);
    }

    public final boolean isTimestampAppendedToOutputFilename() {
        return timestampAppendedToOutputFilename;
    }

    public final Credentials getDefaultCredentials() {
        return defaultCredentials;
    }

    public final String getDefaultOutputFileDirectory() {
        return defaultOutputFileDirectory;
    }

    public final String getImageCacheDirectory() {
        return imageCacheDirectory;
    }

    public final int getMaxInternalImageCacheSizeInBytes() {
        return maxInternalImageCacheSizeInBytes;
    }

    public final boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public final boolean isQualityFeedbackEnabled() {
        return qualityFeedback;
    }

    public final boolean isAnimateImages() {
        return animateImages;
    }

    public final boolean isDelimitTextBoundariesInPreview() {
        return delimitTextBoundariesInPreview;
    }

    public final PromptableActionDecision getOverwriteOutput() {
        return overwriteOutput;
    }

    public final PromptableActionDecision getAllowAppExitWithMultipleDocumentsOpen() {
        return allowAppExitWithMultipleDocumentsOpen;
    }

    public final PromptableActionDecision getUninstallUNPDF3() {
        return uninstallUNPDF3;
    }

    public final PromptableActionDecision getDisablePreviewIfMoreThan10DocsOpen() {
        return disablePreviewIfMoreThan10DocsOpen;
    }

    public final PromptableActionDecision getInterruptConversion() {
        return interruptConversion;
    }

    public final PromptableActionDecision getAutoOpenScan2PDFFiles() {
        return autoOpenScan2PDFFiles;
    }

    public final boolean isAutoLaunchAfterConversion() {
        return autoLaunchAfterConversion;
    }

    public final boolean isViewDetailPane() {
        return viewDetailPane;
    }

    public final boolean isDisableOCRModuleIfPresent() {
        return disableOCRModuleIfPresent;
    }

    /**
     * Returns the constant placeholder, not currentProfile.
     */
    public final String getDefaultProfile() {
        return DEFAULT_PROFILE_NAME;
    }

    public final String getCurrentProfile() {
        return currentProfile;
    }

    public final SuppressedErrorAndWarnings getSuppressedErrorsAndWarnings() {
        return suppressedErrorsAndWarnings;
    }

    public final boolean isShowSplashScreen() {
        return showSplashScreen;
    }

    public final boolean isShowStartupPage() {
        return showStartupPage;
    }

    public final PageDisplayUnit getPageDisplayUnit() {
        return pageDisplayUnit;
    }

    /**
     * Invokes the public no-argument method named "get" + actionName, so get("OverwriteOutput")
     * returns getOverwriteOutput(); an unknown name yields null, and any other reflection failure,
     * including an exception thrown by the getter, is wrapped in DDException with code 1.
     */
    public final PromptableActionDecision get(String actionName) {
        try {
            Method method = getClass().getMethod("get" + actionName, new Class[0]);
            return (PromptableActionDecision) method.invoke(this, new Object[0]);
        } catch (SecurityException ex) {
            throw new DDException(1, ex);
        } catch (NoSuchMethodException ignore) {
            return null;
        } catch (IllegalArgumentException ex) {
            throw new DDException(1, ex);
        } catch (IllegalAccessException ex) {
            throw new DDException(1, ex);
        } catch (InvocationTargetException ex) {
            throw new DDException(1, ex);
        }
    }

    public final void setDefaultCredentials(Credentials credentials) {
        this.defaultCredentials = credentials;
    }

    public final void setDefaultOutputFileDirectory(String defaultOutputFileDirectory) {
        this.defaultOutputFileDirectory = defaultOutputFileDirectory;
    }

    public final void setImageCacheDirectory(String imageCacheDirectory) {
        this.imageCacheDirectory = imageCacheDirectory;
    }

    public final void setMaxInternalImageCacheSizeInBytes(int maxInternalImageCacheSizeInBytes) {
        this.maxInternalImageCacheSizeInBytes = maxInternalImageCacheSizeInBytes;
    }

    public final void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public final void setQualityFeedbackEnabled(boolean qualityFeedback) {
        this.qualityFeedback = qualityFeedback;
    }

    public final void setAnimateImages(boolean animateImages) {
        this.animateImages = animateImages;
    }

    public final void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final void setDelimitTextBoundariesInPreview(boolean delimitTextBoundariesInPreview) {
        this.delimitTextBoundariesInPreview = delimitTextBoundariesInPreview;
    }

    public final void setOverwriteOutput(PromptableActionDecision overwriteOutput) {
        this.overwriteOutput = overwriteOutput;
    }

    /**
     * A NO value is ignored and the previous decision stays; ASK and any other value is stored.
     */
    public final void setAllowAppExitWithMultipleDocumentsOpen(PromptableActionDecision allowAppExitWithMultipleDocumentsOpen) {
        if (allowAppExitWithMultipleDocumentsOpen != PromptableActionDecision.NO) {
            this.allowAppExitWithMultipleDocumentsOpen = allowAppExitWithMultipleDocumentsOpen;
        }
    }

    public final void setUninstallUNPDF3(PromptableActionDecision uninstallUNPDF3) {
        this.uninstallUNPDF3 = uninstallUNPDF3;
    }

    public final void setInterruptConversion(PromptableActionDecision interruptConversion) {
        this.interruptConversion = interruptConversion;
    }

    public final void setDisablePreviewIfMoreThan10DocsOpen(PromptableActionDecision disablePreviewIfMoreThan10DocsOpen) {
        this.disablePreviewIfMoreThan10DocsOpen = disablePreviewIfMoreThan10DocsOpen;
    }

    public final void setAutoOpenScan2PDFFiles(PromptableActionDecision autoOpen) {
        this.autoOpenScan2PDFFiles = autoOpen;
    }

    public final void setAutoLaunchAfterConversion(boolean autoLaunch) {
        this.autoLaunchAfterConversion = autoLaunch;
    }

    public final void setTimestampAppendedToOutputFilename(boolean timestampAppendedToOutputFilename) {
        this.timestampAppendedToOutputFilename = timestampAppendedToOutputFilename;
    }

    public final void setPageDisplayUnit(PageDisplayUnit unit) {
        this.pageDisplayUnit = unit;
    }

    /**
     * Invokes the public method "set" + action that takes one PromptableActionDecision, so
     * set("InterruptConversion", d) calls setInterruptConversion(d); unlike get, an unknown name
     * throws DDException with code 1, and the setter's own rules still apply, so NO for
     * AllowAppExitWithMultipleDocumentsOpen is ignored.
     */
    public final void set(String action, PromptableActionDecision value) {
        try {
            Method method = getClass().getMethod("set" + action, new Class[]{PromptableActionDecision.class});
            method.invoke(this, new Object[]{value});
        } catch (SecurityException ex) {
            throw new DDException(1, ex);
        } catch (NoSuchMethodException ex) {
            throw new DDException(1, ex);
        } catch (IllegalArgumentException ex) {
            throw new DDException(1, ex);
        } catch (IllegalAccessException ex) {
            throw new DDException(1, ex);
        } catch (InvocationTargetException ex) {
            throw new DDException(1, ex);
        }
    }

    public final void setViewDetailPane(boolean viewDetailPane) {
        this.viewDetailPane = viewDetailPane;
    }

    public final void setDisableOCRModuleIfPresent(boolean disableOCRModuleIfPresent) {
        this.disableOCRModuleIfPresent = disableOCRModuleIfPresent;
    }

    public final void setCurrentProfile(String currentProfile) {
        this.currentProfile = currentProfile;
    }

    /**
     * Stores the result of warnings.copy() rather than the argument, so warnings must be non-null;
     * all three constructors that set warnings route through here.
     */
    public final void setSuppressedErrorsAndWarnings(SuppressedErrorAndWarnings warnings) {
        this.suppressedErrorsAndWarnings = warnings.copy();
    }

    public final void setShowSplashScreen(boolean showSplashScreen) {
        this.showSplashScreen = showSplashScreen;
    }

    public final void setShowStartupPage(boolean showStartupPage) {
        this.showStartupPage = showStartupPage;
    }

    /**
     * Returns the live list, so a caller that modifies it changes these options directly.
     */
    public final ArrayList getMostRecentlyUsedFiles() {
        return mostRecentlyUsedFiles;
    }

    /**
     * Keeps the given list by reference and does not trim it to five.
     */
    public final void setMostRecentlyUsedFiles(ArrayList files) {
        mostRecentlyUsedFiles = files;
    }

    public final void addMostRecentlyUsedFile(String absolutePath, boolean addToTop) {
        File file = new File(absolutePath);
        // File names starting with "ddpdf" are never recorded and leave the list unchanged.
        if (file.getName().startsWith("ddpdf")) {
            return;
        }
        // Removing the path first keeps it unique; when addToTop is false the call ends here,
        // having only dropped it.
        mostRecentlyUsedFiles.remove(absolutePath);
        if (addToTop) {
            // keep at most five entries, newest first
            while (mostRecentlyUsedFiles.size() > 4) {
                // Example: [a,b,c,d,e] plus f drops index 4 to give [a,b,c,d], then inserts f for
                // [f,a,b,c,d]; re-adding c from there gives [c,f,a,b,d].
                mostRecentlyUsedFiles.remove(4);
            }
            mostRecentlyUsedFiles.add(0, absolutePath);
        }
    }

    /**
     * Enumerated unit whose display text serves as both arguments to BaseEnum; the package-private
     * constructor limits new units to this package, and fromString searches only INCHES and
     * CENTIMETERS.
     */
    public static final class PageDisplayUnit extends BaseEnum {

        PageDisplayUnit(String display) {
            super(display, display);
        }

        public static final PageDisplayUnit fromString(String value) {
            return (PageDisplayUnit) find(value, PAGE_DISPLAY_UNIT_UNIVERSE);
        }
    }
}
