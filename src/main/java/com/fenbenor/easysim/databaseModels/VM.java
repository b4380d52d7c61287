/*
 * Maps the ActiveAndroid table "VM": an id, a name and a link to a District row, plus a lookup by
 * VMID and a helper that wipes the table.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "VM")
public class VM extends Model {
    @Column(name = "VMID")
    public Integer vmId;
    @Column(name = "Name")
    public String name;
    /**
     * Stored as a reference to a District row. The cascade actions carry updates and deletes of
     * that District through to the VM rows that point at it.
     */
    @Column(name = "District", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public District district;

    /**
     * Binds the string as the VMID argument and returns a list, because nothing here makes VMID
     * unique.
     */
    public static List<VM> findByVmId(String vmId){
        return new Select().from(VM.class).where("VMID=?", vmId).execute();
    }

    public static void deleteAll(){
        new Delete().from(VM.class).execute();
    }
}
