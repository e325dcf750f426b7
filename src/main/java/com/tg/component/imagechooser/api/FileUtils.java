package com.tg.component.imagechooser.api;

import android.content.Context;
import android.util.Log;

import com.danikula.videocache.StorageUtils;
import com.tg.baselib.log.network.HttpClient;
import com.tg.baselib.utils.FileHelper;
import com.tg.baselib.utils.LibConfigs;
import com.tg.baselib.utils.PathManager;
import com.tg.component.base.BaseFragment;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Locale;

/**
 * this is used to make the persistence of data, the simple point is to save the cached files.
 */
public class FileUtils {

    /**
     * Size limit in bytes: 2097152 = 2 * 1024 * 1024.
     */
    private static final String TAG = "FileUtils";

    /**
     * Maximum cache size
     */
    private static final int MAX_DIRECTORY_SIZE = 2097152; // 2Megabytes of information max


    /**
     * Files older than one day will be deleted
     */
    private static final int MAX_THRESHOLD_DAYS = 24 * 60 * 60 * 1000;

    /**
     * Age limit in milliseconds: 24 * 60 * 60 * 1000 = 86400000, one day.
     */
    private static final boolean clearOldFiles = true;

    /**
     * Gain effective document address, the non-existent creation
     *
     * @param name the name of a folder or a file path
     * @return FullName
     */
    public static String getDirectory(String name) {
        File directory;
        int endIndex = 0;
        // Determine whether the absolute address
        if (name.charAt(endIndex) == File.separatorChar) {
            directory = new File(name);
        } else {
            directory = new File(PathManager.APP_PATH + File.separator + name);
        }
        // A failed mkdirs is only logged, and the path is still returned, so callers may get a
        // directory that does not exist.
        if (!directory.exists()) {
            boolean result = directory.mkdirs();
            if (!result) {
                Log.e(TAG, "file mkdirs failure");
            }
        }

        return directory.getAbsolutePath();
    }

