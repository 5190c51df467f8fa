/*
 * Copies a BackupInfo into display fields: title from getName, created from getSize and lastUsed
 * from getTimestamp.
 */
package com.oblato.authpoint.model;

import com.oblato.authpoint.infrastructure.realm.BackupInfo;

public class SummaryInfo {
    private String title;

    private long created;

    private long lastUsed;

    public SummaryInfo(BackupInfo backupInfo) {
        setTitle(backupInfo.getName());
        setCreated(backupInfo.getSize());
        setLastUsed(backupInfo.getTimestamp());
    }

    public String getTitle() {
        return title;
    }

    public long getCreated() {
        return created;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Holds whatever is passed; the constructor passes the backup's getSize value here.
     */
    public void setCreated(long created) {
        this.created = created;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }
}
