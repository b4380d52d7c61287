/*
 * Stores two integer page counters, Customer_Page and Log_Page, in the CurrentPage table. findAll
 * returns every row and deleteAll clears them. Nothing here keeps the table to a single row, so
 * callers decide which row to read.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "CurrentPage")
public class CurrentPage extends Model {
	@Column(name = "Customer_Page")
	public Integer customerPage;
	
	@Column(name = "Log_Page")
	public Integer logPage;
	
	public static  List<CurrentPage> findAll(){ 
		return new Select().from(CurrentPage.class).execute();
	}
	
	public static void deleteAll() {
		new Delete().from(CurrentPage.class).execute();
	}
}