    /**
     * Get the file name from the address
     *
     * @param url file url
     * @return file extension
     */
    public static String getFileExtension(String url) {
        // Returns the text after the last "/", for example "a/b/clip.mp4" gives "clip.mp4". A URL
        // without "/" is returned whole; a null URL is caught and gives "".
        String name = "";

        try {
            name = url.substring(url.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Get files
     *
     * @param context context
     * @param name    the name of file
     * @return cache path
     */
    public static String getCacheFile(Context context, String name, String cachePath) {
        String mFileUrl = null;
        //init DiskCacheDir
        File IMAGE_CACHE_DIR = FileHelper.getDiskCacheDir(context, cachePath);
        //create target file path
        String mFolderName = IMAGE_CACHE_DIR.getAbsolutePath();
        //create file
        File mFolder = new File(getDirectory(mFolderName));
        // listFiles returns null when the directory is missing or cannot be read; that is treated
        // as not cached.
        File[] fileInFolder = mFolder.listFiles();
        if (fileInFolder == null) {
            return null;
        }
        // Names are matched exactly; with duplicates the last match wins.
        for (File f : fileInFolder) {
            if (f.getName().equals(name)) {
                mFileUrl = f.getPath();
            }
        }
        return mFileUrl;
    }

    /**
     * Add files
     *
     * @param fragment base Fragment
     * @param mFileUrl file url
     */
    public static void addCacheFile(final BaseFragment fragment, String mFileUrl, String cachePath) {
        //get file name
        String mFileName = FileUtils.getFileExtension(mFileUrl);
        //init DiskCacheDir
        File IMAGE_CACHE_DIR = FileHelper.getDiskCacheDir(fragment.getContext(), cachePath);
        //create target file path
        String mFolderName = IMAGE_CACHE_DIR.getAbsolutePath();
        //create file
        try {
            // The cache is trimmed before the new download, so the new file is never counted or
            // deleted in this pass.
            FileUtils.manageDiretoryCache("mp4", mFolderName);
            Observable<String> observable = HttpClient.download(mFileUrl, new File(mFolderName, mFileName));
            // The download runs through the fragment's background task; its result is ignored and
            // errors are not reported here.
            fragment.executeBkgTask(observable, s -> {
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caching, storing memory is limited, time is limited, or caching
     *
     * @param name file extension
     * @param path file save path
     */
    public static void manageDiretoryCache(final String name, String path) {
        manageDiretoryCache(name, path, MAX_DIRECTORY_SIZE, MAX_THRESHOLD_DAYS);
    }

    /**
     * Caching, storing memory is limited, time is limited, or caching
     *
     * @param name file extension
     * @param path file save path
     * @param size cache size
     */
    public static void manageDiretoryCache(final String name, String path, int size) {
        manageDiretoryCache(name, path, size, MAX_THRESHOLD_DAYS);
    }

    /**
     * Caching, storing memory is limited, time is limited, or caching
     *
     * @param name file extension
     * @param path file save path
     * @param size cache size
     * @param day  seasonal time
     */
    public static void manageDiretoryCache(final String name, String path, int size, int day) {
        // getDirectory creates the folder if it is missing, so trimming a new path leaves an empty
        // directory.
        File directory = new File(FileUtils.getDirectory(path));
        File[] all_files = directory.listFiles();
        if (all_files == null) {
            return;
        }

        // Sums the direct children only; the length of a subdirectory entry is not its content
        // size.
        long dirSize = 0;
        for (File ff : all_files) {
            dirSize += ff.length();
        }

        if (LibConfigs.isDebugLog()) {
            Log.i(TAG, "Directory size: " + dirSize);
        }

        // Nothing is deleted until the total exceeds size. Even then, only files older than day
        // milliseconds whose path ends with name (case-insensitive) are removed, so the folder can
        // stay over the limit.
        if (dirSize > size) {
            long now         = Calendar.getInstance().getTimeInMillis();
            String finalName = name;
            // now and finalName are copied into locals for use inside the lambda. The day
            // parameter is compared to a millisecond age.
            FileFilter fileFilter = pathname ->
                    (now - pathname.lastModified() > day) && pathname.getAbsolutePath().toUpperCase(Locale.ENGLISH).endsWith(finalName.toUpperCase(Locale.ENGLISH));

            File[] files = directory.listFiles(fileFilter);
            if (files != null) {
                int deletedFiles = 0;

                for (File fileToDelete : files) {
                    // The count includes deletes that failed, so the logged number counts
                    // attempts.
                    deletedFiles++;
                    boolean result = fileToDelete.delete();
                    if (!result) {
                        Log.e(TAG, "file delete failure");
                    }

                }

                Log.i(TAG, "Deleted " + deletedFiles + " files");
            }
        }
    }

    /**
     * byte convert bytesize
     *
     * @param byteNum byte num
     * @return FitMemory String
     */
    public static String byte2FitMemorySize(final long byteNum) {
        // Thresholds are powers of 1024. For example, 1536 gives "1.50KB". The decimal mark
        // follows the default locale.
        if (byteNum < 0) {
            return "shouldn't be less than zero!";
        } else if (byteNum < 1024) {
            return String.format(Locale.getDefault(), "%.2fB", (double) byteNum);
        } else if (byteNum < 1048576) {
            return String.format(Locale.getDefault(), "%.2fKB", (double) byteNum / 1024);
        } else if (byteNum < 1073741824) {
            return String.format(Locale.getDefault(), "%.2fMB", (double) byteNum / 1048576);
        } else {
            return String.format(Locale.getDefault(), "%.2fGB", (double) byteNum / 1073741824);
        }
    }

    /**
     * Get the file length of the folder
     *
     * @param path File path
     * @return size
     */
    public static long getCacheFileSize(String path) {
        // Like the trimming method, this counts direct children only and creates the directory if
        // it is missing; it returns 0 when listing fails.
        File directory = new File(FileUtils.getDirectory(path));
        File[] all_files = directory.listFiles();
        if (all_files == null) {
            return 0;
        }

        long dirSize = 0;
        for (File ff : all_files) {
            dirSize += ff.length();
        }
        return dirSize;

    }

    /**
     * delete Video cache (absolute path)
     *
     * @param context context
     */
    public static void deleteVideoCache(Context context) {
        File directory = new File(FileUtils.getDirectory(StorageUtils.getIndividualCacheDirectory(context).getAbsolutePath()));
        File[] all_files = directory.listFiles();
        if (all_files == null) {
            return;
        }

        for (File file : all_files) {
            // Only partial ".download" files are removed; finished cache files stay.
            if (file.getName().endsWith(".download")) {
                file.delete();
            }
        }
    }


}
