package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "District")
public class District extends Model {
	@Column(name = "DID")
	public Integer districtId;
	@Column(name = "Name")
	public String districtName;

	/**
	 * Returns an empty list when no DID matches. deleteAll clears the table unconditionally.
	 */
	public static List<District> findById(String did) {
		return new Select().from(District.class).where("DID" + "=?", did).execute();
	}

	public static void deleteAll() {
		new Delete().from(District.class).execute();
	}
}
