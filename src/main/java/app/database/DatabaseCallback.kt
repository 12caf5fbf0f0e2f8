package app.database

import android.database.sqlite.SQLiteDatabase

/**
 * 初始化数据库回调类
 **/
interface DatabaseCallback {

    /**
     * 创建回调
     */
    fun onCreate(db:SQLiteDatabase){}
}
