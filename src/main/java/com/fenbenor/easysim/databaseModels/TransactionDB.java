/*
 * Keeps transaction history in the TransactionHistory table. Each row holds bill id and date, SIM
 * count, commission and fine rates, fine count, transaction amount and date, and the dealer it
 * belongs to. findByDealer returns one dealer's rows, and deleteAll clears the table.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "TransactionHistory")
public class TransactionDB extends Model {

	@Column(name = "transaction_id")
	public Integer transactionId;

	@Column(name = "bill_id")
	public Integer billId;

	@Column(name = "bill_date")
	public String billDate;

	@Column(name = "sim_count")
	public Integer simCount;

	@Column(name = "commission_rate")
	public Integer commissionRate;

	@Column(name = "fine_rate")
	public Integer fineRate;

	@Column(name = "fine_count")
	public Integer fineCount;

	@Column(name = "transaction_date")
	public String transactionDate;

	@Column(name = "transaction_amount")
	public Integer transactionAmount;

	@Column(name = "transaction_dealer")
	public Integer transactionDealer;

	/**
	 * transaction_date is a String column, so the sort is lexical. It gives date order only when
	 * every stored date uses the same zero-padded, year-first form. A dealer with no rows yields
	 * an empty list.
	 */
	public static List<TransactionDB> findByDealer(String dealerid) {
		return new Select().from(TransactionDB.class).where("transaction_dealer=?", dealerid).orderBy("transaction_date").execute();
	}

	public static void deleteAll() {
		new Delete().from(TransactionDB.class).execute();
	}

}
