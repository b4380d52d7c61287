/*
 * Stores MposState rows of an integer MposStateID and a name. findAll returns every row without
 * sorting, and deleteAll empties the table. No uniqueness is enforced on MposStateID, so reloading
 * the states needs a deleteAll first.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "MposState")
public class MposState extends Model{
	@Column(name = "MposStateID")
	public Integer mposStateId;

	@Column(name = "MposStateName")
	public String mposStateName;

	public static List<MposState> findAll() {
		return new Select().from(MposState.class).execute();
	}

	public static void deleteAll() {
		new Delete().from(MposState.class).execute();
	}

}
