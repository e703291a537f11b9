/*
 * Tells whether a SQLite table has a named column by running a query that returns no rows and
 * looking the name up among the cursor's columns.
 */
package com.zaltatro.datacollect.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * DB 表中的字段查询工具类。<br/>
 * 
 *
 */
public class DbColumnChecker {

	/**
	 * 检查DB中指定表是否包含指定字段。<br/>
	 * 
	 * @param db 数据库
	 * @param tableName 表名
	 * @param columnToCheck 指定字段
	 * @return 是指定表包含指定字段，则返回true；否则返回false
	 */
	public static boolean hasColumn(SQLiteDatabase db, String tableName, String columnToCheck) {
		boolean contains = false;
		Cursor cur = null;
		try {
			
		    // limit 0 fetches no rows, yet the cursor still carries the table's column names.
		    String sql = "SELECT * from " + tableName + " limit 0";

		    cur = db.rawQuery(sql, null);
		    if (cur != null && cur.getColumnIndex(columnToCheck) >= 0) {
		    	contains = true;
		    }
		    
		} catch (Exception ex) {
			// Any failure, such as a table that does not exist, is printed and reported as false.
			ex.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cur != null) {
				cur.close();
			}
		}
		return contains;
	}
}
