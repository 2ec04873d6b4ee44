/*
 * Room entity for one row of e_bank, where each field is read and written through a getter and
 * setter pair that Room uses to map the table's columns.
 */
package com.daltador.batas.ebanking.model.RoomModels;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One bank of table e_bank, keyed by its code in column bank; type is EBANK or MBANK.
 */
@Entity(tableName = "e_bank")
public class EBank {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "bank")
    private String bankCode = "";
    private String bankname;
    private String statusCode;
    private String message;
    private String imageUrl;
    private String type;

    @NonNull
    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(@NonNull String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
