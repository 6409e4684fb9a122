/*
 * Resolves the app's cache folder tree and creates missing levels on demand: a root folder named
 * by Config's storage configuration, holding picture, media, voice, document and hidden folders,
 * each of which can hold named child folders. Each getter rebuilds its path from the root on every
 * call, so the parent level is made before the child's single-level mkdir runs. The mkdir result
 * is not checked, so a returned File is a path that may not exist if creation failed.
 */
package cn.ixvaren.android.utils;

import android.os.Environment;

import cn.ixvaren.config.Config;

import java.io.File;

/**
 * 各种缓存文件夹工具类
 */
public class StorageUtil {

    /**
     * The root sits under external storage when DeviceUtil reports it usable, otherwise under the
     * context's internal cache folder, so the same name can resolve to two places across calls as
     * storage availability changes.
     */
    public static File getAppRootCacheDir() {
        String rootDirName = Config.getInstance().getStorageConfiguration().getRootDirName();
        File rootFile;
        if (DeviceUtil.checkExternalStorageAvailable()) {
            rootFile = new File(Environment.getExternalStorageDirectory(), rootDirName);
        } else {
            rootFile = new File(Config.getInstance().getContext().getCacheDir(), rootDirName);
        }
        // mkdir makes only this last level; the external storage root or internal cache folder
        // must already exist.
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            rootFile.mkdir();
        }
        return rootFile;
    }

    /**
     * childDirName is joined to the root as a relative path; a name with separators such as "a/b"
     * needs "a" to exist already, since mkdir creates one level only.
     */
    public static File getChildDirOfAppRootCache(String childDirName) {
        File childDir = new File(getAppRootCacheDir(), childDirName);
        if (!childDir.exists() || !childDir.isDirectory()) {
            childDir.mkdir();
        }

        return childDir;
    }

    public static File getPicCacheDir() {
        File picCacheDir = new File(getAppRootCacheDir(), Config.getInstance()
                .getStorageConfiguration().getPicDirName());
        if (!picCacheDir.exists() || !picCacheDir.isDirectory()) {
            picCacheDir.mkdir();
        }
        return picCacheDir;
    }

    /**
     * Example: childDirName "thumbs" gives root/picDir/thumbs, with root and picDir created first
     * by the nested getters.
     */
    public static File getChildDirOfPicCache(String childDirName) {
        File childDir = new File(getPicCacheDir(), childDirName);
        if (!childDir.exists() || !childDir.isDirectory()) {
            childDir.mkdir();
        }
        return childDir;
    }

    public static File getMediaCacheDir() {
        File picCacheDir = new File(getAppRootCacheDir(), Config.getInstance()
                .getStorageConfiguration().getMediaDirName());
        if (!picCacheDir.exists() || !picCacheDir.isDirectory()) {
            picCacheDir.mkdir();
        }
        return picCacheDir;
    }

    public static File getChildDirOfMediaCache(String childDirName) {
        File childDir = new File(getMediaCacheDir(), childDirName);
        if (!childDir.exists() || !childDir.isDirectory()) {
            childDir.mkdir();
        }
        return childDir;
    }

    public static File getVoiceCacheDir() {
        File picCacheDir = new File(getAppRootCacheDir(), Config.getInstance()
                .getStorageConfiguration().getVoiceDirName());
        if (!picCacheDir.exists() || !picCacheDir.isDirectory()) {
            picCacheDir.mkdir();
        }
        return picCacheDir;
    }

    public static File getChildDirOfVoiceCache(String childDirName) {
        File childDir = new File(getVoiceCacheDir(), childDirName);
        if (!childDir.exists() || !childDir.isDirectory()) {
            childDir.mkdir();
        }
        return childDir;
    }

    public static File getDocumentCacheDir() {
        File docCacheDir = new File(getAppRootCacheDir(), Config.getInstance()
                .getStorageConfiguration().getDocumentDirName());
        if (!docCacheDir.exists() || !docCacheDir.isDirectory()) {
            docCacheDir.mkdir();
        }
        return docCacheDir;
    }

    public static File getChildDirOfDocumentCache(String childDirName) {
        File childDir = new File(getDocumentCacheDir(), childDirName);
        if (!childDir.exists() || !childDir.isDirectory()) {
            childDir.mkdir();
        }
        return childDir;
    }

    /**
     * Same pattern as the other typed folders, using the hidden folder name from the storage
     * configuration.
     */
    public static File getHiddenCacheDir() {
        File hiddenCacheDir = new File(getAppRootCacheDir(), Config.getInstance()
                .getStorageConfiguration().getHiddenDirName());
        if (!hiddenCacheDir.exists() || !hiddenCacheDir.isDirectory()) {
            hiddenCacheDir.mkdir();
        }
        return hiddenCacheDir;
    }

    public static File getChildDirOfHiddenCache(String childDirName) {
        File childDir = new File(getHiddenCacheDir(), childDirName);
        if (!childDir.exists() || !childDir.isDirectory()) {
            childDir.mkdir();
        }
        return childDir;
    }

}
