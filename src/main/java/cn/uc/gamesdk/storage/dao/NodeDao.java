/*
 * Stores the nodes of resource projects, as DownloadEntry objects, in table rex_node. Lookups go
 * through query, which maps rows in ascending _id order. The project lookups return only nodes
 * with is_valid=1, while findAll and findNode also return invalid ones. save upserts on project id
 * plus node number, treating id 0 as "not stored yet". placeholders and toArgs build the parameter
 * list and its arguments for IN clauses; FileDao uses them too, so any change to their format
 * reaches both classes.
 */
package cn.uc.gamesdk.storage.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.uc.gamesdk.data.download.DownloadEntry;
import cn.uc.gamesdk.data.download.RexProject;
import cn.uc.gamesdk.storage.DbSchema.RexNodeTable;
import cn.uc.gamesdk.storage.GamePrivateDatabase;

import java.util.ArrayList;

/**
 * Nodes of the resource projects (table rex_node)
 */
public class NodeDao extends GamePrivateDatabase {
	private static final String TABLE = RexNodeTable.tableName;

	public NodeDao(Context context) {
		super(context);
	}

	/** The valid nodes of a project */
	public ArrayList<DownloadEntry> findNodesByProject(RexProject proj) {
		// getValidNodes and getRexNodes delegate here, so all three filter out nodes whose
		// is_valid is 0.
		return query("rex_proj_id=? AND is_valid=1", new String[] { String.valueOf(proj.getId()) });
	}

	public ArrayList<DownloadEntry> getValidNodes(RexProject proj) {
		return findNodesByProject(proj);
	}

	public ArrayList<DownloadEntry> getRexNodes(RexProject proj) {
		return findNodesByProject(proj);
	}

	public ArrayList<DownloadEntry> findAll() {
		return query(null, null);
	}

	/** @return the new row id, -1 on error */
	public long insert(DownloadEntry node) {
		// Returns the row id from SQLiteDatabase.insert, or -1 when the row could not be added;
		// save stores that value as the node's id.
		return getDatabase().insert(TABLE, null, toValues(node));
	}

	/**
	 * Stores the node and sets its id. A node without id takes the place of the
	 * project's stored node of the same number, if any.
	 */
	public long save(DownloadEntry node) {
		// A node with id 0 takes the id of the stored node with the same project id and node
		// number, so the save updates that row instead of inserting a copy.
		if (node.getId() == 0) {
			DownloadEntry stored = findNode(node.getRexProjId(), node.getRexNodeNbr());
			if (stored != null)
				node.setId(stored.getId());
		}
		if (node.getId() == 0)
			node.setId(insert(node));
		else
			getDatabase().update(TABLE, toValues(node), "_id=?", new String[] { String.valueOf(node.getId()) });
		return node.getId();
	}

	public DownloadEntry findNode(long projId, String nbr) {
		// Matches on project id and node number; with several matches the lowest _id wins.
		ArrayList<DownloadEntry> list = query("rex_proj_id=? AND rex_node_nbr=?", new String[] { String.valueOf(projId), nbr });
		return list.isEmpty() ? null : list.get(0);
	}

	public int delete(DownloadEntry node) {
		return getDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(node.getId()) });
	}

	public int deleteByProjectIds(ArrayList<Long> projIds) {
		// An empty id list returns 0 before building "IN ()", which is invalid SQL.
		if (projIds.isEmpty())
			return 0;
		// For project ids [4, 9, 12] this runs "rex_proj_id IN (?,?,?)" with the arguments "4",
		// "9" and "12".
		return getDatabase().delete(TABLE, "rex_proj_id IN (" + placeholders(projIds) + ")", toArgs(projIds));
	}

	public int clearAll() {
		return getDatabase().delete(TABLE, null, null);
	}

	/* "?,?,..." for the ids */
	static String placeholders(ArrayList<Long> ids) {
		// For three ids the loop gives "?" then ",?" twice, yielding "?,?,?"; an empty list yields
		// "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.size(); i++)
			sb.append(i == 0 ? "?" : ",?");
		return sb.toString();
	}

	static String[] toArgs(ArrayList<Long> ids) {
		String[] args = new String[ids.size()];
		// Fills the arguments in the list's order, matching the placeholders one for one.
		for (int i = 0; i < args.length; i++)
			args[i] = String.valueOf(ids.get(i));
		return args;
	}

	private ArrayList<DownloadEntry> query(String where, String[] args) {
		ArrayList<DownloadEntry> list = new ArrayList<DownloadEntry>();
		Cursor c = getDatabase().query(TABLE, null, where, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				DownloadEntry n = new DownloadEntry();
				n.setId(c.getLong(c.getColumnIndex("_id")));
				// Only a stored 1 counts as valid.
				n.setValid(c.getInt(c.getColumnIndex("is_valid")) == 1);
				n.setLastModified(c.getLong(c.getColumnIndex("last_modified")));
				n.setRexProjId(c.getLong(c.getColumnIndex("rex_proj_id")));
				n.setRexNodeNbr(c.getString(c.getColumnIndex("rex_node_nbr")));
				n.setEntry(c.getString(c.getColumnIndex("entry")));
				n.setVersion(c.getString(c.getColumnIndex("version")));
				list.add(n);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * _id is not written, so inserts get a new id and updates keep the existing one.
	 */
	private static ContentValues toValues(DownloadEntry node) {
		ContentValues values = new ContentValues();
		values.put("is_valid", node.isValid() ? 1 : 0);
		values.put("last_modified", node.getLastModified());
		values.put("rex_proj_id", node.getRexProjId());
		values.put("rex_node_nbr", node.getRexNodeNbr());
		values.put("entry", node.getEntry());
		values.put("version", node.getVersion());
		return values;
	}
}
