/*
 * Holds a sale parsed from JSON by Gson. Each field is filled from the key named in its
 * @SerializedName, and a key absent from the JSON leaves its field null. The class has only
 * getters, so values come from deserialization. The nested bill object is parsed into BillDetails.
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sale {

	@Expose
	@SerializedName("id")
	private Integer id;
	@Expose
	@SerializedName("bill")
	private BillDetails bill;
	@Expose
	@SerializedName("date")
	private String date;
	/**
	 * Integer rather than int, so a missing amount reads as null and unboxing it throws
	 * NullPointerException.
	 */
	@Expose
	@SerializedName("amount")
	private Integer amount;
	@Expose
	@SerializedName("dealer")
	private Integer dealer;

	public Integer getId() {
		return id;
	}

	public BillDetails getBill() {
		return bill;
	}

	public String getDate() {
		return date;
	}

	public Integer getAmount() {
		return amount;
	}

	public Integer getDealer() {
		return dealer;
	}

	public class BillDetails {

		@Expose
		@SerializedName("id")
		private Integer id;
		@Expose
		@SerializedName("date")
		private String date;
		@Expose
		@SerializedName("sim_count")
		private Integer simCount;
		/**
		 * A null rate or count means the key was absent, so callers must check before doing
		 * arithmetic.
		 */
		@Expose
		@SerializedName("commission_rate")
		private Integer commissionRate;
		@Expose
		@SerializedName("fine_count")
		private Integer fineCount;
		@Expose
		@SerializedName("fine_rate")
		private Integer fineRate;

		public Integer getId() {
			return id;
		}

		public String getDate() {
			return date;
		}

		public Integer getSimCount() {
			return simCount;
		}

		public Integer getCommissionRate() {
			return commissionRate;
		}

		public Integer getFineCount() {
			return fineCount;
		}

		public Integer getFineRate() {
			return fineRate;
		}
	}
}
