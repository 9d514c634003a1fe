/*
 * Room entity for table activaciones, keyed by the non-null transaccion column. Its fields map to
 * differently named columns, and timestamp, which has no ColumnInfo, keeps its field name.
 */
package sms;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "activaciones")
public final class SmsInfo {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "transaccion")
    public String address;
    @ColumnInfo(name = "monto")
    public double amount;
    @ColumnInfo(name = "fechaExpiracion")
    public String category;
    @ColumnInfo(name = "Expiro")
    public String label;
    @ColumnInfo(name = "fechaPago")
    public String message;
    public long timestamp;
}
