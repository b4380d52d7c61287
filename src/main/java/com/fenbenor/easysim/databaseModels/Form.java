/*
 * Maps a customer form to the Form table through ActiveAndroid. A form holds identity details,
 * permanent and current addresses, carrier and ID type codes, review fields, and two images, each
 * with a remote value, a local path and a status. Static helpers select or delete rows by mobile
 * number, dealer, customer id, status or review mark. form_status 3 marks a submitted form, and
 * the finders combine it with synced, customer_status or the image status columns to pick their
 * rows.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Form")
public class Form extends Model {

	@Column(name = "customer_id")
	public Integer customerId;

	/**
	 * This is the sync flag used by the submitted finders: 1 selects synced forms and 0 unsynced
	 * ones. A NULL value is picked by neither.
	 */
	@Column(name = "synced")
	public Integer syncStatus;

	@Column(name = "dealer")
	public String dealer;

	@Column(name = "created_on")
	public String createdOn;

	@Column(name = "modified_on")
	public String modifiedOn;

	@Column(name = "customer_status")
	public Integer customerStatus;

	@Column(name = "toReview")
	public Boolean toReview;

	@Column(name = "owner")
	public Integer owner;

	@Column(name = "evaluator")
	public Integer evaluator;

	@Column(name = "disapprovedRemarks")
	public String disapprovedRemarks;

	@Column(name = "mobile_number")
	public String mobileNumber;

	@Column(name = "id_image")
	public String idImage;

	@Column(name = "app_image")
	public String appImage;

	/**
	 * These are image status codes. A value of 1 in either column puts a submitted form into
	 * findSubmittedWithPendingImages.
	 */
	@Column(name = "id_image_status")
	public Integer idImageStatus;

	@Column(name = "app_image_status")
	public Integer appImageStatus;

	@Column(name = "local_id_image")
	public String localIdImage;

	@Column(name = "local_app_image")
	public String localAppImage;

	@Column(name = "sn")
	public String serialNumber;

	@Column(name = "fullname")
	public String fullName;

	@Column(name = "fathername")
	public String fatherName;

	@Column(name = "gfathername")
	public String grandfatherName;

	@Column(name = "idnumber")
	public String idNumber;

	@Column(name = "issuedAt")
	public String issuedAt;

	@Column(name = "issuedOn")
	public String issuedOn;

	@Column(name = "dateType")
	public String dateType;

	@Column(name = "p_tole")
	public String permanentTole;

	@Column(name = "p_ward")
	public String permanentWard;

	@Column(name = "c_tole")
	public String currentTole;

	@Column(name = "c_ward")
	public String currentWard;

	@Column(name = "remarks")
	public String remarks;

	@Column(name = "carrier_type")
	public Integer carrierType;

	@Column(name = "telecom")
	public Integer telecom;

	@Column(name = "id_type")
	public Integer idType;

	@Column(name = "p_district")
	public Integer permanentDistrict;

	@Column(name = "p_vm")
	public Integer permanentVdc;

	@Column(name = "c_district")
	public Integer currentDistrict;

	@Column(name = "c_vm")
	public Integer currentVdc;

	/**
	 * The value 3 means submitted. findNotSubmitted uses != 3, so forms with a NULL status appear
	 * in neither group.
	 */
	@Column(name = "form_status")
	public Integer formStatus;

	/**
	 * Selects only the mobile_number column and returns whether any row came back. Duplicate forms
	 * with the same number still give true.
	 */
	public static boolean existsByMobile(String mobileNumber) {
		return new Select("mobile_number").from(Form.class).where("mobile_number=?", mobileNumber).execute().size() > 0;
	}

	public static List<Form> findByMobile(String mobileNumber) {
		return new Select().from(Form.class).where("mobile_number=?", mobileNumber).execute();
	}

	public static List<Form> findSyncedSubmitted() {
		return new Select().from(Form.class).where("form_status=3 AND synced=1")
				.execute();
	}

	public static List<Form> findUnsyncedSubmitted() {
		return new Select().from(Form.class).where("form_status=3 AND synced=0")
				.execute();
	}

	public static List<Form> findById(String id) {
		// Filters on the Model primary key "Id", not on customer_id.
		return new Select().from(Form.class).where("Id =?", id).execute();
	}

	/**
	 * Removes every form with this mobile number, which may be more than one row.
	 */
	public static void deleteByMobile(String mobile) {
		new Delete().from(Form.class).where("mobile_number=?", mobile).execute();
	}

	/**
	 * customer_id is an Integer column, matched here against a string argument.
	 */
	public static void deleteByCustomerId(String customerid) {
		new Delete().from(Form.class).where("customer_id=?", customerid).execute();
	}

	public static List<Form> findNotSubmitted() {
		return new Select().from(Form.class).where("form_status!=3").execute();
	}

	/**
	 * Returns submitted forms whose customer_status is neither 5 nor 6. Forms with a NULL
	 * customer_status are also left out, since NULL != 5 is not true in SQL.
	 */
	public static List<Form> findSubmittedByCustomerStatus() {
		return new Select().from(Form.class).where("form_status=3 AND customer_status != 5 AND customer_status != 6").execute();
	}

	public static void deleteAll() {
		new Delete().from(Form.class).execute();
	}

	/**
	 * The parentheses keep the OR inside the form_status=3 condition. Without them, AND would bind
	 * first and any form with app_image_status=1 would match whatever its form status.
	 */
	public static List<Form> findSubmittedWithPendingImages() {
		return new Select().from(Form.class).where("form_status=3 AND (app_image_status=1 OR    id_image_status=1)").execute();

	}

	public static List<Form> findByDealer(String dealer) {
		return new Select().from(Form.class).where("dealer=?", dealer).execute();
	}

	/**
	 * Find customer forms which have been marked to be reviewed.
	 */
	public static List<Form> findToReview() {
		// The Boolean true is passed as a bound argument. Rows whose toReview is NULL are never
		// returned.
		return new Select().from(Form.class).where("toReview=?", true).execute();
	}
}
