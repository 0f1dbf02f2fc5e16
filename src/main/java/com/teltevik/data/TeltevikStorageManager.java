package com.teltevik.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.teltevik.Log;
import com.teltevik.Utils;
import com.teltevik.service.helper.KeywordsHelper;
import com.teltevik.service.utils.TeltevikServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class maintains the storage logic of the SDK. It uses this logic to
 * decide if the emoticons will be placed on the internal or external storage
 */
public class TeltevikStorageManager {

    private static final String TAG = "TeltevikStorageManager";

    private static final String CNOFIG_DIR = "/teltevik/config";
    private static final String CNOFIG_FILE = "configuration";
    private static final String SHARED_PREFERENCES_KEY = "com.teltevik.SHARED_PREFERENCES";
    private static final String ARE_EMOTICONS_STORED_ON_EXTERNAL_STORAGE_KEY = "com.teltevik.ARE_EMOTICONS_STORED_ON_EXTERNAL_STORAGE";

    public static final String NO_MEDIA = ".nomedia";

    // A .nomedia file in a folder keeps its files from being picked up
    // by media scanners and shown in the user's gallery

    private Context mContext;

    private boolean mUsingExternal;
    private File mKeywordsDir;
    private File mKeywordsCacheDir;
    private File mInternalRootCacheDir;
    private File mInternalRootFilesDir;
    private File mExternalRootCacheDir;
    private File mExternalRootFilesDir;

    private boolean notAllDirsInitialized;

    private static TeltevikStorageManager sInstance;
    private static boolean sIsInit;
    private static String sPackageName;

    private static Context sContext = null;

    /**
     * Last known readable/writable state of the external storage
     */
    private boolean mExternalStorageReadable = false;
    private boolean mExternalStorageWriteable = false;

    /**
     * Creates a new TeltevikStorageManager and performs all necessary actions so that all of its fields
     * are properly initialized.
     * 
     * @param context
     *            context is needed in order to resolve the storage directories
     */
    private TeltevikStorageManager(Context context) {
        mContext = context;
        // Must run before generateStorageDirs, because the keyword dirs are picked from
        // mUsingExternal. Storage-location checks here read sContext, not mContext, so forceInit
        // has to set sContext first.
        determineUseInternalOrExternal();
        Log.i(TAG, "Is app installed on sd card:" + isAppInstalledOnSdCard() + " . Use external: " + mUsingExternal);

        generateStorageDirs();

        boolean filesMoved = false;

        try {
            filesMoved = moveFilesToInternalOrExternalIfNecessary();
        } catch (IOException e) {
            Log.e(true, TAG, "Moving file to or from external storage failed", e);
        }

        // Record where the keywords are stored now, or reset the versions if the move failed
        if (filesMoved) {
            // filesMoved is false when the move fails or cannot be done, for example when the
            // keywords dir or its .nomedia file cannot be created. The stored location is then
            // left unrecorded and the versions are reset so the keywords are fetched again.
            recordLocationOfNewKeywords();
        }

        if (!filesMoved) {
            resetKeywordsVersions();
        }
    }

    /**
     * This method must be called before calling getInstance at least once in order to set the correct context for this class to use.
     * 
     * @param context
     */
    static void forceInit(Context context) {
        if (isInit()) {
            // A second call is logged but still goes ahead, replacing the context, package name
            // and instance.
            Log.e(true, TAG, "Calling init of TeltevikStorageManager more than once");
        }

        sContext = context;

        if (sContext.getApplicationInfo() != null
                && sContext.getApplicationInfo().packageName != null) {
            // sPackageName must be set before the constructor runs, because below API 8 the
            // external dirs are built from it.
            sPackageName = sContext.getApplicationInfo().packageName;
        } else {
            Log.e(true, TAG, "Could not resolve package name. Using app ID");
            sPackageName = TeltevikPrivateConfig.getInstance().appId;
        }

        // Runs before the instance is built, so a reset here removes the stored-location flag
        // before moveFilesToInternalOrExternalIfNecessary reads it. Files are then assumed to be
        // on internal storage.
        resetStorageIfNamesFromOldVersionExist();

        onUseExternalStorageConfigurationChange(sContext);

        setInit();
    }

