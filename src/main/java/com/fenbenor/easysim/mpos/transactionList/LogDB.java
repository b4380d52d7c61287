/*
 * Maps the Log table through ActiveAndroid: each public field is one column of a transaction
 * record between a sending and a receiving dealer, and three static helpers query or clear the
 * whole table. Amounts, balances and dates are stored as text.
 */
package com.fenbenor.easysim.mpos.transactionList;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Log")
public class LogDB extends Model {

    //DB Parameters
    @Column(name = "USSD_Log_Id")
    public Integer logId;

    @Column(name = "USSD_To_Dealer_Id")
    public Integer toDealerId;

    @Column(name = "USSD_By_Dealer_Id")
    public Integer byDealerId;

    @Column(name = "USSD_To_Fullname")
    public String toFullname;

    @Column(name = "USSD_By_Fullname")
    public String byFullname;

    @Column(name = "USSD_Date")
    public String date;

    @Column(name = "USSD_Amount_Actual")
    public String amountActual;

    @Column(name = "USSD_Income_Amount")
    public String incomeAmount;

    @Column(name = "USSD_Expense_Amount")
    public String expenseAmount;

    @Column(name = "USSD_Action")
    public String action;

    /**
     * findUnsynced returns exactly the rows whose value here is 0.
     */
    @Column(name = "USSD_Sync")
    public Integer sync;

    @Column(name = "USSD_State_Name")
    public String stateName;

    @Column(name = "USSD_Modified_On")
    public String modifiedOn;

    @Column(name = "USSD_Contact")
    public Long contact;

    @Column(name = "USSD_By_Balance")
    public String byBalance;

    @Column(name = "USSD_To_Balance")
    public String toBalance;

    @Column(name = "USSD_By_Is_Staff")
    public boolean byIsStaff;

    @Column(name = "USSD_To_Is_SuperDealer")
    public boolean toIsSuperDealer;

    @Column(name = "USSD_Profit")
    public String profit;

    public static List<LogDB> findUnsynced() {
        return new Select().from(LogDB.class).where("USSD_Sync=?",0).execute();
    }
    public static List<LogDB> findAllByDateDesc(){
        // datetime() parses the text date so rows sort chronologically rather than alphabetically;
        // in SQLite a value it cannot parse becomes NULL and sorts after all others in descending
        // order.
        return new Select().from(LogDB.class).orderBy("datetime(USSD_Date) DESC").execute();
    }
    public static void deleteAll() {
        // Removes every row in one statement, whatever its sync value.
        new Delete().from(LogDB.class).execute();
    }

}
