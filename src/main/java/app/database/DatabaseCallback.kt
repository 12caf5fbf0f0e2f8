package app.database

import app.sqlite.SqliteDatabase

/**
 * 初始化数据库回调类
 **/
interface DatabaseCallback {

    /**
     * 创建回调
     */
    fun onCreate(db:SqliteDatabase){}
}
