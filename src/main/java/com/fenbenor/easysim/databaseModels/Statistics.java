/*
 * Stores integer counters named for submission and review outcomes in the Statistics table: hard
 * and soft copies submitted, fined, disapproved, approved, activated, pending, used and total.
 * Each row carries a Telecom value. findAll and findByTelecom read the counters, and deleteAll
 * clears them, presumably before fresh counts are saved.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Statistics")
public class Statistics extends Model {

    @Column(name = "Hard_Copy_Submitted")
    public Integer hardCopySubmitted;

    @Column(name = "Soft_Copy_Submitted")
    public Integer softCopySubmitted;

    @Column(name = "Fined")
    public Integer fined;

    @Column(name = "Disapproved")
    public Integer disapproved;

    @Column(name = "Approved")
    public Integer approved;

    @Column(name = "Activated")
    public Integer activated;

    @Column(name = "Pending")
    public Integer pending;

    @Column(name = "Total")
    public Integer total;

    /**
     * findByTelecom filters on this column. Nothing here stops several rows from sharing a telecom
     * value, so that finder can return more than one row, or none.
     */
    @Column(name = "Telecom")
    public Integer telecom;

    @Column(name = "Used")
    public Integer used;

    public static List<Statistics> findAll() {
        return new Select().from(Statistics.class).execute();
    }

    /**
     * The telecom id is passed as a String and bound against the Integer column.
     */
    public static List<Statistics> findByTelecom(String telecom) {
        return new Select().from(Statistics.class).where("Telecom=?", telecom).execute();
    }

    public static void deleteAll() {
        new Delete().from(Statistics.class).execute();
    }
}
