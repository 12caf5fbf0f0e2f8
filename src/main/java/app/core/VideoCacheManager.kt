/*
 * Sets a byte limit for the video cache from the device's RAM, measures the cache directory, and
 * deletes the oldest entries when the limit is exceeded. maxCacheSize and enabled are shared
 * mutable state read by trimCache and isOverLimit. updateMaxCacheSize must run first for the limit
 * to reflect the device; until then it stays at the 2GB ceiling. Size is summed recursively, but
 * trimming and clearing delete only the top-level entries of the cache directory.
 */
package app.core

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import app.storage.FileHelper
import java.io.File

object VideoCacheManager {
    /**
     * The 100MB floor applies only to devices under 2GB of RAM, and the 2GB ceiling only to
     * devices with 4GB or more.
     */
    private const val MIN_CACHE_SIZE = 100 * 1024 * 1024L  // 100MB
    private const val MAX_CACHE_LIMIT =  2 * 1024 * 1024 *1024L // 2GB
    var maxCacheSize = MAX_CACHE_LIMIT
    var enabled: Boolean = true
    
    fun updateMaxCacheSize(context: Context) {
        maxCacheSize = calculateMaxCacheSize(context)
    }
    
    private fun calculateMaxCacheSize(context: Context): Long {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        
        val totalMemory = memoryInfo.totalMem
        
        // Worked examples: 1GB RAM gives 10%, about 102.4MB, which is above the floor; 3GB gives
        // 15%, about 460.8MB; 8GB gives 20%, about 1.6GB, which is under the ceiling.
        return when {
            // if the device's RAM is less than 2GB
            totalMemory < 2L * 1024 * 1024 * 1024 ->
                maxOf(MIN_CACHE_SIZE, (totalMemory * 0.1).toLong())
            
            // if the device's RAM is less than 4GB
            totalMemory < 4L * 1024 * 1024 * 1024 ->
                (totalMemory * 0.15).toLong()
            
            // if the device's RAM is at least 4GB
            else -> minOf(MAX_CACHE_LIMIT, (totalMemory * 0.2).toLong())
        }
    }
    
    @SuppressLint("DefaultLocale")
    fun formatSize(size: Long): String {
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> String.format("%.2fKB", size / 1024.0)
            size < 1024 * 1024 * 1024 -> String.format("%.2fMB", size / (1024.0 * 1024))
            else -> String.format("%.2fGB", size / (1024.0 * 1024 * 1024))
        }
    }
    
    fun trimCache(context: Context) {
        if (!enabled) return
        
        val currentSize = getCacheSize(context)
        if (currentSize <= maxCacheSize) return
        
        val videoCacheDir = File(FileHelper.getVideoCachePath(context))
        val cacheFiles = videoCacheDir.listFiles() ?: return
        
        // Sorting by lastModified ascending puts the oldest entries first, so they are removed
        // first.
        val sortedFiles = cacheFiles.sortedBy { it.lastModified() }
        var deletedSize = 0L
        // For example, a 600MB cache with a 460MB limit gives a 140MB target.
        val targetDeleteSize = currentSize - maxCacheSize
        
        // delete the oldest files until the cache size no longer exceeds the max cache size
        for (file in sortedFiles) {
            // The check runs before each deletion, so the loop can overshoot the target by up to
            // one file's size.
            if (deletedSize >= targetDeleteSize) break
            
            val fileSize = file.length()
            file.delete()
            deletedSize += fileSize
        }
    }
    
    fun getCacheSize(context: Context): Long {
        val videoCacheDir = File(FileHelper.getVideoCachePath(context))
        return getFileSize(videoCacheDir)
    }
    
    private fun getFileSize(file: File): Long {
        // A missing path counts as 0, and so does a directory whose listFiles returns null.
        if (!file.exists()) return 0
        
        var size = 0L
        file.listFiles()?.forEach { child ->
            size += if (child.isDirectory) {
                getFileSize(child)
            } else {
                child.length()
            }
        }
        return size
    }
    
    fun clearCache(context: Context) {
        val videoCacheDir = File(FileHelper.getVideoCachePath(context))
        videoCacheDir.listFiles()?.forEach { file ->
            file.delete()
        }
    }
    
    fun isOverLimit(context: Context): Boolean {
        // When disabled, this reports false whatever the cache size.
        return enabled && getCacheSize(context) > maxCacheSize
    }
}
