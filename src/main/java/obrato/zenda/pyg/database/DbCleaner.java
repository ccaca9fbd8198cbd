/*
 * Deletes all rows from each table named in DbHelper.TABLES, keeping the tables themselves.
 */
package obrato.zenda.pyg.database;

import android.content.Context;

public class DbCleaner {

	public static void clean(Context c) {
		DbHelper dbh = new DbHelper(c);
		dbh.open();
		for (String table : DbHelper.TABLES) {
			dbh.db.delete(table, null, null);
		}
		dbh.close();
	}

}
