/*
 * Stores resource projects in table rex_proj. Every lookup goes through query, which orders rows
 * by descending _id, so the first element of a list is the most recently inserted project. The
 * find methods and their aliases return that first element, or null when nothing matches. save
 * chooses between insert and update according to whether the project already carries an id.
 * Storage location is kept as using_sd 1 or 0, and validity as is_valid 1 or 0.
 */
package cn.uc.gamesdk.storage.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.uc.gamesdk.data.download.RexProject;
import cn.uc.gamesdk.storage.DbSchema.RexProjTable;
import cn.uc.gamesdk.storage.GamePrivateDatabase;

import java.util.ArrayList;

/**
 * Resource projects (table rex_proj). State 2: downloaded, waiting to be applied.
 */
public class ProjectDao extends GamePrivateDatabase {
	private static final String TABLE = RexProjTable.tableName;

	public ProjectDao(Context context) {
		super(context);
	}

	/** The newest valid project on the given storage, or null */
	public RexProject findValidProject(boolean sd) {
		// The first entry has the highest _id, because query sorts descending; that is the sense
		// in which this project is the "newest".
		ArrayList<RexProject> list = getValidProjects(sd);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The project waiting to be applied, or null */
	public RexProject findPendingUpdate() {
		// If several projects are in the pending state, the one with the highest _id is returned.
		ArrayList<RexProject> list = query("state=?", new String[] { String.valueOf(RexProject.STATE_PENDING_UPDATE) });
		return list.isEmpty() ? null : list.get(0);
	}

	public RexProject getUpdatedProject() {
		return findPendingUpdate();
	}

	public RexProject getProjectToUpdate() {
		return findPendingUpdate();
	}

	public ArrayList<RexProject> findAllProjects(boolean sd) {
		// The flag becomes "1" or "0" to match the stored integer column.
		return query("using_sd=?", new String[] { sd ? "1" : "0" });
	}

	public ArrayList<RexProject> getValidProjects(boolean sd) {
		return query("is_valid=1 AND using_sd=?", new String[] { sd ? "1" : "0" });
	}

	public ArrayList<RexProject> getAllProjects() {
		return query(null, null);
	}

	/** Inserts a new project (and sets its id) or updates a stored one; returns the id */
	public long save(RexProject proj) {
		// A project without an id is inserted, and the new row id (-1 on error) is set on it; one
		// with an id is updated in place.
		if (idOf(proj) == null)
			proj.setId(getDatabase().insert(TABLE, null, toValues(proj)));
		else
			update(proj);
		return proj.getId();
	}

	public int update(RexProject proj) {
		return getDatabase().update(TABLE, toValues(proj), "_id=?", new String[] { String.valueOf(proj.getId()) });
	}

	public int delete(RexProject proj) {
		return getDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(proj.getId()) });
	}

	public int clearAll() {
		return getDatabase().delete(TABLE, null, null);
	}

	/* RexProject.getId() asserts that the id is set; a new project has none */
	private static Long idOf(RexProject proj) {
		try {
			return proj.getId();
		} catch (AssertionError e) {
			return null;
		}
	}

	private ArrayList<RexProject> query(String where, String[] args) {
		ArrayList<RexProject> list = new ArrayList<RexProject>();
		// Descending _id order is what makes the find methods return the latest project first.
		Cursor c = getDatabase().query(TABLE, null, where, args, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				RexProject p = new RexProject();
				p.setId(c.getLong(c.getColumnIndex("_id")));
				p.setRexProjNbr(c.getString(c.getColumnIndex("rex_proj_nbr")));
				p.setUsingSD(c.getInt(c.getColumnIndex("using_sd")) == 1);
				p.setValid(c.getInt(c.getColumnIndex("is_valid")) == 1);
				p.setState(c.getInt(c.getColumnIndex("state")));
				p.setLastModified(c.getLong(c.getColumnIndex("last_modified")));
				list.add(p);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * _id is left out, so inserting lets SQLite assign it and updating keeps the row's id
	 * unchanged.
	 */
	private static ContentValues toValues(RexProject proj) {
		ContentValues values = new ContentValues();
		values.put("rex_proj_nbr", proj.getRexProjNbr());
		values.put("using_sd", proj.isUsingSD() ? 1 : 0);
		values.put("is_valid", proj.isValid() ? 1 : 0);
		values.put("state", proj.getState());
		values.put("last_modified", proj.getLastModified());
		return values;
	}
}
