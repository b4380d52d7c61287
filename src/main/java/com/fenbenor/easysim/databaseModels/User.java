/*
 * Maps one row of the ActiveAndroid table "User" onto public fields, one per annotated column.
 * Callers fill the fields and persist them through the methods inherited from Model. The two
 * static helpers build their queries from User.class with no filter, so they always act on the
 * whole table.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * The table name here and each column name below are what the stored schema uses. Renaming a Java
 * field leaves its column unchanged, while editing a name string points the field at a different
 * column.
 */
@Table(name = "User")
public class User extends Model {
    @Column(name = "User_id")
    public Integer userId;
    @Column(name = "First_Name")
    public String firstName;
    @Column(name = "Last_Name")
    public String lastName;
    @Column(name = "Email")
    public String email;
    @Column(name = "Phone")
    public Long phone;
    @Column(name = "Address")
    public String address;
    @Column(name = "Username")
    public String username;
    @Column(name = "is_active")
    public boolean isActive;
    @Column(name = "skip_verification")
    public boolean skipVerification;
    @Column(name = "rate")
    public Integer rate;
    @Column(name = "isPos")
    public boolean isPos;
    @Column(name = "agent_type")
    public Integer agentType;
    @Column(name = "agent_id")
    public String agentId;
    @Column(name = "Date_joined")
    public String dateJoined;
    @Column(name = "Modified_on")
    public String modifiedOn;
    @Column(name = "Last_login")
    public String lastLogin;
    @Column(name = "Is_staff")
    public boolean isStaff;
    @Column(name = "Obsolete")
    public boolean obsolete;
    @Column(name = "Owner")
    public Integer owner;
    @Column(name = "mpos_balance_actual")
    public String mposBalanceActual;
    @Column(name = "minimum_balance")
    public Integer minimumBalance;
    @Column(name = "is_banker_staff")
    public boolean isBankerStaff;
    @Column(name = "ntc_commission")
    public String ntcCommission;
    @Column(name = "ncell_commission")
    public String ncellCommission;

    /**
     * No where or order clause is added, so the list holds all rows in the order the database
     * returns them.
     */
    public static List<User> getAllUsers(){
        return new Select().from(User.class).execute();
    }

    /**
     * Removes every User row in a single statement, with no where clause.
     */
    public static void deleteAll(){
        new Delete().from(User.class).execute();
    }
}
