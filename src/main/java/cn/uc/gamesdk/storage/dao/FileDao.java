/*
 * Reads and writes the resource files kept in table rex_file, through the database that
 * getDatabase supplies. Every lookup goes through query, which maps cursor rows to RexFile in
 * ascending _id order. toValues does the reverse mapping, writing state as 1 or 0 from the valid
 * flag. save is an upsert keyed on node id plus path, so re-saving a file for the same node does
 * not add a second row. Deletion works by file id, by node, by project list or on all rows. The
 * project case reaches the files through a subselect on rex_node and reuses NodeDao's IN-clause
 * helpers.
 */
package cn.uc.gamesdk.storage.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.data.download.DownloadEntry;
import cn.uc.gamesdk.data.download.RexFile;
import cn.uc.gamesdk.storage.DbSchema.RexFileTable;
import cn.uc.gamesdk.storage.DbSchema.RexNodeTable;
import cn.uc.gamesdk.storage.GamePrivateDatabase;

import java.util.ArrayList;

/**
 * Files of the resource nodes (table rex_file; column state holds the valid flag)
 */
public class FileDao extends GamePrivateDatabase {
	private static final String TABLE = RexFileTable.tableName;

	public FileDao(Context context) {
		super(context);
	}

	public ArrayList<RexFile> findFilesByNode(DownloadEntry node) {
		return query("rex_node_id=?", new String[] { String.valueOf(node.getId()) });
	}

	public ArrayList<RexFile> findAll() {
		return query(null, null);
	}

	public void insertAll(ArrayList<RexFile> files) {
		SQLiteDatabase db = getDatabase();
		// All inserts share one transaction: if any insert throws, setTransactionSuccessful is
		// skipped and endTransaction in finally rolls every row back.
		db.beginTransaction();
		try {
			for (RexFile f : files)
				db.insert(TABLE, null, toValues(f));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the file and sets its id. A file without id takes the place of the
	 * node's stored file of the same path, if any.
	 */
	public long save(RexFile file) {
		// A file with no id adopts the id of the stored row with the same node id and path, so the
		// save below updates that row instead of adding a duplicate.
		if (file.getId() == null) {
			RexFile stored = findFile(file.getRexNodeId(), file.getPath());
			if (stored != null)
				file.setId(stored.getId());
		}
		if (file.getId() == null)
			file.setId(getDatabase().insert(TABLE, null, toValues(file)));
		else
			getDatabase().update(TABLE, toValues(file), "_id=?", new String[] { String.valueOf(file.getId()) });
		return file.getId();
	}

	public RexFile findFile(long nodeId, String path) {
		// If several rows match, the one with the lowest _id is returned, because query sorts by
		// _id.
		ArrayList<RexFile> list = query("rex_node_id=? AND path=?", new String[] { String.valueOf(nodeId), path });
		return list.isEmpty() ? null : list.get(0);
	}

	public int delete(RexFile file) {
		return getDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(file.getId()) });
	}

	public int deleteByNodeId(long nodeId) {
		return getDatabase().delete(TABLE, "rex_node_id=?", new String[] { String.valueOf(nodeId) });
	}

	/** Deletes the files of the projects' nodes (found through table rex_node) */
	public int deleteByProjectIds(ArrayList<Long> projIds) {
		// Returns early because an empty list would give "IN ()", which SQLite rejects.
		if (projIds.isEmpty())
			return 0;
		// For project ids [3, 7] the clause becomes "rex_node_id IN (SELECT _id FROM rex_node
		// WHERE rex_proj_id IN (?,?))", with the arguments "3" and "7".
		return getDatabase().delete(TABLE, "rex_node_id IN (SELECT _id FROM " + RexNodeTable.tableName
				+ " WHERE rex_proj_id IN (" + NodeDao.placeholders(projIds) + "))", NodeDao.toArgs(projIds));
	}

	public int clearAll() {
		return getDatabase().delete(TABLE, null, null);
	}

	private ArrayList<RexFile> query(String where, String[] args) {
		ArrayList<RexFile> list = new ArrayList<RexFile>();
		Cursor c = getDatabase().query(TABLE, null, where, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				RexFile f = new RexFile();
				f.setId(c.getLong(c.getColumnIndex("_id")));
				f.setRexNodeId(c.getLong(c.getColumnIndex("rex_node_id")));
				f.setRexFileName(c.getString(c.getColumnIndex("rex_file_name")));
				f.setPath(c.getString(c.getColumnIndex("path")));
				f.setLastModified(c.getLong(c.getColumnIndex("last_modified")));
				// Only a stored 1 counts as valid; 0 or any other value gives false.
				f.setValid(c.getInt(c.getColumnIndex("state")) == 1);
				list.add(f);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * _id is left out, so an insert lets SQLite assign it and an update never changes it.
	 */
	private static ContentValues toValues(RexFile file) {
		ContentValues values = new ContentValues();
		values.put("rex_node_id", file.getRexNodeId());
		values.put("rex_file_name", file.getRexFileName());
		values.put("path", file.getPath());
		values.put("last_modified", file.getLastModified());
		values.put("state", file.isValid() ? 1 : 0);
		return values;
	}
}