    private static boolean isInit() {
        return sIsInit;
    }

    private static void setInit() {
        sIsInit = true;
    }

    /**
     * Recreates the singleton so that the storage location is determined again according to the
     * current configuration.
     */
    public static void onUseExternalStorageConfigurationChange(Context context) {
        setInstance(new TeltevikStorageManager(context));
    }

    /**
     * Gets the singleton of this manager, recreating it in case not all of its dirs were initialized.
     * 
     * @param context
     *            should be passed in case the singleton needs to be recreated
     * @return the singleton instance of the manager
     */
    public static TeltevikStorageManager getInstance(Context context) {

        // This local copy shadows the static field. The static field changes only through
        // setInstance.
        TeltevikStorageManager sInstance = TeltevikStorageManager.sInstance;
        // A recreated instance resolves the roots again, so dirs that were null, for example while
        // external storage was unavailable, can be picked up on a later call.
        if (sInstance.notAllDirsInitialized) {
            sInstance = new TeltevikStorageManager(context);
            if (sInstance.notAllDirsInitialized) {
                Log.e(true, TAG, "Not all dirs initialized after creating new instance again");
            } else {
                Log.w(true, TAG, "All dirs initialized only after creating new instance again");
            }
            setInstance(sInstance);
        }

        return sInstance;
    }

    public File getKeywordsDir() throws IOException {
        // Each call makes sure the dir and its .nomedia file exist, and throws IOException if
        // either cannot be created.
        return createNonMediaDirectoryIfDoesntExist(this.mKeywordsDir);
    }

    public File getKeywordsCacheDir() throws IOException {
        return createNonMediaDirectoryIfDoesntExist(this.mKeywordsCacheDir);
    }

    private static void setInstance(TeltevikStorageManager instance) {
        sInstance = instance;
    }

    private static void resetKeywordsVersions() {
        // The stored files may not be available, so the keywords versions
        // are reset in order for them to be fetched again
        KeywordsHelper.getInstance().setKeywordsVersion(sContext, "0.0", "");
        TeltevikServiceUtils.setLastSuccessfulUpdate(sContext, 0L);
        removeAreEmoticonsStoredOnExternalStorageKey();
    }

    /**
     * Moves the emoticons between internal and external storage if they are not where they should be
     * 
     * @return true if everything seems to be Ok
     * @throws IOException
     */
    private boolean moveFilesToInternalOrExternalIfNecessary() throws IOException {
        Boolean wereEmoticonsStoredOnExternalStorage = getAreEmoticonsStoredOnExternalStorage();
        // A flag that was never written (or was removed by a reset) counts as internal storage.
        // Moving to external is then tried only if the internal keywords dir exists.
        if (wereEmoticonsStoredOnExternalStorage == null)
            wereEmoticonsStoredOnExternalStorage = false;

        if (!wereEmoticonsStoredOnExternalStorage && mUsingExternal) // Files are in internal
                                                                     // storage but are needed
                                                                     // on external storage
        {
            if (getStorageDir(false, false).exists()) {
                if (mKeywordsDir == null)
                    return false;
                Log.i(TAG, "Move files to external");
                // With evenIfCopyFailed set to true, the source is deleted even when the copy
                // fails. A failed move makes this method return false, so the keywords are fetched
                // again.
                boolean moved = moveRecursive(getStorageDir(false, false), getKeywordsDir(), true); // Moving
                                                                                   // the
                                                                                   // files
                                                                                   // to
                                                                                   // the
                                                                                   // new
                                                                                   // location
                if (!moved)
                    return false;
            }

        } else if (wereEmoticonsStoredOnExternalStorage && !mUsingExternal // Files are on
                                                                           // external storage
                                                                           // but are needed
                                                                           // on internal
        && isExternalStorageReadable()) // Check if the external storage
                                        // can be read.
        {
            Log.i(TAG, "Move files to internal");
            boolean moved = moveRecursive(getStorageDir(true, false), getKeywordsDir(), true); // Moving
                                                                               // the
                                                                               // files
                                                                               // to
                                                                               // the
                                                                               // new
                                                                               // location
            if (!moved)
                return false;
        } else if (wereEmoticonsStoredOnExternalStorage && !mUsingExternal) {
            // The external storage could not be read, so the keywords are fetched again
            return false;
        }

        // Also reached when no move was needed.
        return true;
    }

