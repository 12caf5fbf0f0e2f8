package app.core

import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * ThreadPoolExecutor without a task queue: each task is handed directly to a thread, and new threads
 * are created up to a fixed limit. Once that limit is reached, further tasks are rejected.
 */
class BoundedThreadPool private constructor() : ThreadPoolExecutor(
    0,
    MAX_PARALLEL_TASKS.toInt(),
    TASK_KEEP_ALIVE_TIME,
    TimeUnit.MILLISECONDS,
    SynchronousQueue()
) {

    /**
     * Core size 0 and a SynchronousQueue mean a task runs on an idle thread or a new one. Past 200
     * busy threads, execute uses the default policy and throws RejectedExecutionException.
     */
    companion object {
        @Volatile private var instance: BoundedThreadPool? = null
        /**
         * Max number of simultaneous async tasks.
         */
        private const val MAX_PARALLEL_TASKS: Long = 200
        
        /**
         * Time an idle thread is kept alive before it is terminated, in milliseconds.
         */
        private const val TASK_KEEP_ALIVE_TIME = 30L
        
        fun getInstance(): BoundedThreadPool {
            if (instance == null) {
                synchronized(BoundedThreadPool::class.java) {
                    if (instance == null) instance = BoundedThreadPool()
                }
            }
            return instance!!
        }
    }
}
