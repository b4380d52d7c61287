/*
 * Maps dealer records to the DealerForm table through ActiveAndroid: profile, contact, balance,
 * rate, commission, agent and sync fields. Static finders select rows by id, username, mobile
 * number or form status. Deleters remove rows by id, by username or all at once.
 * Dealer_Form_Status 3 marks a submitted record, and Dealer_Synced 1 or 0 then splits submitted
 * rows into synced and unsynced lists.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "DealerForm")
public class DealerForm extends Model {

	@Column(name = "Dealer_ID")
	public Integer dealerId;

	@Column(name = "Dealer_Username")
	public String dealerUsername;

	@Column(name = "Dealer_First_Name")
	public String dealerFirstName;

	@Column(name = "Dealer_Last_Name")
	public String dealerLastName;

	@Column(name = "Dealer_Email")
	public String dealerEmail;

	@Column(name = "Dealer_Is_Staff")
	public boolean dealerIsStaff;

	@Column(name = "Dealer_Active")
	public boolean dealerActive;

	@Column(name = "Dealer_Joined_On")
	public String dealerJoinedOn;

	/**
	 * The mobile number is stored as a Long, while findByMobile receives it as a String bound
	 * against this column.
	 */
	@Column(name = "Dealer_Mobile")
	public Long dealerMobile;

	@Column(name = "Dealer_Address")
	public String dealerAddress;

	@Column(name = "Dealer_Skip_Verification")
	public boolean dealerSkipVerification;

	@Column(name = "Dealer_Mpos_Balance_Actual")
	public String dealerMposBalanceActual;

	@Column(name = "Dealer_Minimum_Balance")
	public Integer dealerMinimumBalance;

	@Column(name = "Dealer_Rate")
	public Integer dealerRate;

	@Column(name = "Dealer_Is_Pos")
	public boolean dealerIsPos;

	@Column(name = "Dealer_Modified_On")
	public String dealerModifiedOn;

	@Column(name = "Dealer_Owner")
	public Integer dealerOwner;

	/**
	 * This sync flag is read by the submitted finders, where 1 selects synced rows and 0 unsynced
	 * ones. A NULL value matches neither.
	 */
	@Column(name = "Dealer_Synced")
	public Integer dealerSynced;

	/**
	 * The value 3 means submitted in every query below. Any other non-null value counts as not
	 * submitted.
	 */
	@Column(name = "Dealer_Form_Status")
	public Integer dealerFormStatus;

	@Column(name = "Dealer_Agent_Id")
	public String dealerAgentId;

	@Column(name = "Dealer_Agent_Type")
	public Integer dealerAgentType;

	@Column(name = "Dealer_Ntc_commission")
	public String dealerNtcCommission;

	@Column(name = "Dealer_Ncell_commission")
	public String dealerNcellCommission;

	public static List<DealerForm> findAll() {
		return new Select().from(DealerForm.class).execute();
	}

	/**
	 * COLLATE NOCASE compares usernames without regard to ASCII case. For example, "alice" and
	 * "Bob" sort as alice, Bob, whereas a binary sort would put Bob first because 'B' (66) is
	 * below 'a' (97).
	 */
	public static List<DealerForm> findAllOrderByUsername() {
		return new Select().from(DealerForm.class).orderBy("Dealer_Username COLLATE NOCASE").execute();
	}

	/**
	 * This filters on the server-side Dealer_ID column, not on the Model's own Id key.
	 */
	public static List<DealerForm> findById(String key) {
		return new Select().from(DealerForm.class).where("Dealer_ID=?", key).execute();
	}

	public static void deleteAll() {
		new Delete().from(DealerForm.class).execute();
	}

	/**
	 * Removes every row whose Dealer_ID matches. When nothing matches, no rows change and no error
	 * is raised.
	 */
	public static void deleteById(String dealerid) {
		new Delete().from(DealerForm.class).where("Dealer_ID=?", dealerid).execute();
	}

	public static void deleteByUsername(String dealerusername) {
		new Delete().from(DealerForm.class).where("Dealer_Username=?", dealerusername).execute();
	}

	/**
	 * The sort runs on Dealer_Modified_On, which is a String, so the order is lexical. It matches
	 * time order only when all stored dates share one sortable format.
	 */
	public static List<DealerForm> findSyncedSubmitted() {
		return new Select().from(DealerForm.class).where("Dealer_Form_Status=3 AND Dealer_Synced=1")
				.orderBy("Dealer_Modified_On").execute();
	}

	/**
	 * This is the same as findSyncedSubmitted except that it requires Dealer_Synced=0, so the two
	 * lists never overlap.
	 */
	public static List<DealerForm> findUnsyncedSubmitted() {
		return new Select().from(DealerForm.class).where("Dealer_Form_Status=3 AND Dealer_Synced=0")
				.orderBy("Dealer_Modified_On").execute();
	}

	public static List<DealerForm> findByMobile(String dealerMobile) {
		return new Select().from(DealerForm.class).where("Dealer_Mobile=?", dealerMobile).execute();
	}

	public static List<DealerForm> findByUsername(String dealerUsername) {
		return new Select().from(DealerForm.class).where("Dealer_Username=?", dealerUsername).execute();
	}

	/**
	 * Rows whose Dealer_Form_Status is NULL are returned neither here nor by the submitted
	 * finders, because NULL != 3 is not true in SQL.
	 */
	public static List<DealerForm> findNotSubmitted() {
		return new Select().from(DealerForm.class).where("Dealer_Form_Status!=3").execute();
	}
}
