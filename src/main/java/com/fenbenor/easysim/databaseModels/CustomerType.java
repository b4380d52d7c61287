/*
 * Maps customer types, an integer CID and a name, to the CustomerType table. findById returns the
 * rows whose CID matches the given string, which is bound as a query argument. No delete helper is
 * defined here.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "CustomerType")
public class CustomerType extends Model {
	@Column(name = "CID")
	public Integer customerTypeId;

	@Column(name = "Name")
	public String customerTypeName;

	public static List<CustomerType> findById(String customerTypeId) {
		return new Select().from(CustomerType.class).where("CID" + "=?", customerTypeId).execute();
	}
}
