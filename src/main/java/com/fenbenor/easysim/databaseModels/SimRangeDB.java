/*
 * Maps SIM number ranges to the SimRange table. Each row holds a range string, a dealer id, a
 * second dummy-dealer id, timestamps, a sync flag and a status. Finders select by dealer, dummy
 * dealer or range string, and some keep only submitted rows (Range_Status 3) that are synced or
 * unsynced. Most finders sort by Range_Modified_On as text. Deleters remove rows by range id,
 * range string or all at once.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "SimRange")
public class SimRangeDB extends Model {

	@Column(name = "Range_ID")
	public Integer rangeId;

	@Column(name = "Range")
	public String range;

	@Column(name = "Range_Dealer")
	public Integer rangeDealer;

	@Column(name = "Range_Dummy_Dealer")
	public Integer rangeDummyDealer;

	@Column(name = "Range_Created_On")
	public String rangeCreatedOn;

	@Column(name = "Range_Modified_On")
	public String rangeModifiedOn;

	/**
	 * 1 selects synced and 0 unsynced in the submitted finders. A NULL value matches neither.
	 */
	@Column(name = "Range_Synced")
	public Integer rangeSynced;

	/**
	 * The value 3 marks a submitted range in every finder. findNotSubmitted takes the other
	 * non-null values.
	 */
	@Column(name = "Range_Status")
	public Integer rangeStatus;

	public static void deleteAll() {
		new Delete().from(SimRangeDB.class).execute();
	}

	public static void deleteById(String rangeid) {
		new Delete().from(SimRangeDB.class).where("Range_ID=?", rangeid).execute();
	}

	/**
	 * Removes every row whose range string matches exactly, which may be several rows.
	 */
	public static void deleteByRange(String range) {
		new Delete().from(SimRangeDB.class).where("Range=?", range).execute();
	}

	/**
	 * All three conditions are joined with AND, so a row must have status 3, be synced, and carry
	 * the given dealer id.
	 */
	public static List<SimRangeDB> findSyncedSubmittedByDealer(String dealerid) {
		return new Select().from(SimRangeDB.class).where("Range_Status=3 AND Range_Synced=1 AND Range_Dealer=?", dealerid).orderBy("Range_Modified_On")
				.execute();
	}

	/**
	 * This filters on Range_Dummy_Dealer rather than Range_Dealer. A range can therefore appear
	 * under a dummy dealer here and under its dealer in findSyncedSubmittedByDealer.
	 */
	public static List<SimRangeDB> findSyncedSubmittedByDummyDealer(String dummydealerid) {
		return new Select().distinct().from(SimRangeDB.class).where("Range_Status=3 AND Range_Synced=1 AND Range_Dummy_Dealer=?", dummydealerid)
				.orderBy("Range_Modified_On").execute();
	}

	public static List<SimRangeDB> findUnsyncedSubmittedByDealer(String dealerid) {
		return new Select().from(SimRangeDB.class).where("Range_Status=3 AND Range_Synced=0 AND Range_Dealer=?", dealerid).orderBy("Range_Modified_On")
				.execute();
	}

	public static List<SimRangeDB> findByDealer(String dealerid) {
		return new Select().from(SimRangeDB.class).where("Range_Dealer=?", dealerid).orderBy("Range_Modified_On").execute();
	}

	public static List<SimRangeDB> findByDummyDealer(String dummydealerid) {
		return new Select().distinct().from(SimRangeDB.class).where("Range_Dummy_Dealer=?", dummydealerid).orderBy("Range_Modified_On").execute();
	}

	/**
	 * The match is exact and case-sensitive on the whole range string. Rows that share the string
	 * come back sorted by their modified text.
	 */
	public static List<SimRangeDB> findByRange(String range) {
		return new Select().from(SimRangeDB.class).where("Range=?", range).orderBy("Range_Modified_On").execute();
	}

	/**
	 * Rows whose Range_Status is NULL are excluded here as well as submitted ones, because NULL !=
	 * 3 is not true in SQL.
	 */
	public static List<SimRangeDB> findNotSubmitted() {
		return new Select().from(SimRangeDB.class).where("Range_Status!=3").execute();
	}
}
