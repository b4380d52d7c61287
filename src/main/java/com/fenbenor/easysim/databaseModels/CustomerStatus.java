/*
 * Maps customer statuses, an integer CSID and a name, to the CustomerStatus table. findById looks
 * rows up by CSID, and deleteAll wipes the table. Both build a new query on every call.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "CustomerStatus")
public class CustomerStatus extends Model {
	/**
	 * CSID is the status code that findById filters on. It is separate from the Id primary key
	 * that Model supplies.
	 */
	@Column(name = "CSID")
	public Integer customerStatusId;

	@Column(name = "Name")
	public String customerStatusName;

	/**
	 * Filters on CSID. It returns an empty list, not null, when no row matches.
	 */
	public static List<CustomerStatus> findById(String customerStatusId) {
		return new Select().from(CustomerStatus.class).where("CSID" + "=?", customerStatusId).execute();
	}

	public static void deleteAll() {
		new Delete().from(CustomerStatus.class).execute();
	}
}
