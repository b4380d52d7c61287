/*
 * Declares an ActiveAndroid table named AgentModel with no mapped columns, and deleteAll removes
 * every row in one Delete query.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

@Table(name = "AgentModel")
public class Agent extends Model {
    public static void deleteAll() {
        new Delete().from(Agent.class).execute();
    }
}
