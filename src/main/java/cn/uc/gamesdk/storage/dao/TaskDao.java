/*
 * Stores node change records (RexChange) in one table of the game's private database and reads
 * them back. insert maps each field to a column of the same name. Both reads go through one
 * private query that rebuilds RexChange objects from the rows in ascending _id order. clearTasks,
 * and deleteAll through it, remove every row at once.
 */
package cn.uc.gamesdk.storage.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.uc.gamesdk.data.download.RexChange;
import cn.uc.gamesdk.data.download.RexProject;
import cn.uc.gamesdk.storage.DbSchema.RexNodeTaskTable;
import cn.uc.gamesdk.storage.GamePrivateDatabase;

import java.util.ArrayList;

/**
 * Node changes waiting to be applied (table rex_node_task)
 */
public class TaskDao extends GamePrivateDatabase {
	private static final String TABLE = RexNodeTaskTable.tableName;

	public TaskDao(Context context) {
		super(context);
	}

	/**
	 * is_valid is written as 1 or 0, and query reads back only 1 as valid. The result is whatever
	 * the inherited insert(values, table) reports.
	 */
	public boolean insert(RexChange task) {
		ContentValues values = new ContentValues();
		values.put("rex_proj_id", task.getRexProjId());
		values.put("rex_node_nbr", task.getRexNodeNbr());
		values.put("entry", task.getEntry());
		values.put("new_ver", task.getNewVer());
		values.put("is_valid", task.isValid() ? 1 : 0);
		values.put("down_path", task.getDownPath());
		values.put("oper", task.getOper());
		return insert(values, TABLE);
	}

	/**
	 * Only rows whose rex_proj_id equals proj.getId() match, so a project with no pending changes
	 * gives an empty list rather than null.
	 */
	public ArrayList<RexChange> getTasks(RexProject proj) {
		return query("rex_proj_id=?", new String[] { String.valueOf(proj.getId()) });
	}

	public ArrayList<RexChange> getAllTasks() {
		return query(null, null);
	}

	/**
	 * A delete with no where clause removes every row of every project and returns how many went.
	 */
	public int clearTasks() {
		return getDatabase().delete(TABLE, null, null);
	}

	public int deleteAll() {
		return clearTasks();
	}

	/**
	 * Shared by both reads. A null where clause with null args selects all rows.
	 */
	private ArrayList<RexChange> query(String where, String[] args) {
		ArrayList<RexChange> list = new ArrayList<RexChange>();
		// Null columns select every column. Ordering by _id returns rows in ascending id order.
		Cursor c = getDatabase().query(TABLE, null, where, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				RexChange t = new RexChange();
				t.setId(c.getLong(c.getColumnIndex("_id")));
				t.setRexProjId(c.getLong(c.getColumnIndex("rex_proj_id")));
				t.setRexNodeNbr(c.getString(c.getColumnIndex("rex_node_nbr")));
				t.setEntry(c.getString(c.getColumnIndex("entry")));
				t.setNewVer(c.getString(c.getColumnIndex("new_ver")));
				// Any stored value other than 1, including 0 or a null read as 0, comes back as
				// not valid.
				t.setValid(c.getInt(c.getColumnIndex("is_valid")) == 1);
				t.setDownPath(c.getString(c.getColumnIndex("down_path")));
				t.setOper(c.getString(c.getColumnIndex("oper")));
				list.add(t);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
