/*
 * Maps ID types, an integer IID and a name, to a table named IdentyType, which differs from the
 * class name. Any raw SQL must use that table name. findById filters on IID, and deleteAll wipes
 * the table.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "IdentyType")
public class IdType extends Model {
	@Column(name = "IID")
	public Integer idTypeId;

	@Column(name = "Name")
	public String idTypeName;

	public static List<IdType> findById(String idtypeid) {
		return new Select().from(IdType.class).where("IID" + "=?", idtypeid).execute();
	}

	public static void deleteAll() {
		new Delete().from(IdType.class).execute();
	}
}
