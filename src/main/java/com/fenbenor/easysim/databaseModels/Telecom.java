/*
 * Maps telecom carriers, an integer TID and a name, to the Telecom table. There are finders for
 * all rows, by id and by name, plus deleteAll.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Telecom")
public class Telecom extends Model {
	@Column(name = "TID")
	public Integer telecomId;
	@Column(name = "Name")
	public String telecomName;

	public static List<Telecom> findAll() {
		return new Select().from(Telecom.class).execute();
	}

	public static List<Telecom> findById(String tid) {
		return new Select().from(Telecom.class).where("TID" + "=?", tid).execute();
	}

	/**
	 * This uses LIKE instead of =, so the argument acts as a pattern. SQLite's LIKE ignores ASCII
	 * case by default, so "abc" matches "ABC", and any % or _ in the name acts as a wildcard.
	 */
	public static List<Telecom> findByName(String name) {
		return new Select().from(Telecom.class).where("Name" + " LIKE ?", name).execute();
	}

	public static void deleteAll() {
		new Delete().from(Telecom.class).execute();
	}
}