    /**
     * Determines if the internal or external storage should be used and sets the pertaining flag
     */
    private void determineUseInternalOrExternal() {

        boolean useExternalStorageForIconCaching = TeltevikPrivateConfig.getInstance().tryUsingExternalStorageForIconCaching;

        if (!useExternalStorageForIconCaching)
            mUsingExternal = false;
        else // External storage is used only if the app is installed on the sd card
        {

            // External storage is used only when the config allows it and the app itself is
            // installed on the sd card.
            if (isAppInstalledOnSdCard())
                mUsingExternal = true;
            else
                mUsingExternal = false;

        }
    }

    private void generateStorageDirs() {
        // The roots must be resolved first. They set notAllDirsInitialized, and getStorageDir can
        // then only raise it to true. In the other order, a null keyword dir could be hidden by
        // the later reset to false.
        generateStorageDirRoots();
        mKeywordsCacheDir = getStorageDir(mUsingExternal, true);
        mKeywordsDir = getStorageDir(mUsingExternal, false);
    }

    private void generateStorageDirRoots() {
        mExternalRootCacheDir = getExternalFilesDir(true);
        mInternalRootCacheDir = getInternalFilesDir(true);
        mExternalRootFilesDir = getExternalFilesDir(false);
        mInternalRootFilesDir = getInternalFilesDir(false);

        if (mUsingExternal) {
            // Only the roots for the chosen storage are required. The roots for the other storage
            // may be null without marking the instance incomplete.
            if (mExternalRootCacheDir != null && mExternalRootFilesDir != null) {
                notAllDirsInitialized = false;
            } else {
                Log.e(true, TAG, "One of the root dirs is null. mUsingExternal:" + mUsingExternal + " . cache is null:" + (mExternalRootCacheDir == null) + " . files is null:" + (mExternalRootFilesDir == null));
                notAllDirsInitialized = true;
            }
        } else if (mInternalRootCacheDir != null && mInternalRootFilesDir != null) {
            notAllDirsInitialized = false;
        } else {
            Log.e(true, TAG, "One of the root dirs is null. mUsingExternal:" + mUsingExternal + " . cache is null:" + (mInternalRootCacheDir == null) + " . files is null:" + (mInternalRootFilesDir == null));
            notAllDirsInitialized = true;
        }
    }

    /**
     * Gets a storage dir according to the params
     * 
     * @param useExternalStorage
     * @param isCacheFolder
     * @return the keywords dir, or null if the root dir is missing
     */
    private File getStorageDir(boolean useExternalStorage, boolean isCacheFolder) {

        File storageDirRoot = getStorageDirRoot(useExternalStorage, isCacheFolder);
        // For example, a files root of "/x/files" gives "/x/files/teltevik/keywords". The cache and
        // files variants differ only in their root.
        File resultDir = storageDirRoot == null ? null : new File(storageDirRoot.getAbsolutePath() + "/teltevik/keywords");

        if (resultDir == null) {
            Log.e(true, TAG, "Returning null storage folder!! useExternal: " + useExternalStorage + " isCache: " + isCacheFolder);
            notAllDirsInitialized = true;
        }

        return resultDir;
    }

    private File getStorageDirRoot(boolean useExternalStorage, boolean isCacheFolder) {
        return useExternalStorage ? isCacheFolder ? mExternalRootCacheDir : mExternalRootFilesDir :
                isCacheFolder ? mInternalRootCacheDir : mInternalRootFilesDir;
    }

