/*
 * Stores MposAction rows of an integer id and a name through ActiveAndroid. findAll reads every
 * row in no guaranteed order. Nothing here prevents two rows from sharing a Mpos_Action_Id, so
 * replacing the set means calling deleteAll before saving new rows.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "MposAction")
public class MposAction extends Model {
	@Column(name = "Mpos_Action_Id")
	public Integer mposActionId;

	@Column(name = "Mpos_Action_Name")
	public String mposActionName;

	public static List<MposAction> findAll() {
		return new Select().from(MposAction.class).execute();
	}

	public static void deleteAll() {
		new Delete().from(MposAction.class).execute();
	}

}
