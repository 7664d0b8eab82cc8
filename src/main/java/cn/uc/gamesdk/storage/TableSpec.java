package cn.uc.gamesdk.storage;

/**
 * A table of a database: its create/drop SQL and the database versions it belongs to
 * (maxVersion -1: no upper bound)
 */
public class TableSpec {
	public final String createSql;
	public final String dropSql;
	public final int minVersion;
	public final int maxVersion;

	public TableSpec(String createSql, String dropSql, int minVersion, int maxVersion) {
		this.createSql = createSql;
		this.dropSql = dropSql;
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
	}

	/** Whether the table belongs to the given database version */
	public boolean fits(int version) {
		// e.g. min 2, max -1 fits version 2 and up; min 1, max 3 fits 1 to 3. Any negative max
		// means no upper bound.
		return version >= minVersion && (maxVersion < 0 || version <= maxVersion);
	}
}
