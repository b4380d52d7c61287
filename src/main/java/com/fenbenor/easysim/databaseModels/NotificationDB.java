/*
 * Stores notifications in the Notification table: two ids, created and modified timestamps,
 * author, dealer, title, description, and two Boolean flags, push and viewed. The finders return
 * unviewed rows filtered on the push flag, sorted by Notification_modified_on as text.
 * deleteUnpushed clears rows by the push flag alone.
 */
package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Notification")
public class NotificationDB extends Model {

	@Column(name = "Notification_main_id")
	public Integer notificationMainId;

	@Column(name = "Notification_id")
	public Integer notificationId;

	@Column(name = "Notification_created_on")
	public String notificationCreatedOn;

	@Column(name = "Notification_modified_on")
	public String notificationModifiedOn;

	@Column(name = "Notification_created_by")
	public Integer notificationCreatedBy;

	@Column(name = "Notification_title")
	public String notificationTitle;

	@Column(name = "Notification_description")
	public String notificationDescription;

	/**
	 * The finders compare this flag and Notification_viewed with 0 and 1, which relies on the
	 * Booleans being stored as integers. A NULL flag matches no filter.
	 */
	@Column(name = "Notification_push")
	public Boolean notificationPush;

	@Column(name = "Notification_viewed")
	public Boolean notificationViewed;

	@Column(name = "Notification_dealer")
	public Integer notificationDealer;

	/**
	 * Both flags must be 0, so a notification that was pushed, or already viewed, is left out.
	 */
	@SuppressWarnings("unchecked")
	public static List<NotificationDB> findUnpushedUnviewed() {
		return new Select().from(NotificationDB.class).where("Notification_push=0 AND Notification_viewed=0").orderBy("Notification_modified_on")
				.execute();
	}

	/**
	 * Pushed but unviewed rows are returned here, which is the complement of findUnpushedUnviewed
	 * among unviewed rows with a non-null push flag.
	 */
	public static List<NotificationDB> findPushedUnviewed() {
		return new Select().from(NotificationDB.class).where("Notification_push=1 AND Notification_viewed=0").orderBy("Notification_modified_on")
				.execute();
	}

	/**
	 * The push flag is ignored, so this returns the union of the two finders above plus unviewed
	 * rows whose push flag is NULL.
	 */
	public static List<NotificationDB> findUnviewed() {
		return new Select().from(NotificationDB.class).where("Notification_viewed=0").orderBy("Notification_modified_on").execute();
	}

	/**
	 * false is passed as the bound argument, and the viewed flag is not checked. An unpushed
	 * notification is therefore deleted even if it has not been viewed.
	 */
	public static void deleteUnpushed() {
		new Delete().from(NotificationDB.class).where("Notification_push=?", false).execute();
	}

}