    /**
     * Recursively copies a source directory to the destination.
     * 
     * @param source
     *            - these file can also be of type file
     * @param destination
     *            - if the source is a file and the destination does not exists a file will created
     * @throws IOException
     */
    private void copyRecursive(File source, File destination) throws IOException {

        if (!source.exists())
            throw new FileNotFoundException(source.getAbsolutePath());

        if (source.isDirectory()) {
            // If directory doesn't exist create it
            if (destination.exists()) {
                // Do nothing
            } else {
                if (!destination.mkdirs())
                    throw new IOException("Cannot create dir " + destination.getAbsolutePath());
            }

            // Recursively acts on all of the sons
            String[] children = source.list();

            for (int i = 0; i < children.length; i++) {
                copyRecursive(new File(source, children[i]), new File(destination, children[i]));
            }
        } else {
            // If file to copy is inside a folder then we must be sure that we
            // create that folder on the destination
            File destinationParentFile = destination.getParentFile();

            if (destinationParentFile != null && !destinationParentFile.exists()) {
                if (!destinationParentFile.mkdirs())
                    throw new IOException("Cannot create dir " + destinationParentFile.getAbsolutePath());
            }

            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(source);
                // FileOutputStream truncates an existing destination file, so files already at the
                // destination are overwritten.
                out = new FileOutputStream(destination);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream. The loop stops on 0 too, which only a
                // zero-length buffer would return.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                out.flush();
            } catch (Throwable e) {
                Log.e(true, TAG, "Error copying file from " + source + " to " + destination, e);
                throw e;
            } finally {
                // The nested finally blocks make sure the output stream is closed even when
                // closing the input stream throws.
                try {
                    if (in != null)
                        in.close();
                } catch (Throwable e) {
                    Log.e(true, TAG, "Error closing input stream while copying file from " + source + " to " + destination, e);
                } finally {
                    try {
                        if (out != null)
                            out.close();
                    } catch (Throwable e) {
                        Log.e(true, TAG, "Error closing output stream while copying file from " + source + " to " + destination, e);
                    }
                }
            }
        }
    }

    /**
     * Deletes either a file or a whole directory if it is directory. This operation is done on a
     * best-effort basis, meaning that some files and directories might remain on the disk if the function
     * returns false.
     * 
     * @param source
     *            a file or directory to delete
     * @return true if the operation was fully successful, otherwise returns false
     */
    private boolean deleteRecursive(File source) {

        boolean success = false;

        try {
            // A missing source counts as a failed delete and returns false.
            if (!source.exists()) {
                Log.e(true, TAG, "Source file for delete doesnt exist: " + source.getAbsolutePath());
            } else {
                success = DeleteRecursiveInternal(source);
            }
        } catch (Throwable e) {
            Log.e(true, TAG, "Failed deleting from: " + source.getAbsolutePath());
        }

        return success;
    }

    /**
     * Actually performs the recursive delete of the directory
     * 
     * @param source
     * @return true if everything was deleted
     */
    private boolean DeleteRecursiveInternal(File source) {

        boolean success = true;

        if (source.isDirectory()) {
            File[] files = source.listFiles();
            for (File f : files) {
                // Uses &= rather than &&, so a failed child does not stop its siblings from being
                // deleted. Children go first because File.delete fails on a non-empty directory.
                success &= DeleteRecursiveInternal(f);
            }
        }

        boolean deleteSuccess = source.delete();
        if (!deleteSuccess) {
            Log.e(true, TAG, "Error deleting file or dir: " + source.getAbsolutePath());
        }

        success &= deleteSuccess;

        return success;
    }

    /**
     * Moves the source dir to the destination and deletes the source afterwards
     * 
     * @param source
     *            the folder or file to move
     * @param destination
     *            the destination to move the source to
     * @param evenIfCopyFailed
     *            If set to true the source will be deleted even if the copy failed
     * @return true if the everything is completely Ok
     */
    private boolean moveRecursive(File source, File destination, boolean evenIfCopyFailed) {
        boolean copySuccess;

        try {
            copyRecursive(source, destination);
            copySuccess = true;
        } catch (Throwable t) {
            Log.e(true, TAG, TextUtils.concat("Failed copying from: ", source.getAbsolutePath(), " to: ", destination.getAbsolutePath(),
                    evenIfCopyFailed ? ". Deleting source" : "").toString());
            copySuccess = false;
        }

        // true here means that a skipped delete does not turn a failed-copy result into a failure.
        boolean deleteSuccess = true; // Needed in order to signalize success
                                      // if the deletion is skipped

        if (copySuccess || evenIfCopyFailed) {
            deleteSuccess = deleteRecursive(source);
            if (!deleteSuccess) {
                Log.e(true, TAG, TextUtils.concat("Failed deleting from: ", source.getAbsolutePath(), " after ",
                        copySuccess ? "succeeded copying to: " + destination.getAbsolutePath() : "failed").toString());
            }
        }

        // Both results are already computed, so the non-short-circuit & only combines them.
        return copySuccess & deleteSuccess;
    }

    /**
     * Checks whether the app is installed on the sd card, using the application flags where available
     * and the location of the files dir otherwise.
     */
    @SuppressLint({"InlinedApi", "SdCardPath"})
    private static boolean isAppInstalledOnSdCard() {
        if (Utils.isAndroidVersionAtLeast(8))
        {

            PackageManager pm = sContext.getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(sContext.getPackageName(), 0);
                // FLAG_EXTERNAL_STORAGE exists from API 8. If the package lookup fails, the
                // path-based check below is used.
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
                    return true;
                else
                    return false;
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore, we will use old approach
            }
        }

        // Approach for versions older than 8 or any error that occurred in newer versions
        try {
            // "/data/" is tested first, so an internal files path wins over the sd card patterns.
            // Any path that matches no pattern, or any exception, counts as internal.
            String str = sContext.getFilesDir().getAbsolutePath();
            if (str.startsWith("/data/")) {
                return false;
            } else if (str.contains("/mnt/") || str.contains("/sdcard/")) {
                return true;
            } else {
                // Try to compare with the actual external storage dir
                if (str.contains(Environment.getExternalStorageDirectory().getPath())) {
                    return true;
                } else {
                    // Unknown layout, the app is treated as installed internally
                }
            }
        } catch (Throwable e) {
        }
        return false; // Every other case ends up here and returns false
    }

    /**
     * In Android version below 8 the external storage folder structure is as follows:
     * externalStorageDir/Android/data/$PACKAGE_NAME/files
     * 
     * @param isCacheFolder
     * @return The Android named cached/files folder in the external storage
     */
    @SuppressLint("NewApi")
    private File getExternalFilesDir(boolean isCacheFolder) {
        // From API 8 the platform can return null when external storage is unavailable, which
        // marks the instance as incomplete. Below API 8 the path is built by hand, and the cache
        // dir is nested under files, for example "<external>/Android/data/<package>/files/cache".
        return Utils.isAndroidVersionAtLeast(8) ? (isCacheFolder ? mContext.getExternalCacheDir() : mContext.getExternalFilesDir(null)) :
                new File(Environment.getExternalStorageDirectory() + "/Android/data/" + sPackageName + "/files" +
                        (isCacheFolder ? "/cache" : ""));
    }

    /**
     * 
     * @param isCacheFolder
     * @return The Android named cached/files folder in the internal storage
     */
    private File getInternalFilesDir(boolean isCacheFolder) {
        return isCacheFolder ? mContext.getCacheDir() : mContext.getFilesDir();
    }

    /**
     * Updates the two flags that represent the state of the external storage
     */
    private void updateExternalStorageState() {

        String state = Environment.getExternalStorageState();

        // A read-only mount is readable but not writable. Every other state counts as neither.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
            mExternalStorageReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageReadable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can
            // neither read nor write
            mExternalStorageWriteable = false;
            mExternalStorageReadable = false;
        }

        Log.i(TAG, "External stogare readable: " + mExternalStorageReadable + ". Writable: " + mExternalStorageWriteable);
    }

    /**
     * Creates a non media directory if it doesn't already exist
     * 
     * @param dir
     * @return the directory
     * @throws IOException
     */
    private File createNonMediaDirectoryIfDoesntExist(File dir) throws IOException {

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("Could not create directory: " + dir.getAbsolutePath()); // Something
                                                                                               // went
                                                                                               // wrong
            }
            Log.i(TAG, "Created non media directory:" + dir.getAbsolutePath());
        }

        addNonMediaFileToDirIfDoesntExist(dir.getAbsolutePath());

        return dir;
    }

    /**
     * Adds the .nomedia file to the directory
     * 
     * @param dir name of the directory
     */
    private void addNonMediaFileToDirIfDoesntExist(String dir) throws IOException {

        File file = new File(dir, NO_MEDIA);

        if (!file.exists()) {
            file.createNewFile(); // Throws IOE if failed so no further handling
                                  // is required
        }

    }

    /**
     * Checks if external storage is available for read
     */
    private boolean isExternalStorageReadable() {
        // The flags are refreshed on every call, so the result reflects the current mount state
        // rather than the state at construction.
        updateExternalStorageState();

        return mExternalStorageReadable;
    }

    /**
     * Retrieves the flag written in the shared preferences
     * 
     * @return the flag, or null if it was never written
     */
    private static Boolean getAreEmoticonsStoredOnExternalStorage() {
        SharedPreferences prefs = sContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Utils.getSharedPreferencesFlags());
        // The contains check separates "never written" (null) from a stored false, which
        // getBoolean alone cannot do.
        return prefs.contains(ARE_EMOTICONS_STORED_ON_EXTERNAL_STORAGE_KEY) ? prefs.getBoolean(ARE_EMOTICONS_STORED_ON_EXTERNAL_STORAGE_KEY, false) : null;
    }

    /**
     * Writes the flag to the shared preferences
     * 
     * @param value
     */
    private void setAreEmoticonsStoredOnExternalStorage(boolean value) {
        SharedPreferences.Editor prefs = sContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Utils.getSharedPreferencesFlags()).edit();
        prefs.putBoolean(ARE_EMOTICONS_STORED_ON_EXTERNAL_STORAGE_KEY, value);
        // commit writes synchronously, so the recorded location is persisted before the
        // constructor returns.
        prefs.commit();
    }

    /**
     * Remove the flag from the shared preferences
     */
    private static synchronized void removeAreEmoticonsStoredOnExternalStorageKey() {
        // Static and synchronized, so concurrent removals lock on the class.
        SharedPreferences.Editor prefs = sContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Utils.getSharedPreferencesFlags()).edit();
        prefs.remove(ARE_EMOTICONS_STORED_ON_EXTERNAL_STORAGE_KEY);
        prefs.commit();
    }

    /**
     * Deletes the old assets directory and resets the keywords versions if old naming directories exist
     */
    private static void resetStorageIfNamesFromOldVersionExist() {
        File assetsDir = new File(sContext.getFilesDir() + "/assets");
        File keywordsDir = new File(sContext.getFilesDir() + "/keywords");

        // The old layout kept data directly under the files dir ("<files>/assets",
        // "<files>/keywords"). Only the assets dir is deleted. An old keywords dir stays on disk,
        // and only its versions are reset.
        if (assetsDir.exists() || keywordsDir.exists()) {

            if (assetsDir.exists()) {
                deleteDirectory(assetsDir);
            }

            resetKeywordsVersions();
        }
    }

    private static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // Failures on individual children are ignored. The result only tells whether the path
        // itself was deleted, and it is false when the path did not exist.
        return (path.delete());
    }

    /**
     * Records in the shared preferences whether the keywords are stored on the external storage
     */
    public void recordLocationOfNewKeywords() {
        setAreEmoticonsStoredOnExternalStorage(mUsingExternal);
    }

    public static String getConfigFilePath(Context context) {
        // For example "<files>/teltevik/config/configuration". Config always lives in internal
        // storage, whatever mUsingExternal says.
        return getConfigDirPath(context) + "/" + CNOFIG_FILE;
    }

    public static String getConfigDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + CNOFIG_DIR;
    }

    public static String getConfigCacheDirPath(Context context) {
        // Same relative path as the config dir, but under the internal cache dir.
        return context.getCacheDir().getAbsolutePath() + CNOFIG_DIR;
    }

    public static String getConfigFileName() {
        return CNOFIG_FILE;
    }
}
