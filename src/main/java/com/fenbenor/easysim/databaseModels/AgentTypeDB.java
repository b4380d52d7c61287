/*
 * Maps agent types, an integer id and a name, to the AgentTypeDB table through ActiveAndroid.
 * Static helpers read every row, filter by id or by exact name, or wipe the table. Each call
 * builds a fresh query and returns its matches as a list.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "AgentTypeDB")
public class AgentTypeDB extends Model{
	
	
	@Column(name = "Agent_type_id")
	public Integer agentTypeId;
	
	@Column(name = "Agent_type_name")
	public String agentTypeName;
	
	public static  List<AgentTypeDB> findAll(){
		return new Select().from(AgentTypeDB.class).execute();
	}
	
	/**
	 * The id comes in as a String and is passed as a bound argument rather than being joined into
	 * the SQL text.
	 */
	public static  List<AgentTypeDB> findById(String id){
		return new Select().from(AgentTypeDB.class).where("Agent_type_id" + "=?", id).execute();
	}
	
	public static  List<AgentTypeDB> findByName(String name){
		return new Select().from(AgentTypeDB.class).where("Agent_type_name" + "=?", name).execute();
	}
	public static void deleteAll() {
		new Delete().from(AgentTypeDB.class).execute();
	}

}
