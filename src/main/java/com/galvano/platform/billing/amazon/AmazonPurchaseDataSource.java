package com.galvano.platform.billing.amazon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galvano.platform.common.log.JoypleLogger;

/**
 * Data access object to executing database operations.
 */
public class AmazonPurchaseDataSource {
	private static final String TAG = "[AmazonPurchaseDataSource]";

	/**
	 * Stored as the enum name in the status column.
	 */
	public enum PurchaseStatus {PAID, FULFILLED, UNAVALIABLE, UNKNOWN}
	
	private SQLiteDatabase database;
	private final AmazonIapSQLiteHelper dbHelper;

	private final String[] allColumns = {
			"receipt_id",
			"user_id",
			"status",
	};

    public AmazonPurchaseDataSource(Context context) {
        dbHelper = new AmazonIapSQLiteHelper(context);
    }

    /**
     * Open database connection.
     * 
     * @throws SQLException
     */
    public void open() throws SQLException {
        // Every query goes through database, so open must run first. activate calls it on resume.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Close database connection.
     */
    public void close() {
        // Closing the helper closes the database; later queries fail until open is called again.
        dbHelper.close();
    }

    /**
     * Insert a new purchase for the given receipt id and user id with given
     * status.
     * @param receiptID the receiptID
     * @param userID the userID
     * @param status instance of {@link PurchaseStatus PurchaseStatus}
     */
    public void createPurchase(String receiptID, String userID, PurchaseStatus status) {
		JoypleLogger.d(TAG + " createPurchase: receiptID:" + receiptID + " ,userID:" + userID + " ,status:" + status);
        ContentValues values = new ContentValues();
        values.put("receipt_id", receiptID);
        values.put("user_id", userID);
        values.put("status", status.toString());

        // try to create a new purchase in database, if the purchase does not
        // exist. Otherwise discard the request.
        try {
            // Any insert failure, such as an existing row for this receipt, is logged and dropped.
            // The existing row and its status stay as they were.
            database.insertOrThrow("purchases", null,
                    values);
        } catch (SQLException e) {
			JoypleLogger.d(TAG + "A purchase with given receipt id already exists, simply discard the new purchase record");
        }
    }

    private AmazonIapManager.PurchaseRecord cursorToPurchaseRecord(Cursor cursor) {
        AmazonIapManager.PurchaseRecord purchaseRecord = new AmazonIapManager.PurchaseRecord();
        purchaseRecord.setReceiptID(cursor.getString(cursor
                .getColumnIndex("receipt_id")));
        purchaseRecord.setUserID(cursor.getString(cursor
                .getColumnIndex("user_id")));

		try {
            purchaseRecord
                    .setStatus(PurchaseStatus.valueOf(cursor.getString(cursor
                            .getColumnIndex("status"))));
        } catch (Exception exception) {
            // Null or unrecognized status text reads back as UNKNOWN instead of throwing.
            purchaseRecord.setStatus(PurchaseStatus.UNKNOWN);
        }

        return purchaseRecord;
    }

    /**
     * Try to retrieve a purchase instance with given Receipt ID from database.
     * 
     * @param receiptID the receipt id
     * @param userID the user id
     * @return the PurchaseRecord instance.
     */
    public final AmazonIapManager.PurchaseRecord getPurchaseRecord(String receiptID, String userID) {
		JoypleLogger.d(TAG + " getPurchaseRecord: receiptID:::" + receiptID + " ,userID:::" + userID);
        AmazonIapManager.PurchaseRecord purchaseRecord = null;

        // Looked up by receipt only. The user is compared afterwards, ignoring case.
        Cursor cursor = database.query("purchases", allColumns,
                "receipt_id = ?",
                new String[] {
                    receiptID
                }, null, null, null);

        // On an empty result isAfterLast stays true, which is how the no-row case is detected
        // below.
        cursor.moveToFirst();

        if (cursor.isAfterLast()) {
			JoypleLogger.d(TAG + " getPurchaseRecord: no record found for receipt id:" + receiptID);
            cursor.close();
        } else {
            // Only the first matching row is read.
            purchaseRecord = cursorToPurchaseRecord(cursor);
            cursor.close();

            if (purchaseRecord.getUserID() != null && purchaseRecord.getUserID().equalsIgnoreCase(userID)) {
				JoypleLogger.d(TAG + " getPurchaseRecord: record found for receipt id:" + receiptID);
            }else{
				JoypleLogger.d(TAG + " getPurchaseRecord: user id not match, receipt id:" + receiptID
						+ " ,user id:"
                        + userID);
                purchaseRecord = null;
            }
            
        }

        return purchaseRecord;
    }

    /**
     * Update a purchase with given receipt ID from previous status -> new
     * status.
     * 
     * @param receiptID the receipt id
     * @param fromStatus purchase status before change
     * @param toStatus purchase status after change
     * @return true if update successfully
     */
    public boolean updatePurchaseStatus(String receiptID, PurchaseStatus fromStatus, PurchaseStatus toStatus) {
		JoypleLogger.d(TAG + " updatePurchaseStatus: receiptID:::" + receiptID + " ,status:(" + fromStatus
				+ "->" + toStatus + ")");

        String whereClause = "receipt_id = ?";
        String[] whereArgs = new String[] {
            receiptID
        };

        // With a fromStatus this is a compare-and-set: only a row still in that status changes.
        // With null, the row is updated whatever its status.
        if (fromStatus != null) {
            whereClause += " and status = ?";
            whereArgs = new String[] {
                    receiptID, fromStatus.toString()
            };
        }

        ContentValues values = new ContentValues();
        values.put("status", toStatus.toString());

        int updatedRecords = database.update("purchases",
                values, whereClause, whereArgs);

		JoypleLogger.d(TAG + " updatePurchaseStatus: updated " + updatedRecords);
        // True when at least one row changed. For example, a second PAID to FULFILLED call on the
        // same receipt returns false.
        return updatedRecords > 0;
    }

}
